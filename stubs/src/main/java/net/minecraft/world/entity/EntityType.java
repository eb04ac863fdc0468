package net.minecraft.world.entity;

/* Stand-in for Minecraft's EntityType: the members the mod calls, in their plainest working form. */
public class EntityType<T extends Entity> {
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

    private static final java.util.Map<String, EntityType<?>> BY_KEY = new java.util.HashMap<>();
    /** ITEM */
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ =
            new EntityType<>("item", net.minecraft.world.entity.item.ItemEntity::new);
    private java.util.function.BiFunction<EntityType<T>, net.minecraft.world.level.Level, T> factory;

    public EntityType(String id, java.util.function.BiFunction<EntityType<T>, net.minecraft.world.level.Level, T> factory) {
        this(id);
        this.factory = factory;
        BY_KEY.put(toString(), this);
    }

    /** byString */
    public static java.util.Optional<EntityType<?>> m_20632_(String key) {
        // Only the five types made in this stub can be found; Minecraft's byString looks up every
        // registered entity type.
        for (EntityType<?> type : java.util.List.of(f_20532_, f_20490_, f_268573_, f_268643_)) {
            BY_KEY.putIfAbsent(type.toString(), type);
        }
        return java.util.Optional.ofNullable(BY_KEY.get(key));
    }

    /** create(Level): null for a type that can't be built alone, such as a player. */
    public T m_20615_(net.minecraft.world.level.Level level) {
        return factory == null ? null : factory.apply(this, level);
    }
}
