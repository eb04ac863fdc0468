/*
 * Each test starts a fresh minimal server whose world folder is a temporary directory. An
 * overworld level is set and the mod's action registry is filled, so saved recordings can be
 * rebuilt by id. A player spawns at (0, 64, 0). The test records three one-block steps along x and
 * a pickup of an apple entity, then ticks twice more. The recording is saved, dropped from the
 * manager and loaded back from the file. Playback is then checked: the puppet's positions, the
 * replayed pickup, rewind and seek, and the end after the recording's full length. In between, a
 * pickup attempt during playback is shown to be cancelled and not tracked.
 */
package fr.evvirel.narrativecraft.recording;

import com.mojang.authlib.GameProfile;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.events.server.OnItemPickupEventForge;
import fr.evvirel.narrativecraft.managers.PlaybackManager;
import fr.evvirel.narrativecraft.managers.RecordingManager;
import fr.evvirel.narrativecraft.playback.Playback;
import fr.evvirel.narrativecraft.recording.actions.ActionRegister;
import fr.evvirel.narrativecraft.recording.actions.ItemPickupAction;
import fr.evvirel.narrativecraft.utils.FakePlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A player is recorded through the recording manager, saved under a name, loaded back and played
 * through the playback manager, tick by tick as the server would, for the recording's whole length.
 */
class RecordAndPlaybackTest {

    /**
     * The mod is a shared singleton; the server, level and action registration are set again
     * before each test.
     */
    private final NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void startServer(@TempDir Path worldFolder) {
        MinecraftServer server = new MinecraftServer() {
        };
        // Recordings saved and loaded by name go under this temporary world folder.
        server.setWorldPath(worldFolder);
        level = new ServerLevel(server);
        server.setOverworld(level);
        mod.setServer(server);
        ActionRegister.register(mod.getActionRegistry());
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Alex"));
        // Starting at x = 0 makes each recorded tick n put the player at (n, 64, 0), which the
        // playback loop later checks.
        player.m_6034_(0, 64, 0);
        level.m_7967_(player);
    }

    @Test
    void recordedMovesAndPickupPlayBackFromTheSavedFile() throws Exception {
        ItemEntity apple = new ItemEntity(level, 3, 64, 0, new ItemStack(Items.f_42410_, 2));
        level.m_7967_(apple);
        RecordingManager recordings = mod.getRecordingManager();
        Recording recording = recordings.startRecording(player);
        // Each of the three recording ticks follows a one-block move along x.
        for (int tick = 1; tick <= 3; tick++) {
            player.m_6034_(tick, 64, 0);
            recordings.tick();
        }
        RecordingEntityData data = recordings.getRecordingEntityData(player);
        // markEntityAsTracked gives the apple its id in this recording. The pickup is stamped with
        // the current recording tick and a count of 2.
        data.addAction(new ItemPickupAction(data.getRecordingTick(), data.getRecording().markEntityAsTracked(apple), 2));
        // The apple is removed as a real pickup would remove it, after it has been tracked.
        apple.m_146870_();
        recordings.tick();
        // Two still ticks end the recording: its length counts them.
        recordings.tick();
        recordings.tick();
        // The recording is stopped before being saved.
        recording.stop();
        recordings.save(recording, "walk");
        // The recording is removed from the manager, so the file alone must supply what is played
        // back.
        recordings.remove(recording);

        List<RecordingData> loaded = recordings.load("walk");
        assertEquals(2, loaded.size(), "the player and the item it picked up");
        PlaybackManager playbacks = mod.getPlaybackManager();
        // The loaded recording is played back for this player, and the recorded player comes back
        // as a FakePlayer puppet.
        Playback playback = playbacks.play(loaded, player);
        assertInstanceOf(FakePlayer.class, playback.getMasterEntity());
        // The apple is looked up under recording id 1 and comes back holding the recorded count of
        // 2.
        Entity item = playback.getEntityByRecordingId(1);
        assertEquals(2, ((ItemEntity) item).m_32055_().m_41613_());
        // A recorded player can't take the playback's item, and the pickup that didn't happen isn't recorded.
        recordings.startRecording(player);
        EntityItemPickupEvent touch = new EntityItemPickupEvent(player, (ItemEntity) item);
        OnItemPickupEventForge.itemPickup(touch);
        assertTrue(touch.isCanceled());
        assertFalse(recordings.getRecordingEntityData(item).isTracked());
        // The test recording is removed before the playback ticks.
        recordings.remove(recordings.getRecording(player));
        // Each playback tick moves the puppet to the position recorded at that tick.
        for (int tick = 1; tick <= 3; tick++) {
            playbacks.tick();
            assertEquals(new Vec3(tick, 64, 0), playback.getMasterEntity().m_20182_());
        }
        // After the three ticks the replayed pickup has removed the item.
        assertTrue(item.m_213877_(), "the replayed pickup took the item");
        playback.rewindTo(1);
        assertEquals(new Vec3(1, 64, 0), playback.getMasterEntity().m_20182_(), "a rewind puts the puppet back");
        // The puppet is taken after the seek to tick 3, so its removal can be checked once the
        // playback ends.
        playback.moveTo(3);
        Entity puppet = playback.getMasterEntity();
        playbacks.tick();
        playbacks.tick();
        assertTrue(playbacks.getActivePlaybacks().contains(playback), "the still ticks after the last action play too");
        // From tick 3, two ticks keep the playback active and the third ends it, matching the two
        // still ticks counted in the recording's length.
        playbacks.tick();
        assertFalse(playbacks.getActivePlaybacks().contains(playback), "ended with the recording's length");
        assertTrue(puppet.m_213877_());
    }
}
