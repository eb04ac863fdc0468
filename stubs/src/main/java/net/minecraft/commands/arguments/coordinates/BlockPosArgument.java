package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/* Stand-in for Minecraft's BlockPosArgument: the members the mod calls, in their plainest working form. */
public class BlockPosArgument {
    /** getBlockPos: the block that the coordinates of the argument point into. */
    public static BlockPos m_264582_(CommandContext<CommandSourceStack> context, String name) {
        return BlockPos.m_274446_(Vec3Argument.m_120844_(context, name));
    }
}
