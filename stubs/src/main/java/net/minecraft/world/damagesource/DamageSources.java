package net.minecraft.world.damagesource;

/* Stand-in for Minecraft's DamageSources: the members the mod calls, in their plainest working form. */
public class DamageSources {
    /** generic */
    public DamageSource m_269264_() {
        return new DamageSource(null);
    }
}
