package fr.evvirel.narrativecraft.managers;

import fr.evvirel.narrativecraft.playback.Playback;
import fr.evvirel.narrativecraft.recording.RecordingData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * The playbacks started outside cutscenes, moved on one tick each server tick until their actions
 * run out.
 */
public class PlaybackManager {

    private final List<Playback> activePlaybacks = new ArrayList<>();

    public List<Playback> getActivePlaybacks() {
        return activePlaybacks;
    }

    public Playback play(List<RecordingData> recordingDataList, ServerPlayer player) {
        Playback playback = new Playback(recordingDataList, player);
        activePlaybacks.add(playback);
        playback.start();
        return playback;
    }

    public void stop(Playback playback) {
        playback.stopAndKill(false);
        activePlaybacks.remove(playback);
    }

    /** Called each server tick; a finished playback takes its entities away. */
    public void tick() {
        for (Playback playback : new ArrayList<>(activePlaybacks)) {
            playback.tick();
            if (playback.isFinished()) stop(playback);
        }
    }
}
