package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;

/* Stand-in for Minecraft's LivingEntity: the members the mod calls, in their plainest working form. */
public abstract class LivingEntity extends Entity {
    private float health = 20;
    public float f_20885_;
    public float f_20883_;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth */
    public void m_21153_(float health) {
        this.health = health;
    }

    /** lerpTo: client movement toward a position the server sent. */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // Moves at once to the target; Minecraft's lerpTo spreads the move over the given steps.
        m_7678_(x, y, z, yRot, xRot);
    }

    private final java.util.Map<EquipmentSlot, ItemStack> equipment = new java.util.EnumMap<>(EquipmentSlot.class);
    private InteractionHand usedItemHand;
    /** swinging */
    public boolean f_20911_;
    /** swingingArm */
    public InteractionHand f_20912_;

    /** getYHeadRot */
    public float m_6080_() {
        return f_20885_;
    }

    /** setYHeadRot */
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** swing(InteractionHand, boolean) */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        this.f_20911_ = true;
        this.f_20912_ = hand;
    }

    /** take: the pickup animation that viewers see. */
    public void m_7938_(Entity entity, int amount) {
    }

    /** isUsingItem */
    public boolean m_6117_() {
        return usedItemHand != null;
    }

    /** getUsedItemHand */
    public InteractionHand m_7655_() {
        return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand;
    }

    /** startUsingItem */
    public void m_6672_(InteractionHand hand) {
        this.usedItemHand = hand;
    }

    /** stopUsingItem */
    public void m_5810_() {
        this.usedItemHand = null;
    }

    private net.minecraft.core.BlockPos sleepingPos;

    /** getSleepingPos */
    public java.util.Optional<net.minecraft.core.BlockPos> m_21257_() {
        return java.util.Optional.ofNullable(sleepingPos);
    }

    /** setSleepingPos */
    public void m_21250_(net.minecraft.core.BlockPos pos) {
        this.sleepingPos = pos;
    }

    /** clearSleepingPos */
    public void m_21258_() {
        this.sleepingPos = null;
    }

    /** yHeadRotO */
    public float f_20886_;
    /** yBodyRotO */
    public float f_20884_;

    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    /** getMainArm */
    public HumanoidArm m_5737_() {
        // Always right here; in Minecraft it depends on the entity, such as a player's chosen hand
        // or a left-handed mob.
        return HumanoidArm.RIGHT;
    }
}
