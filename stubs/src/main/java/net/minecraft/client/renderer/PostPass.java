package net.minecraft.client.renderer;

/* Stand-in for Minecraft's PostPass: the members the mod calls, in their plainest working form. */
public class PostPass {
    private final String name;

    public PostPass(String name) {
        this.name = name;
    }

    /** getName */
    public String m_173976_() {
        return name;
    }

    private final EffectInstance effect = new EffectInstance();

    /** getEffect */
    public EffectInstance m_110074_() {
        return effect;
    }
}
