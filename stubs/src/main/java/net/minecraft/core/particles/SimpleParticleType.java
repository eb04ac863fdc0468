package net.minecraft.core.particles;

/* Stand-in for Minecraft's SimpleParticleType: the members the mod calls, in their plainest working form. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}
