/*
 * Looks up recordings by id, by recording player or by entity, and reports whether a player is
 * recording.
 */
package fr.evvirel.narrativecraft.api.managers;

import fr.evvirel.narrativecraft.api.recording.IRecording;
import fr.evvirel.narrativecraft.api.recording.IRecordingEntityData;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public interface IRecordingManager {

    public IRecording getById(UUID id);

    public boolean isRecording(ServerPlayer serverPlayer);

    public IRecording getRecording(ServerPlayer serverPlayer);

    /**
     * A ServerPlayer argument picks the ServerPlayer overload at compile time, since it is the
     * more specific type.
     */
    public IRecording getRecording(Entity entity);

    public IRecordingEntityData getRecordingEntityData(Entity entity);

}
