// Stand-in for Brigadier's StringReader (com.mojang.brigadier): a cursor over the command line, reading words, quoted strings and numbers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, string, cursor);
    }

    // Up to the first character an unquoted string may not hold.
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            skip();
        }
        return string.substring(start, cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readQuotedString() throws CommandSyntaxException {
        // At the end of input, peek throws StringIndexOutOfBoundsException here, where Brigadier
        // returns an empty string; the first character is also taken as the quote without checking
        // it.
        char quote = peek();
        skip();
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (escaped) {
                if (c != quote && c != '\\') {
                    cursor--;
                    throw error("Invalid escape sequence '" + c + "' in quoted string");
                }
                out.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException {
        if (canRead() && (peek() == '"' || peek() == '\'')) {
            return readQuotedString();
        }
        return readUnquotedString();
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        // Reads a whole unquoted word, letters and '+' included, where Brigadier stops at the
        // first character other than a digit, '.' or '-'; so "12abc" fails here and "+5" parses.
        String text = readUnquotedString();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error(text.isEmpty() ? "Expected integer" : "Invalid integer '" + text + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String text = readUnquotedString();
        try {
            if (text.isEmpty() || !text.matches("-?[0-9.]+")) {
                throw new NumberFormatException();
            }
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error(text.isEmpty() ? "Expected double" : "Invalid double '" + text + "'");
        }
    }
}
