package net.minecraft.core.particles;

/* Stand-in for Minecraft's ParticleOptions: the members the mod calls, in their plainest working form. */
public interface ParticleOptions {
}
