package fr.evvirel.narrativecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.evvirel.narrativecraft.network.dialog.S2CDialogTest;
import fr.evvirel.narrativecraft.platform.Services;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /nc test dialog <mode> <text>} – development only: sends the player's client a dialog test with the
 * player as the speaking entity.
 */
public class TestCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("nc")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("test")
                        .then(Commands.m_82127_("dialog")
                                .then(Commands.m_82129_("mode", StringArgumentType.word())
                                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                                .executes(TestCommand::dialog))))));
    }

    private static int dialog(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) return 0;
        Services.PACKET.sendToPlayer(player, new S2CDialogTest(StringArgumentType.getString(ctx, "mode"),
                StringArgumentType.getString(ctx, "text"), player.m_19879_()));
        return 1;
    }
}
