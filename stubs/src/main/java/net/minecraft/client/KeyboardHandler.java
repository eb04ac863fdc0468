package net.minecraft.client;

/* Stand-in for Minecraft's KeyboardHandler: the members the mod calls, in their plainest working form. */
/** Holds the system clipboard's text in memory, and takes the key presses of the game's window. */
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

    /** keyPress: a press goes to the open screen; with none open, Escape opens the pause menu, as in the game */
    public void m_90893_(long window, int key, int scancode, int action, int modifiers) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (window != minecraft.m_91268_().m_85439_() || action != 1) return;
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_7933_(key, scancode, modifiers);
        } else if (key == 256) {
            minecraft.m_91152_(new net.minecraft.client.gui.screens.PauseScreen(true));
        }
    }
}
