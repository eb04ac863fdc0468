/*
 * Edits a working copy of a character's equipment. Init lays out one row per equipment slot: a
 * button naming the slot's item and a cross that empties the slot. Below the slot rows sit
 * Copy/Paste and then Save/Cancel. The item button opens the item picker with this screen and a
 * callback that stores a one-count stack of the picked item in the copy. Labels are read when init
 * builds the widgets, so the cross and Paste rebuild them after a change. Render draws each slot's
 * name at the same 24-pixel step as the rows. Only Save passes the copy on; Cancel and closing
 * just switch back.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.character;

import fr.evvirel.narrativecraft.client.editors.CharacterEquipmentClipboard;
import fr.evvirel.narrativecraft.client.screens.ItemPickerScreen;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.character.CharacterEquipment;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * What a character wears and holds, one row a slot: the item button picks the slot's item, the
 * cross empties it. Copy and Paste go through the equipment clipboard; Save hands the equipment
 * to the callback and Cancel drops the changes.
 */
public class CharacterEquipmentScreen extends Screen implements NarrativeCraftModalScreen {

    /**
     * Vertical step between slot rows, shared by init and render so each name lines up with its
     * buttons.
     */
    private static final int ROW = 24;

    private final CharacterEquipment equipment;
    private final Consumer<CharacterEquipment> onSave;
    private final Screen returnTo;

    public CharacterEquipmentScreen(Component title, CharacterEquipment equipment, Consumer<CharacterEquipment> onSave, Screen returnTo) {
        super(title);
        // A working copy, so Cancel leaves the caller's equipment as it was.
        this.equipment = CharacterEquipment.fromJson(equipment.toJson());
        this.onSave = onSave;
        this.returnTo = returnTo;
    }

    @Override
    protected void m_7856_() {
        // Left edge of a 200-pixel column centred on the screen: the name is drawn at x, the item
        // button spans x+60 to x+176, and the cross spans x+180 to x+200.
        int x = f_96543_ / 2 - 100;
        int y = 30;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // The picker's callback writes into this screen's copy, never into the equipment the
            // caller passed, and always with a count of 1.
            m_142416_(Button.m_253074_(itemLabel(slot), b -> f_96541_.m_91152_(new ItemPickerScreen(this,
                            item -> equipment.set(slot, new ItemStack(item, 1)))))
                    .m_252987_(x + 60, y, 116, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("✖"), b -> {
                equipment.set(slot, ItemStack.f_41583_);
                // Rebuilt so the emptied slot's label turns to "-".
                m_232761_();
            }).m_252987_(x + 180, y, 20, 20).m_253136_());
            y += ROW;
        }
        // Two 98-pixel buttons with a 4-pixel gap (98 + 4 + 98) fill the same 200-pixel column as
        // the slot rows.
        int half = 98;
        m_142416_(Button.m_253074_(Component.m_237113_("Copy"), b -> CharacterEquipmentClipboard.copy(equipment))
                .m_252987_(x, y, half, 20).m_253136_());
        Button paste = Button.m_253074_(Component.m_237113_("Paste"), b -> {
            CharacterEquipment pasted = CharacterEquipmentClipboard.get();
            // Every slot is set from the clipboard, so a slot that is empty there is emptied here
            // too.
            for (EquipmentSlot slot : EquipmentSlot.values()) equipment.set(slot, pasted.get(slot));
            m_232761_();
        }).m_252987_(x + 102, y, half, 20).m_253136_();
        // Whether the clipboard holds equipment is read only when the widgets are built.
        paste.f_93623_ = CharacterEquipmentClipboard.has();
        m_142416_(paste);
        y += ROW;
        m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> {
            // The working copy itself goes to the callback, and the screen switches straight to
            // returnTo instead of going through the close path.
            onSave.accept(equipment);
            f_96541_.m_91152_(returnTo);
        }).m_252987_(x, y, half, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> m_7379_())
                .m_252987_(x + 102, y, half, 20).m_253136_());
    }

    private Component itemLabel(EquipmentSlot slot) {
        ItemStack stack = equipment.get(slot);
        // An empty stack shows "-"; any other stack shows its item's registry id, such as
        // "minecraft:diamond_sword".
        return Component.m_237113_(stack.m_41619_() ? "-" : BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFF);
        // Six pixels below the first row's top (30), so each name sits inside its 20-pixel row.
        int y = 36;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Shows the slot's enum name in lower case, for example MAINHAND becomes "mainhand".
            graphics.m_280488_(f_96547_, slot.name().toLowerCase(Locale.ROOT), f_96543_ / 2 - 100, y, 0xAAAAAA);
            y += ROW;
        }
        // The widgets are drawn after the background, title and slot names, so they sit on top.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Escape and Cancel both end up here; the working copy is dropped and the caller's
        // equipment is left unchanged.
        f_96541_.m_91152_(returnTo);
    }
}
