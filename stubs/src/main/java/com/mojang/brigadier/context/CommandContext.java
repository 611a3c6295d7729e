// Stand-in for Brigadier's CommandContext (com.mojang.brigadier.context): the source, input, parsed arguments and nodes of one command line.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    public record ParsedNode<S>(CommandNode<S> parent, CommandNode<S> node, int start, int end) {
    }

    private final S source;
    private final String input;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public Command<S> getCommand() { return command; }
    public List<ParsedNode<S>> getNodes() { return nodes; }
    // The stand-in's dispatcher follows no redirects, so a context has no child and is its own last child.
    public CommandContext<S> getLastChild() { return this; }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // Only int and double are boxed here; Brigadier maps every primitive class, so
        // boolean.class fails here where Brigadier accepts a Boolean.
        Class<?> boxed = type == int.class ? Integer.class : type == double.class ? Double.class : type;
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + type);
        }
        @SuppressWarnings("unchecked") V result = (V) value;
        return result;
    }

    /**
     * Mutable here; Brigadier's context is made by CommandContextBuilder and has no such setters.
     */
    public void putArgument(String name, Object value) { arguments.put(name, value); }
    public void setCommand(Command<S> command) { this.command = command; }

    /**
     * Always makes a new context with copied arguments and nodes, while Brigadier returns this
     * same context when the source is the same.
     */
    public CommandContext<S> copyFor(S source) {
        CommandContext<S> copy = new CommandContext<>(source, input);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        return copy;
    }

    public CommandContext<S> copy() {
        return copyFor(source);
    }
}
