package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/* Stand-in for Mojang brigadier's SuggestionsBuilder: the members the mod calls, in their plainest working form. */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getInput() {
        return input;
    }

    public int getStart() {
        return start;
    }

    public String getRemaining() {
        return input.substring(start);
    }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining())) {
            result.add(new Suggestion(new StringRange(start, input.length()), text));
        }
        return this;
    }

    /**
     * Brigadier adds an integer suggestion even when it equals the remaining text; this drops it.
     */
    public SuggestionsBuilder suggest(int value) {
        return suggest(Integer.toString(value));
    }

    /**
     * Left unsorted and with repeats, unlike brigadier.
     */
    public Suggestions build() {
        return result.isEmpty() ? Suggestions.empty() : new Suggestions(new StringRange(start, input.length()), List.copyOf(result));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
