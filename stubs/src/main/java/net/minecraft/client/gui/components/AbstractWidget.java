package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's AbstractWidget: the members the mod calls, in their plainest working form. */
public abstract class AbstractWidget implements Renderable, GuiEventListener, net.minecraft.client.gui.narration.NarratableEntry {
    protected int f_93618_;
    protected int f_93619_;
    private int x;
    private int y;
    private Component message;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected boolean f_93622_;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
        this.width = width;
        this.height = height;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) {
            f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
            m_87963_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderWidget */
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    /** updateWidgetNarration */
    protected void m_168797_(NarrationElementOutput output) {
        updateWidgetNarration(output);
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && active && f_93624_ && button == 0 && m_5953_(mouseX, mouseY)) {
            net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.m_91087_();
            m_7435_(minecraft == null ? null : minecraft.m_91106_());
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** isMouseOver */
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    /** getX */
    public int m_252754_() {
        return x;
    }

    /** getY */
    public int m_252907_() {
        return y;
    }

    /** setX */
    public void m_252865_(int x) {
        this.x = x;
    }

    /** setY */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** setPosition */
    public void m_264152_(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** getWidth */
    public int m_5711_() {
        return f_93618_;
    }

    /** getHeight */
    public int m_93694_() {
        return f_93619_;
    }

    /** setWidth */
    public void m_93674_(int width) {
        this.f_93618_ = width;
    }

    /** getMessage */
    public Component m_6035_() {
        return message;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** isHoveredOrFocused */
    public boolean m_198029_() {
        return f_93622_ || focused;
    }

    /** isHovered */
    public boolean m_274382_() {
        return f_93622_;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    private Tooltip tooltip;

    /** setTooltip */
    public void m_257544_(Tooltip tooltip) {
        // The tooltip is only stored here, while Minecraft's widget also shows it while the mouse
        // rests on the widget during rendering.
        this.tooltip = tooltip;
    }

    /** onRelease */
    public void m_7691_(double mouseX, double mouseY) {
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            m_7691_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** playDownSound: the click sound; there is no sound device */
    public void m_7435_(net.minecraft.client.sounds.SoundManager soundManager) {
    }

    /* The official names of the members above, for the widgets written with them. */
    protected int width;
    /**
     * This width and height are copies of f_93618_ and f_93619_, set only by the constructor,
     * unlike Minecraft, where each pair is one field; m_93674_ leaves width unchanged.
     */
    protected int height;
    /**
     * Unlike Minecraft, where this is the same field as f_93623_, here it is a separate flag, and
     * m_6375_ needs both to be true.
     */
    public boolean active = true;

    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    public int getX() {
        return m_252754_();
    }

    public int getY() {
        return m_252907_();
    }

    public void setMessage(Component message) {
        m_93666_(message);
    }
}
