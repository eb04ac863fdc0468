package net.minecraft.client;

/* Stand-in for Minecraft's KeyboardHandler: the members the mod calls, in their plainest working form. */
/** Holds the system clipboard's text in memory, and takes the key presses of the game's window and the keys held. */
public class KeyboardHandler {
    private String clipboard = "";
    private final java.util.Set<Integer> held = new java.util.HashSet<>();

    /** Whether a key (a GLFW key code) is held down, as the window's key state tells. */
    public boolean isKeyDown(int key) {
        return held.contains(key);
    }

    /** setClipboard */
    public void m_90911_(String text) {
        clipboard = text;
    }

    /** getClipboard */
    public String m_90876_() {
        return clipboard;
    }

    /** keyPress: action 1 presses, 0 releases; a press goes to the open screen; with none open, Escape opens the pause menu, as in the game */
    public void m_90893_(long window, int key, int scancode, int action, int modifiers) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (window != minecraft.m_91268_().m_85439_()) return;
        if (action == 0) held.remove(key);
        if (action != 1) return;
        held.add(key);
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_7933_(key, scancode, modifiers);
        } else if (key == 256) {
            minecraft.m_91152_(new net.minecraft.client.gui.screens.PauseScreen(true));
        }
    }
}
