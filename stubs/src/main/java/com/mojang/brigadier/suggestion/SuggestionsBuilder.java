// Stand-in for Brigadier's SuggestionsBuilder (com.mojang.brigadier.suggestion): collects completions for the text typed from start.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getRemaining() { return input.substring(start); }

    public SuggestionsBuilder suggest(String text) {
        return suggest(text, null);
    }

    public SuggestionsBuilder suggest(String text, Message tooltip) {
        if (!text.equals(getRemaining())) {
            result.add(new Suggestion(start, text, tooltip));
        }
        return this;
    }

    public Suggestions build() {
        // Duplicate texts are kept here, while Brigadier's Suggestions.create drops them; both
        // sort case-insensitively by text.
        List<Suggestion> sorted = new ArrayList<>(result);
        sorted.sort(Comparator.comparing(Suggestion::text, String.CASE_INSENSITIVE_ORDER));
        return new Suggestions(sorted);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
