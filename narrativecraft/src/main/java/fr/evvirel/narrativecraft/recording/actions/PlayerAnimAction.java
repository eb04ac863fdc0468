/*
 * Replays a recorded PlayerAnimator pose for the playback entity. execute serializes the pose with
 * toBytes into an S2CPlayerAnimPose keyed by the entity's m_19879_ id and sends it through
 * Services.PACKET to the audience. The audience is the targeted players, or else the players of
 * the entity's ServerLevel. The pose is written and read through PlayerAnimPose, and differs
 * compares two poses with sameAs.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;
import fr.evvirel.narrativecraft.compat.playeranim.PlayerAnimPose;
import fr.evvirel.narrativecraft.network.playeranim.S2CPlayerAnimPose;
import fr.evvirel.narrativecraft.platform.Services;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Replay of recorded PlayerAnimator (emote) poses: the recorded pose is sent to every
 * playback client.
 */
public class PlayerAnimAction extends AbstractAction {

    public static final String ID = "player_anim";

    /**
     * An instance made with the tick-only constructor starts from PlayerAnimPose.inactive(), so
     * pose is not null until read replaces it.
     */
    private PlayerAnimPose pose;

    public PlayerAnimAction(int tick, PlayerAnimPose pose) {
        super(tick);
        this.pose = pose;
    }

    public PlayerAnimAction(int tick) {
        super(tick);
        this.pose = PlayerAnimPose.inactive();
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        Entity entity = context.getEntity();
        if (entity == null || pose == null) return ActionResult.OK;
        // inactive poses are sent too
        S2CPlayerAnimPose packet = new S2CPlayerAnimPose(entity.m_19879_(), pose.toBytes());
        for (ServerPlayer player : audience(entity, session)) {
            Services.PACKET.sendToPlayer(player, packet);
        }
        return ActionResult.OK;
    }

    private Collection<ServerPlayer> audience(Entity entity, IPlaybackSession session) {
        if (session.forSpecificPlayers()) {
            return session.getTargetedPlayers();
        }
        // execute has already rejected a null entity, so only its level needs checking here;
        // outside a ServerLevel no one receives the pose.
        if (entity.m_9236_() instanceof ServerLevel level) {
            return level.m_6907_();
        }
        return List.of();
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        pose.writeTo(writer);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        this.pose = PlayerAnimPose.readFrom(reader);
    }

    @Override
    public boolean differs(AbstractAction other) {
        // Returns true for any other action type, or for another PlayerAnimAction whose pose is
        // not sameAs this one; two equal poses count as no difference.
        return !(other instanceof PlayerAnimAction o) || !pose.sameAs(o.pose);
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        // the pose is replayed when scrubbing too
        return true;
    }

    @Override
    public String getId() {
        return ID;
    }
}
