/*
 * Records whether a living entity is using an item, and with which hand, as one byte. It sets that
 * state back on playback. flagsOf builds the byte from a live entity, and differs compares whole
 * bytes. Rewinds run it too, so the use state matches the target tick.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

/**
 * A living entity's hand state from a tick on, as one byte: using an item (1), with the off hand
 * (2), the bits Minecraft gives them.
 */
public class LivingEntityByteAction extends AbstractAction {

    public static final String ID = "living_entity_byte";

    private static final int USING = 1;
    private static final int OFF_HAND = 2;

    private byte flags;

    public LivingEntityByteAction(int tick, byte flags) {
        super(tick);
        this.flags = flags;
    }

    public LivingEntityByteAction(int tick) {
        super(tick);
    }

    public static byte flagsOf(LivingEntity living) {
        // Returns 0 when no item is in use, so OFF_HAND is only ever set together with USING: 1
        // for the main hand, 1 | 2 = 3 for the off hand.
        if (!living.m_6117_()) return 0;
        return (byte) (living.m_7655_() == InteractionHand.OFF_HAND ? USING | OFF_HAND : USING);
    }

    @Override
    public boolean differs(AbstractAction other) {
        return !(other instanceof LivingEntityByteAction that) || flags != that.flags;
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
        if (!(context.getEntity() instanceof LivingEntity living)) return ActionResult.IGNORED;
        // Only the USING bit decides the branch, so a byte of 2 alone counts as not using, and the
        // hand is read from OFF_HAND only when USING is set.
        if ((flags & USING) != 0) {
            living.m_6672_((flags & OFF_HAND) != 0 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        } else {
            living.m_5810_();
        }
        return ActionResult.OK;
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        return true;
    }
}
