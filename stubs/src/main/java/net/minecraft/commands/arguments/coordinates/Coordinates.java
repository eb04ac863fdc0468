package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/* Stand-in for Minecraft's Coordinates: the members the mod calls, in their plainest working form. */
@FunctionalInterface
public interface Coordinates {
    /** getPosition */
    Vec3 m_6955_(CommandSourceStack source);
}
