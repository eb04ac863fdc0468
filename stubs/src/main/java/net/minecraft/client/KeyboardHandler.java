package net.minecraft.client;

/* Stand-in for Minecraft's KeyboardHandler: the members the mod calls, in their plainest working form. */
/** Holds the system clipboard's text in memory. */
public class KeyboardHandler {
    private String clipboard = "";

    /** setClipboard */
    public void m_90911_(String text) {
        clipboard = text;
    }

    /** getClipboard */
    public String m_90876_() {
        return clipboard;
    }
}
