// Stand-in for Brigadier's CommandNode (com.mojang.brigadier.tree): a node of the command tree with children, command, requirement and redirect.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public abstract String getName();

    public abstract void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException;

    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException;

    public Command<S> getCommand() { return command; }
    public CommandNode<S> getRedirect() { return redirect; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public void addChild(CommandNode<S> node) {
        // Nothing rejects a RootCommandNode child here, where Brigadier throws
        // UnsupportedOperationException.
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) {
            existing.command = node.getCommand();
        }
        for (CommandNode<S> grandChild : node.getChildren()) {
            existing.addChild(grandChild);
        }
    }

    public Collection<CommandNode<S>> getRelevantNodes(StringReader reader) {
        // The text up to the next space names a literal child.
        String rest = reader.getRemaining();
        CommandNode<S> literal = children.get(rest.indexOf(' ') < 0 ? rest : rest.substring(0, rest.indexOf(' ')));
        if (literal instanceof LiteralCommandNode) {
            return List.of(literal);
        }
        return children.values().stream().filter(n -> !(n instanceof LiteralCommandNode)).toList();
    }
}
