/*
 * Replays one entity taking part of a recorded item entity. The item is looked up in the session
 * by its recording id, the picker is shown taking it, and the stack shrinks by the recorded
 * amount. The payload is two ints, the id then the amount, and read takes them in that order.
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
import net.minecraft.world.entity.item.ItemEntity;

/**
 * An entity picking up some of a recorded item entity, named by its recording id.
 */
public class ItemPickupAction extends AbstractAction {

    public static final String ID = "item_pickup";

    /**
     * -1 until a constructor or read sets it.
     */
    private int itemRecordingId = -1;
    private int amount;

    public ItemPickupAction(int tick, int itemRecordingId, int amount) {
        super(tick);
        this.itemRecordingId = itemRecordingId;
        this.amount = amount;
    }

    public ItemPickupAction(int tick) {
        super(tick);
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        writer.addInt(itemRecordingId);
        writer.addInt(amount);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        itemRecordingId = reader.readInt();
        amount = reader.readInt();
    }

    @Override
    public String getId() {
        return ID;
    }

    /** The picker is shown taking the item; the item entity shrinks, and goes once empty. */
    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        Entity item = session.getEntityByRecordingId(itemRecordingId);
        // A null lookup result also fails the instanceof check, so both a non-living picker and an
        // item missing from the session give IGNORED.
        if (!(context.getEntity() instanceof LivingEntity picker) || !(item instanceof ItemEntity itemEntity)) {
            return ActionResult.IGNORED;
        }
        // This runs before the stack shrinks, so the item entity still holds the picked amount
        // when it is shown being taken.
        picker.m_7938_(itemEntity, amount);
        itemEntity.m_32055_().m_41774_(amount);
        // E.g. a stack of 5 with amount 3 leaves 2 and the entity stays, while amount 5 empties it
        // and it is removed.
        if (itemEntity.m_32055_().m_41619_()) itemEntity.m_146870_();
        return ActionResult.OK;
    }
}
