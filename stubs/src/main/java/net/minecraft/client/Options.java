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
}
