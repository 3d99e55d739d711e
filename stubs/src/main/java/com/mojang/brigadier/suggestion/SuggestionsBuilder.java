// Stand-in for brigadier's SuggestionsBuilder: collects completions for the text from start on.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
        this.remaining = input.substring(start);
    }

    public int getStart() {
        return start;
    }

    /** A builder whose suggestions replace the text from start on instead. */
    public SuggestionsBuilder createOffset(int start) {
        return new SuggestionsBuilder(input, start);
    }

    public String getRemaining() {
        return remaining;
    }

    /** Text equal to what is already typed is no suggestion. */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining)) result.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
