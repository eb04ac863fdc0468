package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/* Stand-in for Mojang brigadier's Suggestions: the members the mod calls, in their plainest working form. */
public record Suggestions(StringRange getRange, List<Suggestion> getList) {
    public static Suggestions empty() {
        return new Suggestions(StringRange.at(0), List.of());
    }

    public static CompletableFuture<Suggestions> emptyFuture() {
        return CompletableFuture.completedFuture(empty());
    }

    public boolean isEmpty() {
        return getList.isEmpty();
    }

    /** All the given suggestions in one list, in order, without repeats. */
    public static Suggestions merge(String input, Collection<Suggestions> all) {
        List<Suggestion> list = new ArrayList<>();
        StringRange range = null;
        for (Suggestions suggestions : all) {
            for (Suggestion suggestion : suggestions.getList()) {
                if (!list.contains(suggestion)) list.add(suggestion);
                range = range == null ? suggestion.getRange() : range;
            }
        }
        return list.isEmpty() ? empty() : new Suggestions(range, list);
    }
}
