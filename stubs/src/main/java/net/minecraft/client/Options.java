package net.minecraft.client;

/* Stand-in for Minecraft's Options: the members the mod calls, in their plainest working form. */
public class Options {
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    /** fov */
    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    /** hideGui */
    public boolean f_92062_;

    /** keyScreenshot */
    public final KeyMapping f_92103_ = new KeyMapping("key.screenshot", 292, "key.categories.misc");

    private final java.util.Map<net.minecraft.sounds.SoundSource, Float> soundSourceVolumes = new java.util.EnumMap<>(net.minecraft.sounds.SoundSource.class);

    /** getSoundSourceVolume: full volume unless set. */
    public float m_92147_(net.minecraft.sounds.SoundSource source) {
        return soundSourceVolumes.getOrDefault(source, 1.0F);
    }
}
