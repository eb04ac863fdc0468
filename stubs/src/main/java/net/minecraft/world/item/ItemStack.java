package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

/* Stand-in for Minecraft's ItemStack: the members the mod calls, in their plainest working form. */
public class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** shrink */
    public void m_41774_(int amount) {
        count -= amount;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == Items.f_41852_ || count <= 0;
    }

    /** copy */
    public ItemStack m_41777_() {
        return m_41619_() ? f_41583_ : new ItemStack(item, count);
    }

    /** useOn */
    public InteractionResult m_41661_(UseOnContext context) {
        return m_41720_().m_6225_(context);
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag tag) {
        // Only id and count are written, the count as an int, where Minecraft writes it as a byte
        // and also keeps the stack's tag.
        tag.m_128359_("id", BuiltInRegistries.f_257033_.m_7981_(m_41720_()).toString());
        tag.m_128405_("Count", m_41613_());
        return tag;
    }

    /** of */
    public static ItemStack m_41712_(CompoundTag tag) {
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(tag.m_128461_("id"))), tag.m_128451_("Count"));
    }

    public ItemStack(Item item) {
        this(item, 1);
    }
}
