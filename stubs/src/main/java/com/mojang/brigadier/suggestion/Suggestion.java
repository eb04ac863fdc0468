package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/* Stand-in for Mojang brigadier's Suggestion: the members the mod calls, in their plainest working form. */
public record Suggestion(StringRange getRange, String getText) {
    /** The input with this suggestion put in place of its range. */
    public String apply(String input) {
        return input.substring(0, getRange.getStart()) + getText + input.substring(Math.min(getRange.getEnd(), input.length()));
    }
}
