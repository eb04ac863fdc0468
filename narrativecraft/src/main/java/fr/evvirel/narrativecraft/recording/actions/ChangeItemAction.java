/*
 * Records and replays the item in one equipment slot, keeping the item's registry id as a string
 * and the stack count rather than the stack itself. On playback the stack is rebuilt from that id
 * and count and put into the slot. Rewinds run it too, so the slot matches the target tick.
 * Through differs, a repeat of the same slot, item and count can be skipped.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * What a living entity holds or wears in one slot from a tick on: the item by its id, and the
 * count.
 */
public class ChangeItemAction extends AbstractAction {

    public static final String ID = "change_item";

    /**
     * An action built from a tick alone keeps these defaults, a main-hand slot, the
     * "minecraft:air" id and a count of zero, until read replaces them.
     */
    private EquipmentSlot slot = EquipmentSlot.MAINHAND;
    private String itemId = "minecraft:air";
    private int count;

    public ChangeItemAction(int tick, EquipmentSlot slot, ItemStack itemStack) {
        super(tick);
        this.slot = slot;
        // Only the registry key and the count survive; nothing else about the stack is kept.
        this.itemId = BuiltInRegistries.f_257033_.m_7981_(itemStack.m_41720_()).toString();
        this.count = itemStack.m_41613_();
    }

    public ChangeItemAction(int tick) {
        super(tick);
    }

    @Override
    public boolean differs(AbstractAction other) {
        // A different action type or any field mismatch counts as a change, e.g. the same item in
        // the same slot going from 16 to 15.
        return !(other instanceof ChangeItemAction that) || slot != that.slot || !itemId.equals(that.itemId) || count != that.count;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // The slot goes out by enum name, so on read valueOf throws IllegalArgumentException if a
        // stored name is not an EquipmentSlot constant.
        writer.addString(slot.name());
        writer.addString(itemId);
        writer.addInt(count);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        slot = EquipmentSlot.valueOf(reader.readString());
        itemId = reader.readString();
        count = reader.readInt();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        // Entities that cannot hold equipment are skipped with IGNORED instead of failing.
        if (!(context.getEntity() instanceof LivingEntity living)) return ActionResult.IGNORED;
        // The stack is rebuilt from the stored id and count, not a saved copy.
        living.m_8061_(slot, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(itemId)), count));
        return ActionResult.OK;
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        return true;
    }
}
