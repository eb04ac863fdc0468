package net.minecraft.world.entity;

/* Stand-in for Minecraft's EquipmentSlot: the members the mod calls, in their plainest working form. */
public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
