package com.mojang.brigadier;

/* Stand-in for Mojang brigadier's LiteralMessage: the members the mod calls, in their plainest working form. */
public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() {
        return getString;
    }
}
