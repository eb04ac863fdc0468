package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

/* Stand-in for Minecraft's EditBox: the members the mod calls, in their plainest working form. */
/** One line of text: typing adds at the end, Backspace takes the last character; it draws its text, or its hint. */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setValue: cut to the maximum length */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    /** setMaxLength */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            m_94144_(value);
        }
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setHint */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** tick */
    public void m_94120_() {
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!m_93696_() || value.length() >= maxLength) {
            return false;
        }
        m_94144_(value + codePoint);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 259 is Backspace.
        if (m_93696_() && keyCode == 259 && !value.isEmpty()) {
            m_94144_(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    /** renderWidget: its text, or its hint while it is empty and not focused */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        int y = m_252907_() + (m_93694_() - 8) / 2;
        if (!value.isEmpty()) graphics.m_280488_(font, value, m_252754_() + 4, y, 0xE0E0E0);
        else if (hint != null && !m_93696_()) graphics.m_280614_(font, hint, m_252754_() + 4, y, 0x707070, false);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
