package net.minecraft.core.particles;

/* Stand-in for Minecraft's ParticleType: the members the mod calls, in their plainest working form. */
public class ParticleType<T extends ParticleOptions> {
}
