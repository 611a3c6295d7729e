// Stand-in for Brigadier's CommandSyntaxException (com.mojang.brigadier.exceptions): a parse or run error with the input and cursor where it happened.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        return input == null || cursor < 0 ? super.getMessage() : super.getMessage() + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
