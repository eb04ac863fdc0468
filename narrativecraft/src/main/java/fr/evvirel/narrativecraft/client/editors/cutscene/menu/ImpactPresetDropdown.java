/*
 * Draws a collapsible list of every CameraEffectType value and tracks the chosen one. The owner
 * sets position and width before each render, and mouseClicked tests against those same
 * coordinates, so they must be set first. When open, at most five rows show beneath the header
 * starting at scrollOffset. Picking a row stores it as selected and closes the list.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.menu;

import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffectType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public class ImpactPresetDropdown {

    private static final int HEADER_HEIGHT = 12;
    private static final int ITEM_HEIGHT = 10;
    private static final int MAX_VISIBLE = 5;

    private final CameraEffectType[] values = CameraEffectType.values();
    private CameraEffectType selected;
    private boolean open = false;
    private int scrollOffset = 0;

    private int x;
    private int y;
    private int width;

    public ImpactPresetDropdown(CameraEffectType initial) {
        this.selected = initial;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        // Example: with seven values and scrollOffset 2, min(5, 5) rows give 12 + 5 * 10 = 62;
        // when closed it is just the header, 12.
        return open ? HEADER_HEIGHT + Math.min(values.length - scrollOffset, MAX_VISIBLE) * ITEM_HEIGHT : HEADER_HEIGHT;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean headerHovered = isOverHeader(mouseX, mouseY);
        graphics.m_280509_(x, y, x + width, y + HEADER_HEIGHT, headerHovered ? 0xFF888888 : 0xFF555555);
        graphics.m_280488_(Minecraft.m_91087_().f_91062_, label(selected), x + 2, y + 2, 0xFFFFFFFF);
        String arrow = open ? "-" : "+";
        // The marker is right-aligned with a 2-pixel margin by subtracting its drawn text width
        // from the right edge.
        graphics.m_280488_(Minecraft.m_91087_().f_91062_, arrow, x + width - Minecraft.m_91087_().f_91062_.m_92895_(arrow) - 2, y + 2, 0xFFAAAAAA);
        if (!open) {
            return;
        }

        int listY = y + HEADER_HEIGHT;
        int visible = Math.min(values.length - scrollOffset, MAX_VISIBLE);
        for (int i = 0; i < visible; i++) {
            CameraEffectType type = values[i + scrollOffset];
            boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= listY && mouseY < listY + ITEM_HEIGHT;
            boolean isSelected = type == selected;
            // The hover color wins over the selected color, so the selected row is only marked
            // while the pointer is elsewhere.
            graphics.m_280509_(x, listY, x + width, listY + ITEM_HEIGHT, hovered ? 0xFF888888 : (isSelected ? 0xFF334433 : 0xFF333333));
            graphics.m_280488_(Minecraft.m_91087_().f_91062_, label(type), x + 2, listY + 1, 0xFFFFFFFF);
            listY += ITEM_HEIGHT;
        }
    }

    /**
     * Returns true only when the click toggled the header or picked a row. A click outside an open
     * list returns false and leaves the list open for the caller to handle.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isOverHeader(mouseX, mouseY)) {
            open = !open;
            return true;
        }

        if (!open) {
            return false;
        }

        int listY = y + HEADER_HEIGHT;
        int visible = Math.min(values.length - scrollOffset, MAX_VISIBLE);
        for (int i = 0; i < visible; i++) {
            // Rows are tested with the same order and spacing that render draws them, so a click
            // maps to the row under the pointer.
            if (mouseX >= x && mouseX < x + width && mouseY >= listY && mouseY < listY + ITEM_HEIGHT) {
                selected = values[i + scrollOffset];
                open = false;
                return true;
            }
            listY += ITEM_HEIGHT;
        }
        return false;
    }

    public void mouseScrolled(double scrollY) {
        if (!open) {
            return;
        }
        int maxScroll = Math.max(0, values.length - MAX_VISIBLE);
        // Positive scrollY is subtracted, moving the window toward the first value. The bounds 0
        // and maxScroll keep at most five rows on screen; for example, seven values allow offsets
        // 0 to 2. The offset is kept across close and reopen.
        scrollOffset = (int) Mth.m_14008_(scrollOffset - scrollY, 0.0, maxScroll);
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    private boolean isOverHeader(double mx, double my) {
        return mx >= x && mx < x + width && my >= y && my < y + HEADER_HEIGHT;
    }

    public CameraEffectType getSelected() {
        return selected;
    }

    private static String label(CameraEffectType type) {
        // Turns an enum name into words: "SLOW_ZOOM_IN" becomes "Slow Zoom In". Empty parts from
        // doubled or edge underscores are skipped, so no stray spaces appear.
        String[] parts = type.name().toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }
}
