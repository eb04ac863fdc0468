/*
 * Tracks live recordings per player and saves or loads finished ones as binary files under a
 * checked name. Each server tick steps every recording in the list; lookups go by player through
 * m_20148_, or by entity through running recordings only. save writes a count and then each
 * RecordingData, and load reads that count and parses as many records with the mod's action
 * registry, so the two must agree on the format.
 */
package fr.evvirel.narrativecraft.managers;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.api.managers.IRecordingManager;
import fr.evvirel.narrativecraft.recording.Recording;
import fr.evvirel.narrativecraft.recording.RecordingData;
import fr.evvirel.narrativecraft.recording.RecordingEntityData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The recordings in progress, and the saved ones in the world's story folder, one file a name.
 */
public class RecordingManager implements IRecordingManager {

    private final List<Recording> recordings = new ArrayList<>();

    public List<Recording> getList() {
        return recordings;
    }

    /** Starts recording the player, unless it is already recorded. */
    public Recording startRecording(ServerPlayer player) {
        // Returns null, not the running recording, when the player is already being recorded.
        if (isRecording(player)) return null;
        // A stopped recording of the same player is dropped before the new one is added, so
        // getRecording for that player then finds the new one.
        Recording old = getRecording(player);
        if (old != null) recordings.remove(old);
        Recording recording = new Recording(player);
        recordings.add(recording);
        recording.start();
        return recording;
    }

    public void remove(Recording recording) {
        // Stopped before it leaves the list; the server-stopping handler ends every recording
        // through this method.
        recording.stop();
        recordings.remove(recording);
    }

    /** Called each server tick. */
    public void tick() {
        // A copy is walked, so a recording's tick can change the list without breaking the loop.
        for (Recording recording : new ArrayList<>(recordings)) {
            recording.tick();
        }
    }

    @Override
    public Recording getById(UUID id) {
        for (Recording recording : recordings) {
            if (recording.getId().equals(id)) return recording;
        }
        return null;
    }

    @Override
    public boolean isRecording(ServerPlayer serverPlayer) {
        Recording recording = getRecording(serverPlayer);
        return recording != null && recording.isRecording();
    }

    @Override
    public Recording getRecording(ServerPlayer serverPlayer) {
        for (Recording recording : recordings) {
            // Matches by m_20148_ whether or not the recording is still running, unlike the entity
            // lookup.
            if (recording.getPlayer().m_20148_().equals(serverPlayer.m_20148_())) return recording;
        }
        return null;
    }

    @Override
    public Recording getRecording(Entity entity) {
        for (Recording recording : recordings) {
            // Only running recordings are searched, so an entity of a stopped recording gives
            // null.
            if (recording.isRecording() && recording.getRecordingEntityData(entity) != null) return recording;
        }
        return null;
    }

    @Override
    public RecordingEntityData getRecordingEntityData(Entity entity) {
        Recording recording = getRecording(entity);
        return recording == null ? null : recording.getRecordingEntityData(entity);
    }

    public Path getDirectory() {
        // Needs the server set on the mod at start; the path is resolved under what m_129843_
        // returns for f_78182_.
        return NarrativeCraftMod.getInstance().getServer().m_129843_(LevelResource.f_78182_)
                .resolve("narrativecraft").resolve("recordings");
    }

    /** A name is a plain file name: no path, so that it stays inside the recordings folder. */
    public boolean isValidName(String name) {
        // Example: take_01 passes; ../take and take.nc fail because dots and slashes are outside
        // the class, and an empty name fails the +.
        return name != null && name.matches("[A-Za-z0-9_\\-]+");
    }

    public boolean exists(String name) {
        // The name is checked first, so exists never resolves a path outside the folder.
        return isValidName(name) && Files.isRegularFile(getDirectory().resolve(name + ".nc"));
    }

    public void save(Recording recording, String name) throws IOException {
        if (!isValidName(name)) throw new IOException("Invalid recording name: " + name);
        Files.createDirectories(getDirectory());
        List<RecordingData> dataList = recording.toRecordingDataList();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(getDirectory().resolve(name + ".nc"))))) {
            // The count comes first so load knows how many records to read back.
            out.writeInt(dataList.size());
            for (RecordingData data : dataList) {
                data.write(out);
            }
        }
    }

    /** The saved recording of that name, or null when there is none. */
    public List<RecordingData> load(String name) throws IOException {
        // An invalid name also gives null, since exists checks it.
        if (!exists(name)) return null;
        List<RecordingData> dataList = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(getDirectory().resolve(name + ".nc"))))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                // Records are parsed with the mod's action registry, in the order save wrote them.
                dataList.add(RecordingData.read(in, NarrativeCraftMod.getInstance().getActionRegistry()));
            }
        }
        return dataList;
    }
}
