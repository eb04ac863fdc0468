package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for Minecraft's Block: the members the mod calls, in their plainest working form. */
public class Block {
    private static final List<BlockState> STATES = new ArrayList<>();
    private final BlockState defaultState;

    public Block() {
        this.defaultState = new BlockState(this);
        // Each block adds just one state, unlike Minecraft, where block properties can give many.
        STATES.add(defaultState);
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** getId(BlockState) */
    public static int m_49956_(BlockState state) {
        return state == null ? 0 : Math.max(0, STATES.indexOf(state));
    }

    /** stateById */
    public static BlockState m_49803_(int id) {
        Blocks.f_50016_.hashCode();
        return id >= 0 && id < STATES.size() ? STATES.get(id) : Blocks.f_50016_.m_49966_();
    }
}
