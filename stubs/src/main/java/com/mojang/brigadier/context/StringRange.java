package com.mojang.brigadier.context;

/* Stand-in for Mojang brigadier's StringRange: the members the mod calls, in their plainest working form. */
public record StringRange(int getStart, int getEnd) {
    public static StringRange at(int pos) {
        return new StringRange(pos, pos);
    }

    public String get(String input) {
        return input.substring(getStart, getEnd);
    }

    public boolean isEmpty() {
        return getStart == getEnd;
    }
}
