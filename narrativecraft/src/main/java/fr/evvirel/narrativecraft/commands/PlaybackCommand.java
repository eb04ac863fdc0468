/*
 * Adds play and stop branches under nc playback. play loads a named recording through the
 * recording manager and hands its data list, together with the calling player, to the playback
 * manager. stop ends every playback the manager reports as active. Both report back through the
 * command source and return 1 on success, or 0 on any refusal or error.
 */
package fr.evvirel.narrativecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.managers.PlaybackManager;
import fr.evvirel.narrativecraft.playback.Playback;
import fr.evvirel.narrativecraft.recording.RecordingData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlaybackCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The name argument is a single word, so a recording name with spaces can never be typed
        // here.
        dispatcher.register(Commands.m_82127_("nc")
                .requires(stack -> stack.m_6761_(2))
                .then(Commands.m_82127_("playback")
                        .then(Commands.m_82127_("play")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(PlaybackCommand::play)))
                        .then(Commands.m_82127_("stop").executes(PlaybackCommand::stop))));
    }

    private static int play(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().m_230896_();
        // When the source gives no player, the command returns 0 without any message.
        if (player == null) return 0;
        String name = StringArgumentType.getString(context, "name");
        List<RecordingData> recordingDataList;
        try {
            recordingDataList = NarrativeCraftMod.getInstance().getRecordingManager().load(name);
        } catch (IOException e) {
            // A read error is logged with its stack trace and also shown to the sender with the
            // exception message.
            NarrativeCraftMod.LOGGER.error("Couldn't read recording {}", name, e);
            context.getSource().m_81352_(Component.m_237113_("Couldn't read the recording '" + name + "': " + e.getMessage()));
            return 0;
        }
        // The manager signals an unknown name with null, which is kept apart from an IOException
        // for a file it could not read.
        if (recordingDataList == null) {
            context.getSource().m_81352_(Component.m_237113_("There is no recording named '" + name + "'."));
            return 0;
        }
        Playback playback = NarrativeCraftMod.getInstance().getPlaybackManager().play(recordingDataList, player);
        // The reported length comes from the Playback the manager returns, counted in ticks.
        context.getSource().m_288197_(() -> Component.m_237113_("Playing '" + name + "' (" + playback.getTotalTick() + " ticks)."), false);
        return 1;
    }

    private static int stop(CommandContext<CommandSourceStack> context) {
        PlaybackManager playbackManager = NarrativeCraftMod.getInstance().getPlaybackManager();
        // Looping over a copy keeps the loop independent of whatever stop does to the manager's
        // own collection, and the copy's size is the count reported afterwards.
        List<Playback> playbacks = new ArrayList<>(playbackManager.getActivePlaybacks());
        if (playbacks.isEmpty()) {
            context.getSource().m_81352_(Component.m_237113_("No playback is running."));
            return 0;
        }
        for (Playback playback : playbacks) {
            playbackManager.stop(playback);
        }
        // With two active playbacks the sender reads "Stopped 2 playback(s)."
        context.getSource().m_288197_(() -> Component.m_237113_("Stopped " + playbacks.size() + " playback(s)."), false);
        return 1;
    }
}
