/*
 * Drives each player's recording through three steps under nc record. start asks the recording
 * manager for a new recording; stop halts it but leaves it held by the manager; save writes it
 * under a name and only then releases it. save stops the recording itself, so calling stop first
 * is optional. Each step needs a player source and returns 0 with no message without one.
 */
package fr.evvirel.narrativecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.managers.RecordingManager;
import fr.evvirel.narrativecraft.recording.Recording;

import java.io.IOException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class RecordCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The save name is a single word; which characters it may use is checked by the manager
        // when the command runs, not by the argument type.
        dispatcher.register(Commands.m_82127_("nc")
                .requires(stack -> stack.m_6761_(2))
                .then(Commands.m_82127_("record")
                        .then(Commands.m_82127_("start").executes(RecordCommand::start))
                        .then(Commands.m_82127_("stop").executes(RecordCommand::stop))
                        .then(Commands.m_82127_("save")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(RecordCommand::save)))));
    }

    private static int start(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().m_230896_();
        if (player == null) return 0;
        // A null from startRecording is read as the player already being recorded, and nothing new
        // is started.
        if (NarrativeCraftMod.getInstance().getRecordingManager().startRecording(player) == null) {
            context.getSource().m_81352_(Component.m_237113_("You are already being recorded."));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237113_("Recording started."), false);
        return 1;
    }

    private static int stop(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().m_230896_();
        if (player == null) return 0;
        Recording recording = NarrativeCraftMod.getInstance().getRecordingManager().getRecording(player);
        // A recording that exists but is already stopped counts as not running, so a second stop
        // in a row is refused while the data can still be saved.
        if (recording == null || !recording.isRecording()) {
            context.getSource().m_81352_(Component.m_237113_("No recording is running."));
            return 0;
        }
        recording.stop();
        // getTick is read after stop, so it gives the length the recording ended with.
        context.getSource().m_288197_(() -> Component.m_237113_("Recording stopped after " + recording.getTick()
                + " ticks. Save it with /nc record save <name>."), false);
        return 1;
    }

    private static int save(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().m_230896_();
        if (player == null) return 0;
        String name = StringArgumentType.getString(context, "name");
        RecordingManager recordingManager = NarrativeCraftMod.getInstance().getRecordingManager();
        // The name is checked before the recording is touched, so a bad name leaves a running
        // recording running.
        if (!recordingManager.isValidName(name)) {
            context.getSource().m_81352_(Component.m_237113_("A recording name takes letters, digits, '_' and '-' only."));
            return 0;
        }
        Recording recording = recordingManager.getRecording(player);
        if (recording == null) {
            context.getSource().m_81352_(Component.m_237113_("There is no recording to save."));
            return 0;
        }
        // Stopping before the write fixes the data that gets saved; stop is also called on a
        // recording that was already stopped.
        recording.stop();
        try {
            recordingManager.save(recording, name);
        } catch (IOException e) {
            NarrativeCraftMod.LOGGER.error("Couldn't save recording {}", name, e);
            context.getSource().m_81352_(Component.m_237113_("Couldn't save the recording: " + e.getMessage()));
            return 0;
        }
        // Removal comes only after a successful write, so the manager lets go of a recording only
        // once it is on disk.
        recordingManager.remove(recording);
        context.getSource().m_288197_(() -> Component.m_237113_("Recording saved as '" + name + "'."), false);
        return 1;
    }
}
