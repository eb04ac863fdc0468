/*
 * A choice button that the constructor sizes to its text. A press passes its fixed index to
 * onSelect. The owner has to call tick once per tick to raise age, and the draw method turns age
 * into the opacity of both the background and the text.
 */
package fr.evvirel.narrativecraft.client.screens.components;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * One story choice: a button as wide as its text that hands its index on when clicked, and
 * fades in over its first ticks.
 */
public class ChoiceButtonWidget extends AbstractButton {

    private static final int PADDING = 12;
    private static final int HEIGHT = 20;
    private static final int FADE_TICKS = 5;

    private final int index;
    private final IntConsumer onSelect;
    private int age;

    public ChoiceButtonWidget(String text, int index, IntConsumer onSelect) {
        // The width is the text's font width plus 12 pixels on each side, so 50-pixel text makes a
        // 74-pixel button. It starts at 0,0 and is left for the owner to place.
        super(0, 0, Minecraft.m_91087_().f_91062_.m_92895_(text) + PADDING * 2, HEIGHT, Component.m_237113_(text));
        this.index = index;
        this.onSelect = onSelect;
    }

    public void tick() {
        // Stops at FADE_TICKS, which is where the fade reaches full opacity.
        if (age < FADE_TICKS) age++;
    }

    @Override
    public void m_5691_() {
        onSelect.accept(index);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Adding partialTick smooths the fade between ticks. For example, age 2 with partial 0.5
        // gives 2.5 / 5 = 0.5 and alpha 127; from age 5 on, alpha stays 255.
        int alpha = (int) (0xFF * Math.min(1f, (age + partialTick) / FADE_TICKS));
        int background = m_198029_() ? 0x80FFFFFF : 0x80000000;
        // The background colour's own alpha is masked off and replaced by alpha / 2, so the
        // background tops out at half opacity while the text reaches full.
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(),
                (background & 0xFFFFFF) | (alpha / 2 << 24));
        m_280372_(graphics, Minecraft.m_91087_().f_91062_, 2, (alpha << 24) | 0xFFFFFF);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
