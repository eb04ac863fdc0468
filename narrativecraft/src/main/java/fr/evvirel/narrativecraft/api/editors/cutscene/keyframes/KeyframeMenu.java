/*
 * Lays out a keyframe's properties panel as a title line above subclass-drawn content, with
 * PADDING on every side. render stores the panel's position and width each frame, and isMouseOver
 * and mouseClicked test against that stored box. Clicks therefore land only after at least one
 * render: before it, x, y and width are 0 and no point is inside. Subclass edits reach the
 * keyframe only through apply.
 */
package fr.evvirel.narrativecraft.api.editors.cutscene.keyframes;

import fr.evvirel.narrativecraft.compat.DeltaTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Properties panel of one keyframe: a titled box whose content the subclass lays out. Edits stay
 * in the panel until {@link #apply()} writes them to the keyframe.
 */
public abstract class KeyframeMenu<T extends Keyframe> {

    protected static final int PADDING = 6;
    protected static final int TITLE_HEIGHT = 14;

    protected final T keyframe;
    private int x;
    private int y;
    private int width;

    protected KeyframeMenu(T keyframe) {
        this.keyframe = keyframe;
    }

    protected abstract void initContent();

    protected abstract int getContentHeight();

    protected abstract void renderContent(
            GuiGraphics graphics, DeltaTracker delta, int x, int y, int contentWidth, int mouseX, int mouseY);

    protected abstract void onContentMouseClicked(
            double mouseX, double mouseY, int button, boolean isDoubleClick, int contentX, int contentY, int contentWidth);

    protected abstract void applyChanges();

    public void init() {
        initContent();
    }

    public T getKeyframe() {
        return keyframe;
    }

    public int getHeight() {
        // Adds the title, the content and the padding above and below; a content height of 40
        // gives 14 + 40 + 12 = 66.
        return TITLE_HEIGHT + getContentHeight() + PADDING * 2;
    }

    public void render(GuiGraphics graphics, DeltaTracker delta, int x, int y, int width, int mouseX, int mouseY) {
        this.x = x;
        this.y = y;
        this.width = width;
        graphics.m_280509_(x, y, x + width, y + getHeight(), 0xE01A1C21);
        graphics.m_280488_(Minecraft.m_91087_().f_91062_, "Keyframe @ " + keyframe.getTick(), x + PADDING, y + PADDING, 0xFFE6E8EC);
        // Content starts 6 right of and 20 below the panel corner and gets width - 12, for example
        // 188 of a 200-wide panel.
        renderContent(graphics, delta, x + PADDING, y + PADDING + TITLE_HEIGHT, width - PADDING * 2, mouseX, mouseY);
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // Half-open box: the right and bottom edges, x + width and y + getHeight(), count as
        // outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + getHeight();
    }

    /** Hands a click inside the panel to the content; a click outside is not taken. */
    public boolean mouseClicked(double mouseX, double mouseY, int button, boolean isDoubleClick) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        // Passes the content the same origin and width that render used, so subclasses can
        // hit-test against their own layout.
        onContentMouseClicked(mouseX, mouseY, button, isDoubleClick, x + PADDING, y + PADDING + TITLE_HEIGHT, width - PADDING * 2);
        return true;
    }

    public void apply() {
        applyChanges();
    }

    /**
     * These input hooks do nothing here; a subclass overrides the ones its content needs.
     */
    public void mouseScrolled(double scrollY) {
    }

    public void mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
    }

    public void charTyped(char codePoint, int modifiers) {
    }

    public void keyPressed(int keyCode, int scanCode, int modifiers) {
    }
}
