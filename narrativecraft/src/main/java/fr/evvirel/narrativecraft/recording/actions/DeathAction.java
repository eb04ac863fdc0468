/*
 * Records an entity's death with no payload beyond the tick. On playback it calls m_21153_ with 0
 * on a living entity and hands the entity plus the byte 3 to the session level's m_7605_.
 * Rewinding produces a SpawnEntityAction at the same tick.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

public class DeathAction extends AbstractAction {

    public static final String ID = "kill_entity";

    public DeathAction(int tick) {
        super(tick);
    }

    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        // The snapshot reuses this action's tick and is built from the tick alone, carrying no
        // payload.
        return List.of(new SpawnEntityAction(tick));
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
    }

    /**
     * Reads nothing, mirroring the empty write, so the two stay symmetric.
     */
    @Override
    public void read(Action.Reader reader) throws IOException {
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        if (context.getEntity() instanceof LivingEntity entity) {
            entity.m_21153_(0f);
            byte id = 3;
            session.getLevel().m_7605_(entity, id);
            return ActionResult.OK;
        }
        // Entities that are not LivingEntity instances, or a null entity, are left untouched and
        // reported as IGNORED.
        return ActionResult.IGNORED;
    }
}
