package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's AbstractSliderButton: the members the mod calls, in their plainest working form. */
/** A slider holding a value from 0 to 1: a click or a drag sets it from the mouse's place along the widget. */
public abstract class AbstractSliderButton extends AbstractWidget {
    /** value */
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
        this.value = value;
    }

    /** updateMessage */
    protected void m_5695_() {
        updateMessage();
    }

    /** applyValue */
    protected void m_5697_() {
        value = f_93577_;
        applyValue();
    }

    /** setValueFromMouse */
    private void m_93585_(double mouseX) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, (mouseX - (m_252754_() + 4)) / (m_5711_() - 8)));
        if (old != f_93577_) {
            m_5697_();
        }
        m_5695_();
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_93585_(mouseX);
    }

    /** onDrag */
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
        m_93585_(mouseX);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && f_93623_ && f_93624_) {
            m_7212_(mouseX, mouseY, dragX, dragY);
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }

    /* The official names of the members above, for the sliders written with them. */
    protected double value;

    protected void updateMessage() {
    }

    protected void applyValue() {
    }
}
