package com.mojang.brigadier;

/* Stand-in for Mojang brigadier's ImmutableStringReader: the members the mod calls, in their plainest working form. */
public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();
}
