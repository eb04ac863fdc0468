/*
 * Records an entity's Pose by enum name and sets it back on playback. Any entity type is accepted
 * without a type check. Rewinds run it too, and differs compares only the pose.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;

import net.minecraft.world.entity.Pose;

/**
 * An entity's pose (standing, crouching, swimming, sleeping...) from a tick on.
 */
public class PoseAction extends AbstractAction {

    public static final String ID = "pose";

    private Pose pose = Pose.STANDING;

    public PoseAction(int tick, Pose pose) {
        super(tick);
        this.pose = pose;
    }

    public PoseAction(int tick) {
        super(tick);
    }

    @Override
    public boolean differs(AbstractAction other) {
        return !(other instanceof PoseAction that) || pose != that.pose;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // Written by enum name, so read throws IllegalArgumentException through valueOf if the
        // name is not a Pose constant.
        writer.addString(pose.name());
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        pose = Pose.valueOf(reader.readString());
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        // Every entity takes a pose, so only a null context entity would fail here.
        context.getEntity().m_20124_(pose);
        return ActionResult.OK;
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        return true;
    }
}
