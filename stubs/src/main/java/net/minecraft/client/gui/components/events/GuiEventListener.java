package net.minecraft.client.gui.components.events;

/* Stand-in for Minecraft's GuiEventListener: the members the mod calls, in their plainest working form. */
public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseScrolled */
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** keyPressed */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped */
    default boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    /** setFocused */
    default void m_93692_(boolean focused) {
    }

    /** isFocused */
    default boolean m_93696_() {
        return false;
    }

    /** mouseReleased */
    default boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseDragged */
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }
}
