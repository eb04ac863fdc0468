/*
 * Replays a recorded hurt event: when the playback entity is a LivingEntity it broadcasts a
 * ClientboundHurtAnimationPacket built from that entity and calls its m_269138_ hook, otherwise it
 * returns IGNORED. The serialized form is a single placeholder int that write adds and read
 * consumes, so the action stream stays aligned.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;
import fr.evvirel.narrativecraft.utils.UtilsServer;

import java.io.IOException;

import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.world.entity.LivingEntity;

public class HurtAction extends AbstractAction {

    public static final String ID = "hurt";

    public HurtAction(int tick) {
        super(tick);
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // placeholder payload, the action carries no data
        writer.addInt(0);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        // The value is thrown away, but it must still be read so that the next action starts at
        // the right position in the stream.
        reader.readInt();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        if(context.getEntity() instanceof LivingEntity entity) {
            UtilsServer.broadcastPacket(new ClientboundHurtAnimationPacket(entity));
            context.getEntity().m_269138_(entity.m_269291_().m_269264_());
            return ActionResult.OK;
        }
        return ActionResult.IGNORED;
    }
}
