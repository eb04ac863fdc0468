/*
 * Each branch works on state held by the mod instance. reload stores the compiled JSON there, and
 * play refuses to start until it is set. play and stop go through the caller's player session and
 * the single party from the party manager. The party branch goes straight to PartyOrchestrator,
 * and its boolean becomes 1 or 0. stop checks in a fixed order, so a player with their own story
 * running stops that story rather than the party's.
 */
package fr.evvirel.narrativecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.narrative.party.NarrativeParty;
import fr.evvirel.narrativecraft.narrative.party.PartyOrchestrator;
import fr.evvirel.narrativecraft.narrative.story.InkCompiler;
import fr.evvirel.narrativecraft.narrative.story.StoryHandler;
import fr.evvirel.narrativecraft.server.settings.NarrativeServerSettings;
import fr.evvirel.narrativecraft.session.PlayerSession;

import java.io.File;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /nc story reload} compiles the story's ink with the ink compiler command of the server settings;
 * {@code /nc story play} plays it for the player from their session's scene; {@code /nc story party} opens the co-op
 * party's lobby to everyone online, with the player as its leader; {@code /nc story stop} ends the player's story, else
 * the open lobby or the party's story.
 */
public class StoryCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("nc")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("story")
                        .then(Commands.m_82127_("reload").executes(StoryCommand::reload))
                        .then(Commands.m_82127_("play").executes(StoryCommand::play))
                        .then(Commands.m_82127_("party").executes(context -> PartyOrchestrator.openLobby(context.getSource().m_81375_()) ? 1 : 0))
                        .then(Commands.m_82127_("stop").executes(StoryCommand::stop))));
    }

    private static int reload(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // A null result and a path that does not exist both end the reload with the same message.
        File mainInk = InkFileGenerator.resolveInkFile("main.ink");
        if (mainInk == null || !mainInk.exists()) {
            source.m_81352_(Component.m_237113_("main.ink not found."));
            return 0;
        }
        InkCompiler.Result result;
        try {
            // The compiler runs with the command string from the server settings. Any exception is
            // caught, not only I/O ones; it is logged, and the message shown includes the command
            // text, so a wrong setting can be seen.
            result = InkCompiler.compile(NarrativeServerSettings.inkCompilerCommand, mainInk);
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.error("Failed to run the ink compiler", e);
            source.m_81352_(Component.m_237113_("Failed to run the ink compiler '" + NarrativeServerSettings.inkCompilerCommand + "': " + e.getMessage()));
            return 0;
        }
        // A failed compile sends a header line and then each error as its own message, and keeps
        // the JSON stored before.
        if (!result.success()) {
            source.m_81352_(Component.m_237113_("The story does not compile:"));
            for (String error : result.errors()) {
                source.m_81352_(Component.m_237113_(error));
            }
            return 0;
        }
        // Only a successful compile replaces the stored JSON that play checks for.
        NarrativeCraftMod.getInstance().setCompiledStoryJson(result.json());
        source.m_288197_(() -> Component.m_237113_("Story compiled.").m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int play(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().m_230896_();
        PlayerSession session = NarrativeCraftMod.getInstance().getPlayerSessionManager().getByPlayer(player);
        // When the caller has no session, the command ends with 0 and no message.
        if (session == null) return 0;
        if (NarrativeCraftMod.getInstance().getCompiledStoryJson() == null) {
            context.getSource().m_81352_(Component.m_237113_("The story isn't compiled yet — run /nc story reload."));
            return 0;
        }
        // A session that holds a handler counts as a running story; play never replaces it.
        if (session.getStoryHandler() != null) {
            context.getSource().m_81352_(Component.m_237113_("A story is already playing. Stop it first with /nc story stop."));
            return 0;
        }
        try {
            new StoryHandler(session).start();
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.error("Failed to start the story", e);
            // The handler is cleared on failure because it may already be attached to the session
            // when start throws; otherwise the next play would be refused as already playing.
            session.setStoryHandler(null);
            context.getSource().m_81352_(Component.m_237113_("Failed to start the story: " + e.getMessage()));
            return 0;
        }
        return 1;
    }

    private static int stop(CommandContext<CommandSourceStack> context) {
        // The session is looked up for whatever the source gives and may be null, in which case
        // only the party branches can apply.
        PlayerSession session = NarrativeCraftMod.getInstance().getPlayerSessionManager().getByPlayer(context.getSource().m_230896_());
        NarrativeParty party = NarrativeCraftMod.getInstance().getPartyManager().getParty();
        // Only the first case that matches is stopped: the player's own story, then an open lobby,
        // then a playing party story.
        if (session != null && session.getStoryHandler() != null) {
            session.getStoryHandler().stop();
        } else if (party.isLobbyOpen()) {
            PartyOrchestrator.cancelLobby();
        } else if (party.isPlaying() && party.getStoryHandler() != null) {
            party.getStoryHandler().stop();
        } else {
            context.getSource().m_81352_(Component.m_237113_("No story is playing."));
            return 0;
        }
        return 1;
    }
}
