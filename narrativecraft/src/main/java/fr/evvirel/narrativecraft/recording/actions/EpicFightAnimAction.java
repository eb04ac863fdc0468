/*
 * Carries one Epic Fight animation state per sample. Playback sends it as an S2CEpicFightAnim
 * built from the entity's m_19879_ value and state.toBytes(). audience chooses who receives it.
 * differs flags any state change, even against another action type. shouldExecuteOnRewind makes
 * the state reapply when seeking.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;
import fr.evvirel.narrativecraft.compat.epicfight.EpicFightAnimState;
import fr.evvirel.narrativecraft.network.epicfight.S2CEpicFightAnim;
import fr.evvirel.narrativecraft.platform.Services;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * One Epic Fight animation state sample for an entity. On playback the state is sent to the
 * viewers as a {@code S2CEpicFightAnim} packet.
 */
public class EpicFightAnimAction extends AbstractAction {

    public static final String ID = "epicfight_anim";

    /**
     * The tick-only constructor sets an inactive state. execute and isActive treat a null state as
     * nothing to send and as inactive.
     */
    private EpicFightAnimState state;

    public EpicFightAnimAction(int tick, EpicFightAnimState state) {
        super(tick);
        this.state = state;
    }

    public EpicFightAnimAction(int tick) {
        super(tick);
        // Deserialization target: inactive by default.
        this.state = EpicFightAnimState.inactive();
    }

    /**
     * False for a null state as well as for an inactive one.
     */
    public boolean isActive() {
        return state != null && state.isActive();
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        Entity entity = context.getEntity();
        // A missing entity or state still returns OK, not IGNORED; nothing is sent.
        if (entity == null || state == null) return ActionResult.OK;
        S2CEpicFightAnim packet = new S2CEpicFightAnim(entity.m_19879_(), state.toBytes());
        for (ServerPlayer viewer : audience(entity, session)) {
            Services.PACKET.sendToPlayer(viewer, packet);
        }
        return ActionResult.OK;
    }

    /**
     * Targeted players take priority. Otherwise the audience is every player of the entity's level
     * when that level is a ServerLevel, else an empty list, in which case no packet goes out.
     */
    private Collection<ServerPlayer> audience(Entity entity, IPlaybackSession session) {
        if (session.forSpecificPlayers()) return session.getTargetedPlayers();
        if (entity.m_9236_() instanceof ServerLevel serverLevel) return serverLevel.m_6907_();
        return List.of();
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // The wire format is defined by EpicFightAnimState, with readFrom as the matching reader.
        state.writeTo(writer);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        state = EpicFightAnimState.readFrom(reader);
    }

    /**
     * Unlike DestroyBlockStageAction, a different action type counts as a change here; a state is
     * compared through sameAs, not equals.
     */
    @Override
    public boolean differs(AbstractAction other) {
        // Record on any state change.
        return !(other instanceof EpicFightAnimAction o) || !state.sameAs(o.state);
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        // Reapply the state when rewinding to an arbitrary tick.
        return true;
    }

    @Override
    public String getId() {
        return ID;
    }
}
