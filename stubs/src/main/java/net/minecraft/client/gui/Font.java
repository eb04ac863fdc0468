package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's Font: the members the mod calls, in their plainest working form. */
/** Measures text at six pixels a character; draws nothing. */
public class Font {
    public final int f_92710_ = 9;

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    /** width(Component) */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }
}
