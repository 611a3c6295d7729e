// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier): holds the command tree, parses and runs command lines and offers completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw reader.error(context.getNodes().isEmpty() ? "Unknown command" : "Incorrect argument for command");
        }
        if (context.getCommand() == null) {
            throw reader.error("Unknown or incomplete command");
        }
        // Runs one command once; Brigadier also applies redirect modifiers and may fork to several
        // sources.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContext<>(source, command));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> context) {
        int start = original.getCursor();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            CommandContext<S> ctx = context.copy();
            StringReader reader = new StringReader(original.getString());
            reader.setCursor(start);
            try {
                child.parse(reader, ctx);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ctx.getNodes().add(new CommandContext.ParsedNode<>(node, child, start, reader.getCursor()));
            ctx.setCommand(child.getCommand());
            ParseResults<S> result;
            // Goes deeper only with a separator and one more character, even after a redirect;
            // Brigadier needs just one there and parses the target into a child context.
            if (reader.getCursor() + 2 <= reader.getString().length()) {
                reader.skip();
                result = parseNodes(child.getRedirect() != null ? child.getRedirect() : child, reader, ctx);
            } else {
                result = new ParseResults<>(ctx, reader, Map.of());
            }
            if (best == null || isBetter(result, best)) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(context, original, errors);
    }

    /**
     * Prefers a result that used all input without errors, else the one whose cursor got furthest;
     * Brigadier never compares cursors and otherwise keeps the earlier candidate.
     */
    private static boolean isBetter(ParseResults<?> a, ParseResults<?> b) {
        boolean aDone = !a.getReader().canRead() && a.getExceptions().isEmpty();
        boolean bDone = !b.getReader().canRead() && b.getExceptions().isEmpty();
        if (aDone != bDone) {
            return aDone;
        }
        return a.getReader().getCursor() > b.getReader().getCursor();
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = parse.getContext();
        String input = context.getInput();
        List<CommandContext.ParsedNode<S>> nodes = context.getNodes();
        CommandContext.ParsedNode<S> last = nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
        CommandNode<S> parent;
        int start;
        if (last != null && last.end() == input.length()) {
            parent = last.parent();
            start = last.start();
        } else if (last != null) {
            parent = last.node().getRedirect() != null ? last.node().getRedirect() : last.node();
            start = Math.min(last.end() + 1, input.length());
        } else {
            parent = root;
            start = 0;
        }
        Set<Suggestion> all = new LinkedHashSet<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                // Blocks on each provider in turn; Brigadier returns one future that completes
                // after all providers answer.
                all.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
            } catch (CommandSyntaxException e) {
                // a provider that cannot answer offers nothing
            }
        }
        List<Suggestion> sorted = new ArrayList<>(all);
        sorted.sort(Comparator.comparing(Suggestion::text, String.CASE_INSENSITIVE_ORDER));
        return CompletableFuture.completedFuture(new Suggestions(sorted));
    }
}
