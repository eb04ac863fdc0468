package net.minecraft.world.item;

/* Stand-in for Minecraft's BoatItem: the members the mod calls, in their plainest working form. */
public class BoatItem extends Item {
}
