package net.minecraft.core;

/* Stand-in for Minecraft's Direction: the members the mod calls, in their plainest working form. */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
