// Stand-in for Brigadier's ArgumentCommandNode (com.mojang.brigadier.tree): a node parsing a named argument with its ArgumentType.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect, SuggestionProvider<S> customSuggestions) {
        super(command, requirement, redirect);
        this.name = name;
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    public ArgumentType<T> getType() { return type; }

    @Override
    public String getName() { return name; }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        // Only the value is stored; unlike Brigadier, neither its range nor this node is recorded
        // in the context.
        context.putArgument(name, type.parse(reader));
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        return customSuggestions != null ? customSuggestions.getSuggestions(context, builder) : type.listSuggestions(context, builder);
    }
}
