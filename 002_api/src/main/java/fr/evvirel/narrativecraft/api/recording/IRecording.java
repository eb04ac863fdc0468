/*
 * Declares a recording that is started and stopped, counts ticks, tracks entities and stores
 * actions per entity, with each entity's recorded data looked up by entity.
 */
package fr.evvirel.narrativecraft.api.recording;

import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;

import net.minecraft.world.entity.Entity;

public interface IRecording {

    public void addAction(AbstractAction action, Entity entity);

    public int markEntityAsTracked(Entity entity);

    public void start();

    public void stop();

    public IRecordingEntityData getRecordingEntityData(Entity entity);

    public int getTick();

    public boolean isRecording();

}
