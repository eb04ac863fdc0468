package fr.evvirel.narrativecraft.recording;

import fr.evvirel.narrativecraft.api.recording.IRecordingEntityData;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * One entity seen by a recording: its actions by tick. Only tracked entities are saved.
 */
public class RecordingEntityData implements IRecordingEntityData {

    private final Recording recording;
    private final Entity entity;
    private final int recordingId;
    private final CompoundTag entityData;
    private final TreeMap<Integer, List<AbstractAction>> actions = new TreeMap<>();
    // The last sample of each kind, so that a state sampled every tick is kept only when it changes.
    private final Map<String, AbstractAction> lastSamples = new HashMap<>();
    private boolean tracked;
    private boolean ended;
    private BlockPos lastInteractedBlockPos;

    public RecordingEntityData(Recording recording, Entity entity, int recordingId) {
        this.recording = recording;
        this.entity = entity;
        this.recordingId = recordingId;
        // What a playback needs to build the entity again, such as an item entity's stack.
        this.entityData = entity.m_20240_(new CompoundTag());
        if (entity instanceof Player player) {
            entityData.m_128359_("Name", player.m_36316_().getName());
        }
    }

    @Override
    public Entity getEntity() {
        return entity;
    }

    @Override
    public int getRecordingId() {
        return recordingId;
    }

    @Override
    public Recording getRecording() {
        return recording;
    }

    @Override
    public int getRecordingTick() {
        return recording.getTick();
    }

    @Override
    public void addAction(AbstractAction action) {
        actions.computeIfAbsent(action.getTick(), tick -> new ArrayList<>()).add(action);
    }

    /**
     * Adds a sample of a state unless it equals the last sample under the same key.
     */
    public void addSample(String key, AbstractAction action) {
        AbstractAction last = lastSamples.get(key);
        if (last != null && !action.differs(last)) return;
        lastSamples.put(key, action);
        addAction(action);
    }

    public AbstractAction getLastSample(String key) {
        return lastSamples.get(key);
    }

    @Override
    public void markAsTracked() {
        tracked = true;
    }

    @Override
    public boolean isTracked() {
        return tracked;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public BlockPos getLastInteractedBlockPos() {
        return lastInteractedBlockPos;
    }

    public void setLastInteractedBlockPos(BlockPos lastInteractedBlockPos) {
        this.lastInteractedBlockPos = lastInteractedBlockPos;
    }

    public RecordingData toRecordingData() {
        return new RecordingData(recordingId, EntityType.m_20613_(entity.m_6095_()).toString(), entityData, actions, recording.getTick());
    }
}
