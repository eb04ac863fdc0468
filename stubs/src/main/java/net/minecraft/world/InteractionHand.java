package net.minecraft.world;

/* Stand-in for Minecraft's InteractionHand: the members the mod calls, in their plainest working form. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
