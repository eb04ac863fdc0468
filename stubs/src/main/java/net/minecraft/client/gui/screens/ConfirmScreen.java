package net.minecraft.client.gui.screens;

import java.util.function.Consumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's ConfirmScreen: the members the mod calls, in their plainest working form. */
/** Asks a yes or no question: Yes and No hand the answer to the callback, which picks the next screen. */
public class ConfirmScreen extends Screen {
    /** callback (a fastutil BooleanConsumer in the game) */
    protected final Consumer<Boolean> f_95649_;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        super(title);
        this.f_95649_ = callback;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("Yes"), b -> f_95649_.accept(true))
                .m_252987_(f_96543_ / 2 - 155, f_96544_ / 6 + 96, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("No"), b -> f_95649_.accept(false))
                .m_252987_(f_96543_ / 2 + 5, f_96544_ / 6 + 96, 150, 20).m_253136_());
    }
}
