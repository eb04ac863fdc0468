package com.mojang.brigadier;

/* Stand-in for Mojang brigadier's Message: the members the mod calls, in their plainest working form. */
public interface Message {
    String getString();
}
