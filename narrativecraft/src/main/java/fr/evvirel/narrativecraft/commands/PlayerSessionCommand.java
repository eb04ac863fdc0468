/*
 * Finds a chapter by its index and a scene by name inside that chapter. It applies both to the
 * caller's server-side session, then sends the same chapter and scene ids to that player's client
 * in an S2CPlayerSession packet. The session changes before the packet goes out, and neither
 * happens when either lookup fails.
 */
package fr.evvirel.narrativecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.S2CPlayerSession;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.session.PlayerSession;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** {@code /nc session set <chapter> <scene>}: the chapter (by number) and scene the player's story plays from. */
public class PlayerSessionCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The chapter is an integer of at least 1. The scene takes the rest of the input, so scene
        // names can contain spaces.
        dispatcher.register(Commands.m_82127_("nc")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("session")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("chapter", IntegerArgumentType.integer(1))
                                        .then(Commands.m_82129_("scene", StringArgumentType.greedyString())
                                                .executes(PlayerSessionCommand::set))))));
    }

    private static int set(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().m_230896_();
        // The player goes to the lookup without a null check; a null session ends the command with
        // 0 and no message.
        PlayerSession session = NarrativeCraftMod.getInstance().getPlayerSessionManager().getByPlayer(player);
        if (session == null) return 0;
        int index = IntegerArgumentType.getInteger(context, "chapter");
        // Trimming drops the leading and trailing spaces of the greedy argument, so "nc session
        // set 2  Intro " looks up "Intro".
        String sceneName = StringArgumentType.getString(context, "scene").trim();
        Chapter chapter = null;
        // The loop does not stop at the first match, so when two chapters share an index, the last
        // one in the list wins.
        for (Chapter candidate : NarrativeCraftMod.getInstance().getChapterManager().getList()) {
            if (candidate.getIndex() == index) chapter = candidate;
        }
        if (chapter == null) {
            context.getSource().m_81352_(Component.m_237113_("There is no chapter " + index + "."));
            return 0;
        }
        // The scene is looked up by name within the chosen chapter only; the same name in another
        // chapter is not found.
        Scene scene = chapter.getSceneManager().getByName(sceneName);
        if (scene == null) {
            context.getSource().m_81352_(Component.m_237113_("Chapter " + index + " has no scene '" + sceneName + "'."));
            return 0;
        }
        session.apply(chapter, scene);
        Services.PACKET.sendToPlayer(player, new S2CPlayerSession(chapter.getId(), scene.getId()));
        // The confirmation shows the scene's stored name, not the text that was typed.
        context.getSource().m_288197_(() -> Component.m_237113_("Session set to chapter " + index + ", scene " + scene.getName() + ".")
                .m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }
}
