/*
 * Shared base for actions that carry a block position and a block state, with getters, a change
 * check and the serialization of both, while subclasses supply the id and playback.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;

import java.io.IOException;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block state set at a position; the state is stored by its id.
 */
public abstract class DataBlockAction extends AbstractAction {

    protected BlockPos blockPos;
    /**
     * Both fields stay null in an action built from a tick alone until read fills them.
     */
    protected BlockState blockState;

    public DataBlockAction(int tick, BlockPos blockPos, BlockState blockState) {
        super(tick);
        this.blockPos = blockPos;
        this.blockState = blockState;
    }

    public DataBlockAction(int tick) {
        super(tick);
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    @Override
    public boolean differs(AbstractAction other) {
        // States are compared by identity, and a different action type or position always counts
        // as a change.
        return !(other instanceof DataBlockAction that) || !blockPos.equals(that.blockPos) || blockState != that.blockState;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        writer.addBlockPos(blockPos);
        // The state travels as the int id Block gives it and comes back through Block, so that id
        // must map to the same state where the recording is loaded.
        writer.addInt(Block.m_49956_(blockState));
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        blockPos = reader.readBlockPos();
        blockState = Block.m_49803_(reader.readInt());
    }
}
