/*
 * Packs three of an entity's shared flags into one byte for recording and unpacks them onto the
 * entity on playback. flagsOf samples a live entity, and differs compares whole bytes. execute
 * sets each flag from its own bit, so all three are applied together even if only one changed.
 * Rewinds run it too.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;

import net.minecraft.world.entity.Entity;

/**
 * An entity's shared flags from a tick on, as one byte: crouching (2), sprinting (8) and
 * invisible (32), the bits Minecraft gives them.
 */
public class EntityByteAction extends AbstractAction {

    public static final String ID = "entity_byte";

    private static final int CROUCHING = 1 << 1;
    private static final int SPRINTING = 1 << 3;
    private static final int INVISIBLE = 1 << 5;

    private byte flags;

    public EntityByteAction(int tick, byte flags) {
        super(tick);
        this.flags = flags;
    }

    public EntityByteAction(int tick) {
        super(tick);
    }

    /**
     * Each of the three checks on the entity sets one bit; e.g. crouching and invisible but not
     * sprinting gives 2 | 32 = 34. The largest sum, 42, fits in a byte.
     */
    public static byte flagsOf(Entity entity) {
        int flags = 0;
        if (entity.m_6144_()) flags |= CROUCHING;
        if (entity.m_20142_()) flags |= SPRINTING;
        if (entity.m_20145_()) flags |= INVISIBLE;
        return (byte) flags;
    }

    @Override
    public boolean differs(AbstractAction other) {
        // One byte comparison covers all three flags.
        return !(other instanceof EntityByteAction that) || flags != that.flags;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        writer.addByte(flags);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        flags = reader.readByte();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        // There is no type or null check, so the context must hold an entity.
        Entity entity = context.getEntity();
        // Each setter gets true or false from its bit, so a flag missing from the byte is cleared,
        // not left as it was.
        entity.m_20260_((flags & CROUCHING) != 0);
        entity.m_6858_((flags & SPRINTING) != 0);
        entity.m_6842_((flags & INVISIBLE) != 0);
        return ActionResult.OK;
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        return true;
    }
}
