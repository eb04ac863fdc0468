/*
 * Keeps two sets of field names, both filled by the three-argument init, and routes mouse, key and
 * focus events to its children much as Minecraft's Screen does, with the differences noted below.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for Minecraft's Screen: the members the mod calls, in their plainest working form. */
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    public final List<Renderable> f_169369_ = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** getTitle */
    public Component m_96636_() {
        return f_96539_;
    }

    /** init(Minecraft, width, height) */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        this.minecraft = minecraft;
        this.font = minecraft.f_91062_;
        this.width = width;
        this.height = height;
        m_169413_();
        m_7856_();
    }

    /** init */
    protected void m_7856_() {
        init();
    }

    /** clearWidgets */
    protected void m_169413_() {
        children.clear();
        f_169369_.clear();
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        m_169413_();
        m_7856_();
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable & net.minecraft.client.gui.narration.NarratableEntry> T m_142416_(T widget) {
        f_169369_.add(widget);
        children.add(widget);
        return widget;
    }

    /** addRenderableOnly */
    protected <T extends Renderable> T m_169394_(T renderable) {
        f_169369_.add(renderable);
        return renderable;
    }

    /** addWidget */
    protected <T extends GuiEventListener> T m_7787_(T listener) {
        children.add(listener);
        return listener;
    }

    /** removeWidget */
    protected void m_169411_(GuiEventListener listener) {
        children.remove(listener);
        f_169369_.remove(listener);
    }

    /** children */
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    /** getFocused */
    public GuiEventListener m_7222_() {
        return focused;
    }

    /** setFocused */
    public void m_7522_(GuiEventListener listener) {
        if (focused != null) {
            focused.m_93692_(false);
        }
        focused = listener;
        if (listener != null) {
            listener.m_93692_(true);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        render(graphics, mouseX, mouseY, partialTick);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : f_169369_) {
            r.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return mouseClicked(mouseX, mouseY, button);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                // Any button that a child takes starts a drag here, while Minecraft's container
                // handler starts one only for the left button, 0.
                dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    /** tick */
    public void m_86600_() {
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return isPauseScreen();
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_() {
        return true;
    }

    /** onClose */
    public void m_7379_() {
        onClose();
    }

    public void onClose() {
        f_96541_.m_91152_(null);
    }

    /** removed */
    public void m_7861_() {
    }

    /** keyPressed: Escape closes the screen where it may, other keys go to the focused widget */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        // Tab and the arrow keys do not move focus here, unlike Minecraft's Screen, which uses
        // them for focus navigation.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    private static boolean keyDown(int left, int right) {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft != null && (minecraft.f_91068_.isKeyDown(left) || minecraft.f_91068_.isKeyDown(right));
    }

    /** hasControlDown */
    public static boolean m_96637_() {
        // Checks the Control keys on every system, while Minecraft checks the Command keys on
        // macOS instead.
        return keyDown(341, 345);
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return keyDown(340, 344);
    }

    /** hasAltDown */
    public static boolean m_96639_() {
        return keyDown(342, 346);
    }

    /** setInitialFocus */
    protected void m_264313_(GuiEventListener listener) {
        m_7522_(listener);
    }

    /** mouseReleased: handed to the child that took the press, as a drag may have left it */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        boolean pressed = dragging;
        dragging = false;
        return pressed && focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    /** mouseDragged: handed to the focused child */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags reach the focused child even when no press is held or the button is not 0, while
        // Minecraft passes them on only while dragging with the left button.
        return focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /* The official names of the members above, for the screens written with them; the game's own methods call them. */
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected void init() {
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return mouseScrolled(mouseX, mouseY, delta);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return GuiEventListener.super.m_6050_(mouseX, mouseY, delta);
    }

    protected void clearWidgets() {
        m_169413_();
    }

    protected <T extends GuiEventListener & Renderable & net.minecraft.client.gui.narration.NarratableEntry> T addRenderableWidget(T widget) {
        return m_142416_(widget);
    }

    public Component getTitle() {
        return m_96636_();
    }
}
