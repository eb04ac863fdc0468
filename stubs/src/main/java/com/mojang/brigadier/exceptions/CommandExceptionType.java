package com.mojang.brigadier.exceptions;

/* Stand-in for Mojang brigadier's CommandExceptionType: the members the mod calls, in their plainest working form. */
public interface CommandExceptionType {
}
