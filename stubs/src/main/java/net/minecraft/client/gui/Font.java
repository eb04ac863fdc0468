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

    /** split: the text cut into lines no wider than maxWidth, at spaces where it can */
    public java.util.List<net.minecraft.util.FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        java.util.List<net.minecraft.util.FormattedCharSequence> lines = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && m_92895_(line + " " + word) > maxWidth) {
                String done = line.toString();
                lines.add(() -> done);
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        String last = line.toString();
        lines.add(() -> last);
        return lines;
    }

    /** lineHeight, under the name some callers read it by */
    public final int f_92713_ = f_92710_;
    /** lineHeight, under the name some callers read it by */
    public final int f_92714_ = f_92710_;

    /** width(FormattedCharSequence) */
    public int m_92724_(net.minecraft.util.FormattedCharSequence text) {
        return m_92895_(text.text());
    }
}
