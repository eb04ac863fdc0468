package net.minecraft.nbt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/* Stand-in for Minecraft's NbtUtils: the members the mod calls, in their plainest working form. */
public class NbtUtils {
    /** writeBlockState: the block's id under "Name". */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
        return tag;
    }
}
