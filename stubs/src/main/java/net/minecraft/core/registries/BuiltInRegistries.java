package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/* Stand-in for Minecraft's BuiltInRegistries: the members the mod calls, in their plainest working form. */
public class BuiltInRegistries {
    /** ITEM */
    public static final DefaultedRegistry<Item> f_257033_ = new DefaultedRegistry<>("minecraft:air");
    /** SOUND_EVENT */
    public static final DefaultedRegistry<SoundEvent> f_256894_ = new DefaultedRegistry<>("minecraft:intentionally_empty");

    static {
        // The items register themselves when their class loads.
        try {
            Class.forName(Items.class.getName());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** BLOCK */
    public static final DefaultedRegistry<net.minecraft.world.level.block.Block> f_256975_ = new DefaultedRegistry<>("minecraft:air");

    static {
        // So do the blocks.
        try {
            Class.forName(net.minecraft.world.level.block.Blocks.class.getName());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** ENTITY_TYPE */
    public static final DefaultedRegistry<net.minecraft.world.entity.EntityType<?>> f_256780_ = new DefaultedRegistry<>("minecraft:pig");
    /** PARTICLE_TYPE */
    public static final DefaultedRegistry<net.minecraft.core.particles.ParticleType<?>> f_257034_ = new DefaultedRegistry<>("minecraft:none");
}
