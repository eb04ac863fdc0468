package net.minecraft.world;

/* Stand-in for Minecraft's InteractionResult: the members the mod calls, in their plainest working form. */
public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
