package fr.evvirel.narrativecraft.api.playback;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A running playback as its actions see it: its level, its audience and the block states it set.
 */
public interface IPlaybackSession {

    ServerLevel getLevel();

    /**
     * True when only the targeted players see the playback: block changes then go out as packets
     * and the level is left as it is.
     */
    boolean forSpecificPlayers();

    List<ServerPlayer> getTargetedPlayers();

    void recordBlockState(int tick, BlockPos blockPos, BlockState blockState);

    /**
     * The state the playback had set at blockPos before the given tick, else the level's own.
     */
    BlockState getBlockStateAtTick(BlockPos blockPos, int tick);

    Entity getEntityByRecordingId(int recordingId);
}
