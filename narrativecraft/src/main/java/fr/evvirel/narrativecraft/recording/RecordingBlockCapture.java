/*
 * Passes each world block change to every recording that is currently recording. It also keeps a
 * nesting counter for playback execution, which callers raise and lower and read through
 * isPlaybackExecuting; dispatch itself never checks it.
 */
package fr.evvirel.narrativecraft.recording;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.managers.RecordingManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class RecordingBlockCapture {

    private RecordingBlockCapture() {
    }

    /**
     * The counter is a nesting depth, so push, push, pop leaves 1 and playback still counts as
     * executing. An unmatched pop leaves it at zero.
     */
    private static int playbackSuppression;

    public static void pushPlaybackExecution() {
        playbackSuppression++;
    }

    public static void popPlaybackExecution() {
        if (playbackSuppression > 0) playbackSuppression--;
    }

    public static boolean isPlaybackExecuting() {
        return playbackSuppression > 0;
    }

    /**
     * Hands both the old and new state at pos to captureWorldBlockChange, but only for recordings
     * whose isRecording is true.
     */
    public static void dispatch(ServerLevel level, BlockPos pos, BlockState oldState, BlockState newState) {
        RecordingManager manager = NarrativeCraftMod.getInstance().getRecordingManager();
        List<Recording> recordings = manager.getList();
        for (int i = 0; i < recordings.size(); i++) {
            Recording recording = recordings.get(i);
            if (recording.isRecording()) {
                recording.captureWorldBlockChange(level, pos, oldState, newState);
            }
        }
    }
}
