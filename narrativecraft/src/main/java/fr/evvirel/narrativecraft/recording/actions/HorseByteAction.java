/*
 * Packs three horse flags into one byte for recording and sets them back on playback. flagsOf
 * samples a live horse, and differs compares whole bytes, so a change in any flag makes a new
 * action. On playback, execute writes all three flags at once. Rewinds run it too.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;

import net.minecraft.world.entity.animal.horse.AbstractHorse;

/**
 * A horse's flags from a tick on, as one byte: tamed (2), eating (16) and standing (32), the bits
 * Minecraft gives them.
 */
public class HorseByteAction extends AbstractAction {

    public static final String ID = "horse_byte";

    private static final int TAMED = 2;
    private static final int EATING = 16;
    private static final int STANDING = 32;

    private byte flags;

    public HorseByteAction(int tick, byte flags) {
        super(tick);
        this.flags = flags;
    }

    public HorseByteAction(int tick) {
        super(tick);
    }

    /**
     * Each of the three checks on the horse sets one bit; e.g. tamed and standing but not eating
     * gives 2 | 32 = 34. The largest sum, 50, fits in a byte.
     */
    public static byte flagsOf(AbstractHorse horse) {
        int flags = 0;
        if (horse.m_30614_()) flags |= TAMED;
        if (horse.m_30616_()) flags |= EATING;
        if (horse.m_30622_()) flags |= STANDING;
        return (byte) flags;
    }

    @Override
    public boolean differs(AbstractAction other) {
        // One byte comparison covers all three flags.
        return !(other instanceof HorseByteAction that) || flags != that.flags;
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
        // Non-horses get IGNORED.
        if (!(context.getEntity() instanceof AbstractHorse horse)) return ActionResult.IGNORED;
        // Each setter gets true or false from its bit, so a flag missing from the byte is cleared.
        horse.m_30651_((flags & TAMED) != 0);
        horse.m_30661_((flags & EATING) != 0);
        horse.m_30665_((flags & STANDING) != 0);
        return ActionResult.OK;
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        return true;
    }
}
