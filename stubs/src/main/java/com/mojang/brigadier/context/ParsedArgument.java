package com.mojang.brigadier.context;

/* Stand-in for Mojang brigadier's ParsedArgument: the members the mod calls, in their plainest working form. */
public record ParsedArgument<S, T>(StringRange getRange, T getResult) {
    public ParsedArgument(int start, int end, T result) {
        this(new StringRange(start, end), result);
    }
}
