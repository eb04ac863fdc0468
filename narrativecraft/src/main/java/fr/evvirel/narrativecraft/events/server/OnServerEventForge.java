/*
 * Forge server events drive the mod's state through three static handlers. Starting stores the
 * server on the mod instance before settings and entries load, then tries to compile main.ink.
 * Ticks are handled only at the END phase. Stopping ends sessions, playbacks and recordings, then
 * clears the compiled story and the server reference.
 */
package fr.evvirel.narrativecraft.events.server;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryInit;
import fr.evvirel.narrativecraft.narrative.story.InkCompiler;
import fr.evvirel.narrativecraft.playback.Playback;
import fr.evvirel.narrativecraft.recording.Recording;
import fr.evvirel.narrativecraft.server.settings.NarrativeServerSettings;
import fr.evvirel.narrativecraft.session.PlayerSession;

import java.io.File;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The server's life: at start the settings, the story's data and the compiled story load; each tick runs the
 * recordings, playbacks and sessions (their stories, no-pass zones and open editors); at stop the sessions leave as
 * their players would, and what ran is dropped.
 */
@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OnServerEventForge {

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        // Set first, so that code reading the server through the mod instance, such as the
        // recordings folder path, finds it.
        NarrativeCraftMod.getInstance().setServer(server);
        NarrativeServerSettings.load(FMLPaths.CONFIGDIR.get());
        NarrativeEntryInit.init(server);
        File mainInk = InkFileGenerator.resolveInkFile("main.ink");
        // A missing main.ink, or a name the ink folder rejects, leaves no compiled story; the
        // server still starts.
        if (mainInk == null || !mainInk.exists()) return;
        try {
            InkCompiler.Result result = InkCompiler.compile(NarrativeServerSettings.inkCompilerCommand, mainInk);
            if (result.success()) {
                NarrativeCraftMod.getInstance().setCompiledStoryJson(result.json());
            } else {
                // On compile errors nothing is stored, and the errors are joined one per line into
                // the log.
                NarrativeCraftMod.LOGGER.error("The story does not compile: {}", String.join("\n", result.errors()));
            }
        } catch (Exception e) {
            // Any failure to run the compiler is logged with the configured command instead of
            // stopping the server start.
            NarrativeCraftMod.LOGGER.error("Failed to run the ink compiler '{}': {}", NarrativeServerSettings.inkCompilerCommand, e.getMessage());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Tick events fire at START and END; handling only END keeps each manager to one step per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
        mod.getRecordingManager().tick();
        mod.getPlaybackManager().tick();
        mod.getPlayerSessionManager().tick();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
        // Copies are walked because leaving, stopping and removing take entries out of the lists
        // being iterated.
        for (PlayerSession session : List.copyOf(mod.getPlayerSessionManager().getList())) {
            OnPlayerLeaveEvent.onPlayerLeave(session.getPlayer());
        }
        for (Playback playback : List.copyOf(mod.getPlaybackManager().getActivePlaybacks())) {
            mod.getPlaybackManager().stop(playback);
        }
        VehicleBridge.reset();
        for (Recording recording : List.copyOf(mod.getRecordingManager().getList())) {
            mod.getRecordingManager().remove(recording);
        }
        // Cleared last, so nothing started afterwards reads the previous story or server.
        mod.setCompiledStoryJson(null);
        mod.setServer(null);
    }
}
