package fr.evvirel.narrativecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.evvirel.narrativecraft.network.dialog.S2CDialogTest;
import fr.evvirel.narrativecraft.platform.Services;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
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

    /** The mode is a cutscene dialog's: {@code 2d} (a box) or {@code 3d} (over the entity). */
    private static int dialog(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) return 0;
        String mode = StringArgumentType.getString(ctx, "mode");
        if (!mode.equals("2d") && !mode.equals("3d")) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown dialog mode '" + mode + "': use 2d or 3d."));
            return 0;
        }
        Services.PACKET.sendToPlayer(player, new S2CDialogTest(mode,
                StringArgumentType.getString(ctx, "text"), player.m_19879_()));
        return 1;
    }
}
