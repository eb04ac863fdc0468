/*
 * A recording contract: actions are added per entity between start and stop, addressed by Entity
 * or by UUID. Per-entity data and the current tick are also exposed.
 */
package fr.evvirel.narrativecraft.api.recording;

import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public interface IRecording {

    void addAction(AbstractAction action, Entity entity);

    void addAction(AbstractAction action, UUID entityUUID);

    int markEntityAsTracked(Entity entity);

    void start();

    void stop();

    IRecordingEntityData getRecordingEntityData(Entity entity);

    IRecordingEntityData getRecordingEntityData(UUID entityUUID);

    int getTick();

    boolean isRecording();
}
