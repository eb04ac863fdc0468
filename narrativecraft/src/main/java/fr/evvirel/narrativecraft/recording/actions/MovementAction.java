/*
 * Stores a position as three doubles and three rotation floats, and on playback moves the context
 * entity there. Every entity gets the position and the first two rotations, but only living
 * entities get the third. differs compares all six values exactly, so a sample is kept whenever
 * any of them moved. Rewinds run it too.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Where an entity stood and looked at a tick. Sampled every tick, kept when it changed.
 */
public class MovementAction extends AbstractAction {

    public static final String ID = "movement";

    /**
     * Zero until the full constructor or read sets them.
     */
    private double x, y, z;
    private float yRot, xRot, yHeadRot;

    public MovementAction(int tick, Vec3 position, float yRot, float xRot, float yHeadRot) {
        super(tick);
        this.x = position.f_82479_;
        this.y = position.f_82480_;
        this.z = position.f_82481_;
        this.yRot = yRot;
        this.xRot = xRot;
        this.yHeadRot = yHeadRot;
    }

    public MovementAction(int tick) {
        super(tick);
    }

    public Vec3 getPosition() {
        // Built fresh from the three fields on each call.
        return new Vec3(x, y, z);
    }

    @Override
    public boolean differs(AbstractAction other) {
        // Exact comparison, so the smallest shift counts; e.g. x going from 10.0 to 10.000001
        // makes a new sample.
        return !(other instanceof MovementAction that) || x != that.x || y != that.y || z != that.z
                || yRot != that.yRot || xRot != that.xRot || yHeadRot != that.yHeadRot;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // Three doubles then three floats, read back in the same order; swapping two values of the
        // same type would load wrong numbers without any error.
        writer.addDouble(x);
        writer.addDouble(y);
        writer.addDouble(z);
        writer.addFloat(yRot);
        writer.addFloat(xRot);
        writer.addFloat(yHeadRot);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        x = reader.readDouble();
        y = reader.readDouble();
        z = reader.readDouble();
        yRot = reader.readFloat();
        xRot = reader.readFloat();
        yHeadRot = reader.readFloat();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        Entity entity = context.getEntity();
        // The first two rotations travel with the position for any entity type.
        entity.m_7678_(x, y, z, yRot, xRot);
        // Other entities keep the third angle in the recording but never get it on playback.
        if (entity instanceof LivingEntity living) living.m_5616_(yHeadRot);
        return ActionResult.OK;
    }

    /** A rewind puts the entity where it stood at the target tick. */
    @Override
    public boolean shouldExecuteOnRewind() {
        return true;
    }
}
