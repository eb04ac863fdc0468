package fr.evvirel.narrativecraft.api.recording;

import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;

import net.minecraft.world.entity.Entity;

/**
 * What a recording keeps about one entity: its recording id and its actions by tick.
 */
public interface IRecordingEntityData {

    Entity getEntity();

    int getRecordingId();

    IRecording getRecording();

    int getRecordingTick();

    void addAction(AbstractAction action);

    void markAsTracked();

    boolean isTracked();
}
