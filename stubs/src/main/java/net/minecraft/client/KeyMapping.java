package net.minecraft.client;

/* Stand-in for Minecraft's KeyMapping: the members the mod calls, in their plainest working form. */
public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    /** matches(keysym, scancode) */
    public boolean m_90832_(int keysym, int scancode) {
        return keysym == key;
    }
}
