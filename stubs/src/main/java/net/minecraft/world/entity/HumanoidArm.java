package net.minecraft.world.entity;

/* Stand-in for Minecraft's HumanoidArm: the members the mod calls, in their plainest working form. */
public enum HumanoidArm {
    LEFT, RIGHT
}
