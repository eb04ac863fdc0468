package fr.evvirel.narrativecraft.playback;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;
import fr.evvirel.narrativecraft.recording.RecordingData;
import fr.evvirel.narrativecraft.utils.FakePlayer;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * One recorded entity of a playback: the stand-in entity that replays it, and the actions that
 * undo what was played, by tick, for rewinding.
 */
public class PlaybackContext implements IPlaybackContext {

    private final IPlaybackSession session;
    private final RecordingData recordingData;
    /**
     * Holds only ticks that produced at least one undo action, each list in the order its actions
     * ran.
     */
    private final TreeMap<Integer, List<AbstractAction>> rewindSnapshots = new TreeMap<>();
    private Entity entity;

    public PlaybackContext(IPlaybackSession session, RecordingData recordingData) {
        this.session = session;
        this.recordingData = recordingData;
    }

    @Override
    public Entity getEntity() {
        return entity;
    }

    @Override
    public int getRecordingId() {
        return recordingData.getRecordingId();
    }

    public RecordingData getRecordingData() {
        return recordingData;
    }

    /** Builds the entity again: a FakePlayer for a player, else an entity of the recorded type. */
    @Override
    public void respawnEntity() {
        ServerLevel level = session.getLevel();
        Entity old = entity;
        kill();
        // The recorded player is rebuilt as a FakePlayer with a random UUID and the name
        // RecordingEntityData saved under "Name".
        if (recordingData.getEntityType().equals(EntityType.m_20613_(EntityType.f_20532_).toString())) {
            String name = recordingData.getEntityData().m_128461_("Name");
            entity = new FakePlayer(level, new GameProfile(UUID.randomUUID(), name), false);
        } else {
            entity = EntityType.m_20632_(recordingData.getEntityType()).map(type -> (Entity) type.m_20615_(level)).orElse(null);
            // An unknown type string leaves entity null and nothing is added to the level;
            // Playback.executeTick then skips every action of this context except
            // SpawnEntityAction.
            if (entity == null) return;
            entity.m_20258_(recordingData.getEntityData());
            entity.m_20084_(UUID.randomUUID());
        }
        if (old != null) entity.m_7678_(old.m_20185_(), old.m_20186_(), old.m_20189_(), old.m_146908_(), old.m_146909_());
        entity.m_20049_("nc_playback");
        level.m_7967_(entity);
    }

    /** Effects of this entity attach to it; it is built again if it is gone. */
    @Override
    public Entity getOrCreatePhotonAnchor() {
        if (entity == null || entity.m_213877_()) respawnEntity();
        return entity;
    }

    public void kill() {
        VehicleBridge.release(entity);
        if (entity != null && !entity.m_213877_()) entity.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    public void addRewindSnapshot(int tick, List<AbstractAction> actions) {
        // Empty lists are dropped, so a tick with nothing to undo gets no key.
        if (!actions.isEmpty()) rewindSnapshots.computeIfAbsent(tick, t -> new ArrayList<>()).addAll(actions);
    }

    /** Takes out the snapshots of the ticks after target, latest first. */
    public List<AbstractAction> pollRewindSnapshots(int target) {
        List<AbstractAction> undo = new ArrayList<>();
        // Example: snapshots at ticks 3, 5 and 8 with target 4 give tick 8's actions reversed,
        // then tick 5's reversed; tick 3 stays, since target itself is excluded.
        Map<Integer, List<AbstractAction>> after = rewindSnapshots.tailMap(target, false).descendingMap();
        for (List<AbstractAction> actions : after.values()) {
            for (int i = actions.size() - 1; i >= 0; i--) undo.add(actions.get(i));
        }
        // Clearing this view removes those ticks from rewindSnapshots, so a second poll with the
        // same target returns nothing.
        after.clear();
        return undo;
    }

    public void clearRewindSnapshots() {
        rewindSnapshots.clear();
    }
}
