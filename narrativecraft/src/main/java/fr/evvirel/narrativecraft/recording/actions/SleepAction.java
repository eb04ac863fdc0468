/*
 * Replays an entity's sleep state: with a stored block position, execute passes it to m_21250_ on
 * a living entity, and with none it calls m_21258_. The position is written behind a presence
 * boolean. Rewinding captures the entity's current m_21257_ value, or null, as a new SleepAction,
 * which also runs on rewind.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

public class SleepAction extends AbstractAction {

    public static final String ID = "sleep";

    /**
     * Null selects the m_21258_ branch; the tick-only constructor leaves it null until read fills
     * it.
     */
    private BlockPos blockPos;

    public SleepAction(int tick, BlockPos blockPos) {
        super(tick);
        this.blockPos = blockPos;
    }

    public SleepAction(int tick) {
        super(tick);
    }

    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        // Non-living or missing entities yield an empty snapshot list.
        if (context.getEntity() instanceof LivingEntity entity) {
            BlockPos currentPos = entity.m_21257_().orElse(null);
            return List.of(new SleepAction(tick, currentPos));
        }
        return List.of();
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // Presence flag first; read depends on this order, reading a position only when the flag
        // is true.
        writer.addBoolean(blockPos != null);
        if(blockPos != null) writer.addBlockPos(blockPos);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        this.blockPos = reader.readBoolean() ? reader.readBlockPos() : null;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        if (context.getEntity() instanceof LivingEntity entity) {
            if(blockPos == null) {
                entity.m_21258_();
            } else {
                entity.m_21250_(this.blockPos);
            }
            return ActionResult.OK;
        }
        // IGNORED rather than OK when there is no living entity to apply the state to.
        return ActionResult.IGNORED;
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        return true;
    }
}
