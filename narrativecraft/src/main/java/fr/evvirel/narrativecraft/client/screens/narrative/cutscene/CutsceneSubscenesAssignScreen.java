/*
 * Toggles which of a cutscene's scene subscenes the cutscene plays, editing a copy of its current
 * list. Clicks add or remove a subscene and rebuild so its tick mark follows. Closing writes the
 * copy back to the cutscene, sends the cutscene to the server, checks for shared characters and
 * returns to lastScreen.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.screens.PaginationsItemsScreen;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.subscene.Subscene;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.network.BiSyncNarrativeEntryPacket;
import fr.evvirel.narrativecraft.platform.Services;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The scene's subscenes, each ticked when the cutscene plays it; a click assigns or unassigns
 * it. Closing saves the cutscene and warns when templates share a character.
 */
public class CutsceneSubscenesAssignScreen extends PaginationsItemsScreen<Subscene> {

    private final Cutscene cutscene;
    private final Screen lastScreen;
    private final List<Subscene> assigned;

    public CutsceneSubscenesAssignScreen(Cutscene cutscene, Screen lastScreen) {
        super(Component.m_237113_("Subscenes of " + cutscene.getName()),
                cutscene.getScene().getManager(Subscene.class, NarrativeManager::new).getList());
        this.cutscene = cutscene;
        this.lastScreen = lastScreen;
        // A working copy; the cutscene keeps its old subscenes until the screen closes.
        this.assigned = new ArrayList<>(cutscene.getSubscenes());
    }

    @Override
    protected String getItemName(Subscene item) {
        // A tick marks the subscenes in the working copy, matched by equals.
        return (assigned.contains(item) ? "✔ " : "") + item.getName();
    }

    @Override
    protected void onItemClicked(Subscene item) {
        // Removes the subscene if it is present, otherwise adds it; only one occurrence is removed
        // if it appears twice.
        if (!assigned.remove(item)) assigned.add(item);
        m_232761_();
    }

    @Override
    protected boolean isItemClickable(Subscene item) {
        return true;
    }

    @Override
    public void m_7379_() {
        // Stored before toPayload, so the packet carries the new list; the conflict check then
        // reads it back from the cutscene.
        cutscene.setSubscenes(assigned);
        Services.PACKET.sendToServer(BiSyncNarrativeEntryPacket.edit(cutscene.getId(), cutscene.toPayload()));
        CutsceneAssignConflicts.warnIfSharedCharacters(cutscene.getAnimations(), cutscene.getSubscenes());
        // There is no path that discards the edits: every close saves and sends them.
        f_96541_.m_91152_(lastScreen);
    }
}
