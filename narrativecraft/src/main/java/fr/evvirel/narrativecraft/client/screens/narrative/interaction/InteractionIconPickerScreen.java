/*
 * Shows every selectable icon as a clickable 8-column grid drawn in render(), with buttons to draw
 * or import a new icon, sliders and toggles for the icon's settings, and a Close button. init()
 * rebuilds the entries in order: a "none" cell, then the presets, then the custom names from
 * ClientInteractionIcons; it then positions the widgets below the grid. refresh() clears the
 * widgets and reruns init(). Clicking a cell writes that cell's id into the shared InteractionIcon
 * and calls changed(), which runs the onChanged callback and rebuilds the screen. The constructor
 * asks the server for custom icons, and render() rebuilds once their count changes.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.interaction;

import fr.evvirel.narrativecraft.client.editors.interaction.ClientInteractionIcons;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.narrative.interaction.InteractionIcon;
import fr.evvirel.narrativecraft.narrative.interaction.InteractionIconPresets;
import fr.evvirel.narrativecraft.network.interaction.C2SRequestInteractionIcons;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A grid of the available icons, presets first, followed by the custom ones. It edits the icon in place.
 */
public class InteractionIconPickerScreen extends Screen {

    private static final int CELL = 28;
    private static final int GAP = 4;
    private static final int COLS = 8;
    private static final int SETTINGS_W = 200;

    /**
     * id is the value stored into the icon: "custom:" + name for uploaded icons, the preset id for
     * presets, and the first cell's id for "none".
     */
    private record Entry(String id, ResourceLocation texture, String label) {}

    private final Screen lastScreen;
    private final InteractionIcon icon;
    private final Runnable onChanged;
    private final List<Entry> entries = new ArrayList<>();

    /**
     * Top-left of the grid, set in init(). Both cellAt and render compute cells from it, so
     * hit-testing always matches what is drawn.
     */
    private int gridX;
    private int gridY;

    /**
     * Number of custom icons at the last init(). render() compares it with the current count to
     * detect newly arrived icons.
     */
    private int customCount;

    public InteractionIconPickerScreen(Screen lastScreen, InteractionIcon icon, Runnable onChanged) {
        super(Translation.message("screen.interaction.icon.title"));
        this.lastScreen = lastScreen;
        this.icon = icon;
        this.onChanged = onChanged;
        // Custom icons arrive asynchronously, once; render() refreshes the grid once their count changes.
        Services.PACKET.sendToServer(new C2SRequestInteractionIcons());
    }

    @Override
    protected void init() {
        entries.clear();
        // The first cell stands for no icon. It counts as selected when the icon's id equals this
        // entry's id.
        entries.add(new Entry("", ClientInteractionIcons.DEFAULT_TEXTURE, Translation.message("screen.interaction.icon.none").getString()));
        for (String name : InteractionIconPresets.NAMES) {
            entries.add(new Entry(InteractionIconPresets.id(name), ClientInteractionIcons.preset(name), name));
        }
        List<String> custom = ClientInteractionIcons.customNames();
        this.customCount = custom.size();
        for (String name : custom) {
            entries.add(new Entry("custom:" + name, ClientInteractionIcons.custom(name), name));
        }

        // 8 * 32 - 4 = 252 px, since there is no gap after the last column. Centring uses this
        // width.
        int gridW = COLS * (CELL + GAP) - GAP;
        this.gridX = this.width / 2 - gridW / 2;
        this.gridY = 44;

        // Ceiling division. For example, 14 entries need 2 rows, which puts the buttons at 44 + 2
        // * 32 + 10 = 118.
        int rows = (entries.size() + COLS - 1) / COLS;
        int y = gridY + rows * (CELL + GAP) + 10;

        int buttonW = 100;
        // Two 100 px buttons with a 4 px gap between them, centred: the first starts at width / 2
        // - 102.
        int startX = this.width / 2 - buttonW - GAP / 2;
        this.addRenderableWidget(new FlatButton(startX, y, buttonW, 20,
                Translation.message("screen.interaction.icon.draw"),
                b -> this.minecraft.setScreen(new InteractionIconSizeScreen(this))));

        this.addRenderableWidget(new FlatButton(startX + buttonW + GAP, y, buttonW, 20,
                Translation.message("screen.interaction.icon.import"),
                b -> this.minecraft.setScreen(new InteractionIconImportScreen(this))));

        y += 26;
        // The settings block is centred and returns the y below the toggles, where Close is
        // placed.
        y = addIconSettings(this.width / 2 - SETTINGS_W / 2, y);

        this.addRenderableWidget(new FlatButton(this.width / 2 - buttonW / 2, y, buttonW, 20,
                Translation.message("close"), b -> onClose()));
    }

    /** Edits the icon directly, so there is never a second copy of the settings to keep in sync. */
    private int addIconSettings(int x, int y) {
        // The slider's 0..1 value maps linearly to a distance of 0..256, so it starts at distance
        // / 256. Moving a slider writes to the icon through applyValue but does not call
        // changed(), so onChanged is not run by the sliders.
        this.addRenderableWidget(new AbstractSliderButton(x, y, SETTINGS_W, 20,
                AbstractInteractionIconScreen.distanceLabel(icon), icon.getMaxDistance() / 256d) {
            @Override
            protected void updateMessage() {
                this.setMessage(AbstractInteractionIconScreen.distanceLabel(icon));
            }

            @Override
            protected void applyValue() {
                // Raised to at least 1, so the far-left position gives a distance of 1 rather than
                // 0.
                icon.setMaxDistance(Math.max(1, this.value * 256d));
            }
        });
        y += 24;
        this.addRenderableWidget(new AbstractSliderButton(x, y, SETTINGS_W, 20,
                AbstractInteractionIconScreen.scaleLabel(icon), (icon.getScale() - 0.1f) / 4.9f) {
            @Override
            protected void updateMessage() {
                this.setMessage(AbstractInteractionIconScreen.scaleLabel(icon));
            }

            @Override
            protected void applyValue() {
                // Inverse of the start mapping: a value of 0 gives 0.1 and a value of 1 gives 5.0.
                icon.setScale((float) (0.1 + this.value * 4.9));
            }
        });
        y += 24;
        // Each toggle flips its flag, then calls changed(), whose rebuild gives the button a fresh
        // label from toggleLabel.
        this.addRenderableWidget(new FlatButton(x, y, SETTINGS_W / 2 - GAP / 2, 20,
                AbstractInteractionIconScreen.toggleLabel("screen.interaction.icon.through_walls", icon.isThroughWalls()),
                b -> {icon.setThroughWalls(!icon.isThroughWalls()); changed();}));
        this.addRenderableWidget(new FlatButton(x + SETTINGS_W / 2 + GAP / 2, y, SETTINGS_W / 2 - GAP / 2, 20,
                AbstractInteractionIconScreen.toggleLabel("screen.interaction.icon.constant_size", icon.isConstantSize()),
                b -> {icon.setConstantSize(!icon.isConstantSize()); changed();}));
        return y + 26;
    }

    /**
     * onChanged may be null, in which case only the rebuild happens.
     */
    private void changed() {
        if (onChanged != null) onChanged.run();
        // Rebuilds the widgets so the labels show the new state.
        this.refresh();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, and only an unclaimed click is tested against the grid.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;

        int index = cellAt(mouseX, mouseY);
        if (index >= 0) {
            icon.setId(entries.get(index).id());
            this.changed();
            return true;
        }
        return false;
    }

    /**
     * Linear scan over every cell. Returns -1 outside all cells, including the 4 px gaps: with
     * gridX 100, column 0 covers x 100..127, so x 130 hits nothing.
     */
    private int cellAt(double mouseX, double mouseY) {
        for (int i = 0; i < entries.size(); i++) {
            int cx = gridX + (i % COLS) * (CELL + GAP);
            int cy = gridY + (i / COLS) * (CELL + GAP);
            if (mouseX >= cx && mouseX < cx + CELL && mouseY >= cy && mouseY < cy + CELL) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only a change in the count triggers a rebuild. It runs before super.render so the new
        // widgets are drawn this frame.
        if (ClientInteractionIcons.customNames().size() != this.customCount) {
            this.refresh();
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.getTitle(), this.width / 2, 16, 0xFFFFFFFF);

        int hovered = cellAt(mouseX, mouseY);
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            int cx = gridX + (i % COLS) * (CELL + GAP);
            int cy = gridY + (i / COLS) * (CELL + GAP);

            boolean selected = entry.id().equals(icon.getId());
            // The selected cell is filled semi-transparent blue and the others dark.
            graphics.fill(cx, cy, cx + CELL, cy + CELL, selected ? 0x553C93C9 : 0xFF2A2E37);

            // Draws a 1 px border on all four sides: blue for the selection, grey for the hovered
            // cell.
            if (selected || i == hovered) {
                int border = selected ? 0xFF3C93C9 : 0xFF33373F;
                graphics.fill(cx, cy, cx + CELL, cy + 1, border);
                graphics.fill(cx, cy + CELL - 1, cx + CELL, cy + CELL, border);
                graphics.fill(cx, cy, cx + 1, cy + CELL, border);
                graphics.fill(cx + CELL - 1, cy, cx + CELL, cy + CELL, border);
            }

            int pad = 4;
            // Scales each whole texture into the 20x20 square inside 4 px of padding.
            graphics.blit(entry.texture(), cx + pad, cy + pad, 0, 0, CELL - pad * 2, CELL - pad * 2, CELL - pad * 2, CELL - pad * 2);
        }

        if (hovered >= 0) {
            // Drawn after the grid so the tooltip appears on top of the cells.
            graphics.renderTooltip(this.font, Component.literal(entries.get(hovered).label()), mouseX, mouseY);
        }
    }

    /** Rebuilds the grid and widgets from the icons the client has. */
    public void refresh() {
        this.clearWidgets();
        this.init();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened the picker; edits were already written to the icon in
        // place.
        this.minecraft.setScreen(lastScreen);
    }
}
