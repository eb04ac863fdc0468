package net.minecraft.world.item;

/* Stand-in for Minecraft's SpawnEggItem: the members the mod calls, in their plainest working form. */
public class SpawnEggItem extends Item {
}
