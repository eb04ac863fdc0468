package fr.evvirel.narrativecraft.client.screens;

import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.BiSyncNarrativeEntryPacket;
import fr.evvirel.narrativecraft.network.cutscene.BiCutsceneEnter;
import fr.evvirel.narrativecraft.network.interaction.BiInteractionEnter;
import fr.evvirel.narrativecraft.network.nopasszone.BiNoPassZoneEnter;
import fr.evvirel.narrativecraft.platform.Services;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The entries of one kind that belong to a scene, one row each: the entry's button opens its
 * editor, the pencil renames it and the cross deletes it. Rows that don't fit are paged.
 */
public class NarrativeEntryListScreen<T extends NarrativeEntry<?>> extends Screen {

    private static final int ROW_HEIGHT = 24;

    protected final List<T> entries;
    protected final Screen lastScreen;
    protected final Class<T> entryType;
    protected final NarrativeEntry<?> parentEntry;
    protected final String breadCrumb;
    protected int buttonWidth = 140;
    private int page;

    public NarrativeEntryListScreen(Component title, List<T> entries, Screen lastScreen, Class<T> entryType,
                                    NarrativeEntry<?> parentEntry, String breadCrumb) {
        super(title);
        // A copy, so a delete can drop the row whatever list the caller handed in.
        this.entries = new ArrayList<>(entries);
        this.lastScreen = lastScreen;
        this.entryType = entryType;
        this.parentEntry = parentEntry;
        this.breadCrumb = breadCrumb;
    }

    private int rowsPerPage() {
        return Math.max(1, (f_96544_ - 110) / ROW_HEIGHT);
    }

    @Override
    protected void m_7856_() {
        int pages = Math.max(1, (entries.size() + rowsPerPage() - 1) / rowsPerPage());
        page = Math.min(page, pages - 1);
        int x = f_96543_ / 2 - buttonWidth / 2;
        int y = 75;
        int end = Math.min(entries.size(), (page + 1) * rowsPerPage());
        for (int i = page * rowsPerPage(); i < end; i++) {
            addWidgetsForItem(x, y, entries.get(i));
            y += ROW_HEIGHT;
        }
        int bottom = f_96544_ - 30;
        if (page > 0) {
            m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> turnPage(-1)).m_252987_(x - 25, bottom, 20, 20).m_253136_());
        }
        if (page < pages - 1) {
            m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> turnPage(1)).m_252987_(x + buttonWidth + 5, bottom, 20, 20).m_253136_());
        }
        m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_()).m_252987_(x, bottom, buttonWidth, 20).m_253136_());
    }

    private void turnPage(int delta) {
        page += delta;
        reload();
    }

    /** The row of one entry: its button, then edit and delete. */
    public void addWidgetsForItem(int x, int y, T item) {
        addMainButton(x, y, item);
        Button edit = addEditButton(x + buttonWidth + 5, y, item);
        addDeleteButton(edit.m_252754_() + edit.m_5711_() + 5, y, item);
    }

    protected Button addMainButton(int x, int y, T item) {
        Button button = Button.m_253074_(Component.m_237113_(item.formattedName()), b -> open(item))
                .m_252987_(x, y, buttonWidth, 20).m_253136_();
        return m_142416_(button);
    }

    protected Button addEditButton(int x, int y, T item) {
        Button button = Button.m_253074_(Component.m_237113_("✎"), b -> f_96541_.m_91152_(new InputScreen(
                Component.m_237113_("Name"), name -> {
                    if (name != null && !name.isBlank()) {
                        item.setName(name.trim());
                        Services.PACKET.sendToServer(BiSyncNarrativeEntryPacket.edit(item.getId(), item.toPayload()));
                    }
                    f_96541_.m_91152_(this);
                }, this, 64))).m_252987_(x, y, 20, 20).m_253136_();
        return m_142416_(button);
    }

    protected Button addDeleteButton(int x, int y, T item) {
        Button button = Button.m_253074_(Component.m_237113_("✖"), b -> {
            Services.PACKET.sendToServer(BiSyncNarrativeEntryPacket.delete(item.getId(), item.toPayload()));
            entries.remove(item);
            reload();
        }).m_252987_(x, y, 20, 20).m_253136_();
        return m_142416_(button);
    }

    /** Asks the server to open the entry's editor in the scene this list belongs to. */
    private void open(T item) {
        if (!(parentEntry instanceof Scene scene)) return;
        if (entryType == Cutscene.class) {
            Services.PACKET.sendToServer(new BiCutsceneEnter(scene.getChapter().getId(), scene.getId(), item.getId(), NarrativeEnvironment.DEVELOPMENT));
        } else if (entryType == Interaction.class) {
            Services.PACKET.sendToServer(new BiInteractionEnter(scene.getChapter().getId(), scene.getId(), item.getId(), NarrativeEnvironment.DEVELOPMENT));
        } else if (item instanceof NoPassZoneGroup group) {
            Services.PACKET.sendToServer(new BiNoPassZoneEnter(group, NarrativeEnvironment.DEVELOPMENT));
        }
        f_96541_.m_91152_(null);
    }

    /** Builds the rows again, after the list changed. */
    protected void reload() {
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280137_(f_96547_, breadCrumb, f_96543_ / 2, 20, 0xAAAAAA);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 40, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
