package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/* Stand-in for Minecraft's TeleportCommand: the vanilla command the stand-in host needs, in its plainest working form. */
/** {@code /tp <x> <y> <z>} (operators): moves the one who runs it there, a player on the server and on its client. */
public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("tp").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("location", Vec3Argument.m_120841_()).executes(context -> {
                    Entity entity = context.getSource().m_81374_();
                    Vec3 to = Vec3Argument.m_120844_(context, "location");
                    if (entity instanceof ServerPlayer player) {
                        player.f_8906_.m_9774_(to.f_82479_, to.f_82480_, to.f_82481_, player.m_146908_(), player.m_146909_());
                    } else {
                        entity.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
                    }
                    context.getSource().m_288197_(() -> Component.m_237113_("Teleported " + entity.m_7755_().getString()
                            + " to " + to.f_82479_ + ", " + to.f_82480_ + ", " + to.f_82481_), true);
                    return 1;
                })));
    }
}
