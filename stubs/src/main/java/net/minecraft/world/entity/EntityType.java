package net.minecraft.world.entity;

/* Stand-in for Minecraft's EntityType: the members the mod calls, in their plainest working form. */
public class EntityType<T> {
    public static final EntityType<?> f_20532_ = new EntityType<>("player");
    public static final EntityType<?> f_20490_ = new EntityType<>("zombie");
    public static final EntityType<?> f_268573_ = new EntityType<>("block_display");
    public static final EntityType<?> f_268643_ = new EntityType<>("item_display");
    private final String id;

    public EntityType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }

    /** getKey */
    public static net.minecraft.resources.ResourceLocation m_20613_(EntityType<?> type) {
        return new net.minecraft.resources.ResourceLocation(type.toString());
    }
}
