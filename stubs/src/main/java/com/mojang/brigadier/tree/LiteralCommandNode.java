// Stand-in for Brigadier's LiteralCommandNode (com.mojang.brigadier.tree): a node matching one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(command, requirement, redirect);
        this.literal = literal;
    }

    @Override
    public String getName() { return literal; }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        // The literal, then a space or the end of the line.
        int end = reader.getCursor() + literal.length();
        if (!reader.getString().startsWith(literal, reader.getCursor())
                || end < reader.getString().length() && reader.getString().charAt(end) != ' ') {
            throw reader.error("Expected literal " + literal);
        }
        // No node is added to the context, unlike Brigadier, which records this node with its
        // range.
        reader.setCursor(end);
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (literal.toLowerCase(Locale.ROOT).startsWith(builder.getRemaining().toLowerCase(Locale.ROOT))) {
            builder.suggest(literal);
        }
        return builder.buildFuture();
    }
}
