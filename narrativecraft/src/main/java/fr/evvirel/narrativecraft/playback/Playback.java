package fr.evvirel.narrativecraft.playback;

import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.recording.RecordingBlockCapture;
import fr.evvirel.narrativecraft.recording.RecordingData;
import fr.evvirel.narrativecraft.recording.actions.MovementAction;
import fr.evvirel.narrativecraft.recording.actions.SilentPlaceBlockAction;
import fr.evvirel.narrativecraft.recording.actions.SpawnEntityAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Plays a recording back: one stand-in entity per recorded entity, and each tick that tick's
 * actions executed on them. It can move forward or rewind to any tick.
 */
public class Playback implements IPlaybackSession {

    // The playback entity ticking itself right now, if any.
    private static Entity selfTickingPuppet;

    private final Animation animation;
    private final ServerPlayer player;
    private final List<PlaybackContext> contexts = new ArrayList<>();
    private final int totalTick;
    private final List<ServerPlayer> targetedPlayers = new ArrayList<>();
    // The states this playback set, by position and tick, and the level's own before the first.
    private final Map<BlockPos, TreeMap<Integer, BlockState>> blockHistory = new HashMap<>();
    private final Map<BlockPos, BlockState> originalStates = new LinkedHashMap<>();
    private int tick;
    private boolean playing;

    public Playback(Animation animation, ServerPlayer player) {
        this(animation, animation.getRecordingDataList(), player);
    }

    public Playback(List<RecordingData> recordingDataList, ServerPlayer player) {
        this(null, recordingDataList, player);
    }

    private Playback(Animation animation, List<RecordingData> recordingDataList, ServerPlayer player) {
        this.animation = animation;
        this.player = player;
        int last = 0;
        for (RecordingData data : recordingDataList) {
            contexts.add(new PlaybackContext(this, data));
            last = Math.max(last, data.getLastTick());
        }
        this.totalTick = last;
    }

    public static Entity getSelfTickingPuppet() {
        return selfTickingPuppet;
    }

    public static void setSelfTickingPuppet(Entity entity) {
        selfTickingPuppet = entity;
    }

    public Animation getAnimation() {
        return animation;
    }

    public List<PlaybackContext> getContexts() {
        return contexts;
    }

    public int getTick() {
        return tick;
    }

    public int getTotalTick() {
        return totalTick;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The entity that replays the recorded player (recording id 0). */
    public Entity getMasterEntity() {
        for (PlaybackContext context : contexts) {
            if (context.getRecordingId() == 0) return context.getEntity();
        }
        return null;
    }

    /** Where the recorded player first stood, or null without movement. */
    public Vec3 getFirstPosition() {
        for (PlaybackContext context : contexts) {
            if (context.getRecordingId() != 0) continue;
            for (List<AbstractAction> actions : context.getRecordingData().getActions().values()) {
                for (AbstractAction action : actions) {
                    if (action instanceof MovementAction movement) return movement.getPosition();
                }
            }
        }
        return null;
    }

    public boolean entityFromPlayback(Entity entity) {
        for (PlaybackContext context : contexts) {
            if (context.getEntity() == entity) return true;
        }
        return false;
    }

    /** Starts from tick 0 for the same audience as before: everyone, unless players were targeted. */
    public void start() {
        for (PlaybackContext context : contexts) {
            context.kill();
            context.clearRewindSnapshots();
            VehicleBridge.forgetActorSeat(context);
            // A recorded vehicle's puppet keeps its vehicle's UUID: the real one steps aside while the playback runs.
            VehicleBridge.removeRealTwin(context.getRecordingData().getEntityData(), getLevel());
        }
        tick = 0;
        playing = true;
        executeTick(0);
    }

    /** Starts from tick 0 for these players only: the level is left as it is. */
    public void start(List<ServerPlayer> players) {
        targetedPlayers.clear();
        targetedPlayers.addAll(players);
        start();
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    /** Stops moving on; the entities stay where they are. */
    public void stop() {
        playing = false;
    }

    public void stopAndKill(boolean restoreBlocks) {
        stop();
        for (PlaybackContext context : contexts) {
            context.kill();
            VehicleBridge.forgetActorSeat(context);
            VehicleBridge.restoreRealTwin(context.getRecordingData().getEntityData(), getLevel());
        }
        if (restoreBlocks) restoreBlockChanges();
    }

    /** Called each server tick while the playback manager holds it. */
    public void tick() {
        if (!playing) return;
        moveTo(tick + 1);
        if (tick >= totalTick) playing = false;
    }

    public boolean isFinished() {
        return !playing && tick >= totalTick;
    }

    /** Executes the actions of each tick up to target. */
    public void moveTo(int target) {
        while (tick < target) {
            tick++;
            executeTick(tick);
        }
    }

    /** Undoes the ticks after target, then reapplies the state actions that held at target. */
    public void rewindTo(int target) {
        if (target >= tick) return;
        RecordingBlockCapture.pushPlaybackExecution();
        try {
            for (PlaybackContext context : contexts) {
                for (AbstractAction undo : context.pollRewindSnapshots(target)) {
                    undo.execute(context, this);
                }
            }
            for (TreeMap<Integer, BlockState> history : blockHistory.values()) {
                history.tailMap(target, false).clear();
            }
            for (PlaybackContext context : contexts) {
                if (context.getEntity() == null) continue;
                Map<String, AbstractAction> lastOfKind = new LinkedHashMap<>();
                for (List<AbstractAction> actions : context.getRecordingData().getActions().headMap(target, true).values()) {
                    for (AbstractAction action : actions) {
                        if (action.shouldExecuteOnRewind()) lastOfKind.put(action.getId(), action);
                    }
                }
                for (AbstractAction action : lastOfKind.values()) {
                    action.execute(context, this);
                }
            }
            reseatActors();
        } finally {
            RecordingBlockCapture.popPlaybackExecution();
        }
        tick = target;
    }

    private void executeTick(int tick) {
        RecordingBlockCapture.pushPlaybackExecution();
        try {
            for (PlaybackContext context : contexts) {
                List<AbstractAction> actions = context.getRecordingData().getActions().get(tick);
                if (actions == null) continue;
                for (AbstractAction action : actions) {
                    if (context.getEntity() == null && !(action instanceof SpawnEntityAction)) continue;
                    context.addRewindSnapshot(tick, action.createRewindSnapshot(context, this));
                    action.execute(context, this);
                }
            }
            reseatActors();
        } finally {
            RecordingBlockCapture.popPlaybackExecution();
        }
    }

    /** A seated actor whose seat went, or whose vehicle only came later in the tick, is seated again. */
    private void reseatActors() {
        for (PlaybackContext context : contexts) VehicleBridge.reseatActorIfNeeded(context, context.getEntity());
    }

    /** Puts back the level's own blocks where this playback set any. */
    public void restoreBlockChanges() {
        RecordingBlockCapture.pushPlaybackExecution();
        try {
            for (Map.Entry<BlockPos, BlockState> original : originalStates.entrySet()) {
                SilentPlaceBlockAction restore = new SilentPlaceBlockAction(tick, original.getKey(), original.getValue());
                restore.execute(contexts.isEmpty() ? null : contexts.get(0), this);
            }
        } finally {
            RecordingBlockCapture.popPlaybackExecution();
        }
        commitBlockChanges();
    }

    /** Keeps the blocks as they are now and forgets their history. */
    public void commitBlockChanges() {
        blockHistory.clear();
        originalStates.clear();
    }

    @Override
    public ServerLevel getLevel() {
        return player.m_284548_();
    }

    @Override
    public boolean forSpecificPlayers() {
        return !targetedPlayers.isEmpty();
    }

    @Override
    public List<ServerPlayer> getTargetedPlayers() {
        return targetedPlayers;
    }

    @Override
    public void recordBlockState(int tick, BlockPos blockPos, BlockState blockState) {
        blockHistory.computeIfAbsent(blockPos, pos -> new TreeMap<>()).put(tick, blockState);
    }

    @Override
    public BlockState getBlockStateAtTick(BlockPos blockPos, int tick) {
        TreeMap<Integer, BlockState> history = blockHistory.get(blockPos);
        if (history != null && history.lowerEntry(tick) != null) return history.lowerEntry(tick).getValue();
        return originalStates.computeIfAbsent(blockPos, pos -> getLevel().m_8055_(pos));
    }

    @Override
    public Entity getEntityByRecordingId(int recordingId) {
        for (PlaybackContext context : contexts) {
            if (context.getRecordingId() == recordingId) return context.getEntity();
        }
        return null;
    }
}
