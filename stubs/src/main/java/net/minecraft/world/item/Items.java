package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/* Stand-in for Minecraft's Items: the members the mod calls, in their plainest working form. */
public class Items {
    /** AIR */
    public static final Item f_41852_ = BuiltInRegistries.f_257033_.register("minecraft:air", new Item());
    /** APPLE */
    public static final Item f_42410_ = BuiltInRegistries.f_257033_.register("minecraft:apple", new Item());
    /** OAK_BOAT */
    public static final Item f_42453_ = BuiltInRegistries.f_257033_.register("minecraft:oak_boat", new BoatItem());
}
