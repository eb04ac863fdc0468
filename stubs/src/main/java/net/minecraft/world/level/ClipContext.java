package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/* Stand-in for Minecraft's ClipContext: the members the mod calls, in their plainest working form. */
/** A line from one place to another, to find the first block on it. */
public class ClipContext {
    final Vec3 from;
    final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public enum Block {
        VISUAL
    }

    public enum Fluid {
        NONE
    }
}
