/*
 * Registers "/nc dialog clear" behind a level-2 check, which removes every FakePlayer from the
 * caller's level. It refuses while the caller's session runs a story, and otherwise stops and
 * detaches any editor first. Each fake is discarded and its player-info entry removed on the
 * caller's client, then the count is reported.
 */
package fr.evvirel.narrativecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.session.PlayerSession;
import fr.evvirel.narrativecraft.utils.FakePlayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class DialogCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("nc")
                .requires(stack -> stack.m_6761_(2))
                .then(Commands.m_82127_("dialog")
                        .then(Commands.m_82127_("clear")
                                .executes(DialogCommand::clearPreviews))));
    }

    private static int clearPreviews(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().m_230896_();
        // Without a player behind the source, the command returns 0 and does nothing.
        if (player == null) return 0;

        PlayerSession session = NarrativeCraftMod.getInstance().getPlayerSessionManager().getByPlayer(player);
        if (session != null && session.getStoryHandler() != null) {
            context.getSource().m_81352_(Component.m_237113_("Stop the story before clearing dialog previews."));
            return 0;
        }
        if (session != null && session.getEditor() != null) {
            session.getEditor().stop();
            session.setEditor(null);
        }

        ServerLevel level = player.m_284548_();
        // Fakes are gathered first, so the level's player list is not changed while it is being
        // iterated.
        List<ServerPlayer> fakePlayers = new ArrayList<>();
        for (ServerPlayer levelPlayer : level.m_6907_()) {
            if (levelPlayer instanceof FakePlayer) {
                fakePlayers.add(levelPlayer);
            }
        }
        for (ServerPlayer fake : fakePlayers) {
            fake.m_142687_(Entity.RemovalReason.DISCARDED);
            // The removal packet goes only to the calling player; other clients are not sent it
            // here.
            player.f_8906_.m_9829_(new ClientboundPlayerInfoRemovePacket(List.of(fake.m_20148_())));
        }
        // With no fakes present, this reports "Removed 0" and still returns 1.
        int removed = fakePlayers.size();
        context.getSource().m_288197_(() ->
                Component.m_237113_("Removed " + removed + " dialog preview NPC(s).")
                        .m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }
}
