/*
 * Lets the player choose a square canvas size and an optional name for a new icon, then hands off
 * to the texture editor. The preset buttons and the slider both write the shared size field. A
 * preset click rebuilds the widgets so that the highlight and the slider position follow the new
 * value, and the typed name is carried across. When the editor produces a PNG, it is sent to the
 * server under the chosen name and the picker is refreshed.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.interaction;

import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.client.screens.narrative.texture.TextureEditorScreen;
import fr.evvirel.narrativecraft.network.interaction.C2SInteractionIconUpload;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.Translation;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Chooses the canvas size (1..128) of a new icon, optionally names it, and
 * opens the texture editor on a new canvas of that size.
 */
public class InteractionIconSizeScreen extends Screen {

    private static final int MIN_SIZE = 1;
    private static final int MAX_SIZE = 128;
    private static final int[] QUICK = {8, 16, 32, 64, 128};

    private final InteractionIconPickerScreen picker;
    private int size = 32;
    private EditBox nameBox;

    public InteractionIconSizeScreen(InteractionIconPickerScreen picker) {
        super(Translation.message("screen.interaction.icon.size_title"));
        this.picker = picker;
    }

    @Override
    protected void m_7856_() {
        int w = 200;
        int x = this.f_96543_ / 2 - w / 2;
        int y = this.f_96544_ / 2 - 58;

        this.nameBox = new EditBox(this.f_96547_, x, y, w, 20, Component.m_237119_());
        this.nameBox.m_257771_(Translation.message("screen.interaction.icon.name_hint"));
        this.nameBox.m_94199_(48);
        this.m_142416_(this.nameBox);
        y += 30;

        // Splits the 200-pixel row among five buttons with 4-pixel gaps: (200 - 16) / 5 = 36
        // pixels each.
        int quickW = (w - (QUICK.length - 1) * 4) / QUICK.length;
        for (int i = 0; i < QUICK.length; i++) {
            final int value = QUICK[i];
            this.m_142416_(new FlatButton(x + i * (quickW + 4), y, quickW, 20,
                    Component.m_237113_(value + "²"), b -> {
                size = value;
                rebuild();
            }).highlighted(size == value));
        }
        y += 26;

        this.m_142416_(new AbstractSliderButton(x, y, w, 20,
                Component.m_237113_(size + " x " + size), (size - MIN_SIZE) / (double) (MAX_SIZE - MIN_SIZE)) {
            @Override
            protected void m_5695_() {
                this.m_93666_(Component.m_237113_(size + " x " + size));
            }

            @Override
            protected void m_5697_() {
                // Maps the slider fraction back to an integer size, so 0 gives 1, 1 gives 128 and
                // 0.5 gives 1 + round(63.5) = 65, keeping size within MIN_SIZE..MAX_SIZE.
                size = MIN_SIZE + (int) Math.round(this.f_93577_ * (MAX_SIZE - MIN_SIZE));
            }
        });
        y += 30;

        this.m_142416_(new FlatButton(x, y, w / 2 - 2, 20,
                Translation.message("screen.interaction.icon.draw_go"), b -> openEditor()));
        this.m_142416_(new FlatButton(x + w / 2 + 2, y, w / 2 - 2, 20,
                Translation.message("close"), b -> this.m_7379_()));
    }

    private void rebuild() {
        // The name is read before m_7856_ assigns a new, empty EditBox to nameBox, and it is
        // written back into that new box afterwards.
        String keep = nameBox == null ? "" : nameBox.m_94155_();
        this.m_169413_();
        this.m_7856_();
        nameBox.m_94144_(keep);
    }

    private void openEditor() {
        String name = nameBox.m_94155_().trim();
        if (name.isEmpty()) {
            // A blank or whitespace-only name falls back to one built from the size, such as
            // icon_32.
            name = "icon_" + size;
        }
        // Copied into a final local because name may be reassigned above, and a lambda can only
        // capture effectively final variables.
        final String finalName = name;
        this.f_96541_.m_91152_(TextureEditorScreen.forNewImage(picker, size, size, png -> {
            // Runs only when the editor hands back PNG bytes, and the upload is sent before the
            // picker refreshes.
            Services.PACKET.sendToServer(new C2SInteractionIconUpload(finalName, png));
            picker.refresh();
        }));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(this.f_96547_, this.m_96636_(), this.f_96543_ / 2,
                this.f_96544_ / 2 - 82, -1);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(picker);
    }
}
