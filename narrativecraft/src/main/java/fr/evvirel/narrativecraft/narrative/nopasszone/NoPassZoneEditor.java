/*
 * Handles add, edit and delete requests for No Pass Zone groups on the server. Each request looks
 * up the chapter and then the scene named by the payload, changes that scene's zone-group manager
 * and writes the change through the file registry. On success it broadcasts the matching sync
 * packet. A registry status of 1 counts as failure: the requesting player gets an error screen,
 * nothing is broadcast, and the in-memory state is left as it was before the request.
 */
package fr.evvirel.narrativecraft.narrative.nopasszone;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry;
import fr.evvirel.narrativecraft.managers.ChapterManager;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryEditor;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.BiSyncNarrativeEntryPacket;
import fr.evvirel.narrativecraft.utils.Translation;
import fr.evvirel.narrativecraft.utils.UtilsServer;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side CRUD for No Pass Zones. Resolves the chapter → scene hierarchy from the
 * payload, mutates the manager, persists via {@link NarrativeCraftFileRegistry}, and
 * broadcasts a biSync packet.
 */
public class NoPassZoneEditor implements NarrativeEntryEditor<NoPassZonePayload, NoPassZoneGroup> {

    /**
     * Fetched once from the mod instance when the editor is built, so the mod instance must
     * already hold its chapter manager at that point.
     */
    final ChapterManager chapterManager;

    public NoPassZoneEditor() {
        this.chapterManager = NarrativeCraftMod.getInstance().getChapterManager();
    }

    /**
     * Returns null when the chapter, the scene or the group id is not found, and edit and delete
     * then silently do nothing.
     */
    @Override
    public NoPassZoneGroup resolve(UUID id, NoPassZonePayload payload) {
        Chapter chapter = chapterManager.getById(payload.getChapterId());
        if (chapter == null) return null;
        Scene scene = chapter.getSceneManager().getById(payload.getSceneId());
        if (scene == null) return null;
        return scene.getNoPassZoneManager().getById(id);
    }

    @Override
    public void add(UUID id, NoPassZonePayload payload, UUID playerOrigin) {
        Chapter chapter = chapterManager.getById(payload.getChapterId());
        if (chapter == null) return;
        Scene scene = chapter.getSceneManager().getById(payload.getSceneId());
        if (scene == null) return;
        NoPassZoneGroup group = new NoPassZoneGroup(id, payload.getName(), payload.getDescription(), scene);
        // The group is written to disk before it joins the scene's manager, so a failed write
        // leaves no half-added group in memory.
        int status = NarrativeCraftFileRegistry.getInstance().create(group);
        if (status == 1) {
            ServerPlayer player = UtilsServer.getPlayerByUUID(playerOrigin);
            UtilsServer.sendErrorClearScreen(Translation.message("error.crud.add", payload.getName()), player);
            return;
        }
        scene.getNoPassZoneManager().add(group);
        UtilsServer.broadcastPacket(BiSyncNarrativeEntryPacket.add(id, payload));
    }

    @Override
    public void edit(UUID id, NoPassZonePayload payload, UUID playerOrigin) {
        NoPassZoneGroup group = resolve(id, payload);
        if (group == null) return;
        String oldName = group.getName();
        String oldDesc = group.getDescription();
        // The new name and description are applied before saving so the registry writes them. On a
        // failed save they are restored, which keeps memory in step with disk.
        group.setName(payload.getName());
        group.setDescription(payload.getDescription());
        int status = NarrativeCraftFileRegistry.getInstance().edit(group);
        if (status == 1) {
            group.setName(oldName);
            group.setDescription(oldDesc);
            ServerPlayer player = UtilsServer.getPlayerByUUID(playerOrigin);
            UtilsServer.sendErrorClearScreen(Translation.message("error.crud.edit", payload.getName()), player);
            return;
        }
        UtilsServer.broadcastPacket(BiSyncNarrativeEntryPacket.edit(id, payload));
    }

    @Override
    public void delete(UUID id, NoPassZonePayload payload, UUID playerOrigin) {
        NoPassZoneGroup group = resolve(id, payload);
        if (group == null) return;
        int status = NarrativeCraftFileRegistry.getInstance().delete(group);
        if (status == 1) {
            ServerPlayer player = UtilsServer.getPlayerByUUID(playerOrigin);
            UtilsServer.sendErrorClearScreen(Translation.message("error.crud.delete", payload.getName()), player);
            return;
        }
        // Removal goes through the group's own scene rather than the payload ids, and only after
        // the registry delete has succeeded.
        group.getScene().getNoPassZoneManager().remove(group);
        UtilsServer.broadcastPacket(BiSyncNarrativeEntryPacket.delete(id, payload));
    }
}
