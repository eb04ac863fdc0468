package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

/* Stand-in for Minecraft's ClientboundBlockUpdatePacket: the members the mod calls, in their plainest working form. */
public class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockState blockState;

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState) {
        this.pos = pos;
        this.blockState = blockState;
    }

    /** getPos */
    public BlockPos m_131749_() {
        return pos;
    }

    /** getBlockState */
    public BlockState m_131747_() {
        return blockState;
    }
}
