/*
 * Plain fields only: nothing here moves, collides, syncs or runs a tick, as tick has an empty
 * body, unlike Minecraft's entity update.
 */
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/* Stand-in for Minecraft's Entity: the members the mod calls, in their plainest working form. */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private Pose pose = Pose.STANDING;
    private RemovalReason removalReason;
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** setId */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return f_19820_;
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.f_19820_ = uuid;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** setLevel */
    public void m_284535_(Level level) {
        this.level = level;
    }

    /** position */
    public Vec3 m_20182_() {
        return position;
    }

    /** getX */
    public double m_20185_() {
        return position.f_82479_;
    }

    /** getY */
    public double m_20186_() {
        return position.f_82480_;
    }

    /** getZ */
    public double m_20189_() {
        return position.f_82481_;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** moveTo */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    /** getPose */
    public Pose m_20089_() {
        return pose;
    }

    /** setPose */
    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    /** getName */
    public Component m_7755_() {
        // Without a custom name this is a literal of the type key, where Minecraft gives the
        // type's translated name.
        return customName != null ? customName : Component.m_237113_(type.toString());
    }

    /** getCustomName */
    public Component m_7770_() {
        return customName;
    }

    /** setCustomName */
    public void m_6593_(Component name) {
        this.customName = name;
    }

    /** remove */
    public void m_142687_(RemovalReason reason) {
        // Only the reason is recorded; unlike Minecraft, nothing leaves a level or its passengers.
        this.removalReason = reason;
    }

    /** discard */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !m_213877_();
    }

    /** tick */
    public void m_8119_() {
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    /** unsetRemoved */
    public void m_146912_() {
        this.removalReason = null;
    }

    private final java.util.Set<String> tags = new java.util.HashSet<>();
    private Entity vehicle;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean invisible;
    private boolean invulnerable;

    /** getTags */
    public java.util.Set<String> m_19880_() {
        return tags;
    }

    /** addTag */
    public boolean m_20049_(String tag) {
        return tags.add(tag);
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) {
        return position.m_82557_(other.m_20182_());
    }

    /** saveWithoutId */
    public net.minecraft.nbt.CompoundTag m_20240_(net.minecraft.nbt.CompoundTag tag) {
        // Only subclass data is written, and load reads only that; Minecraft also keeps position,
        // motion, rotation and UUID.
        m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(net.minecraft.nbt.CompoundTag tag) {
        m_7378_(tag);
    }

    /** addAdditionalSaveData */
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
    }

    /** readAdditionalSaveData */
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
    }

    /** getVehicle */
    public Entity m_20202_() {
        return vehicle;
    }

    /** startRiding(Entity, boolean) */
    public boolean m_7998_(Entity vehicle, boolean force) {
        // Always succeeds and sets only this side; Minecraft can refuse and also adds the rider to
        // the vehicle's passengers.
        this.vehicle = vehicle;
        return true;
    }

    /** stopRiding */
    public void m_8127_() {
        vehicle = null;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown */
    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** isSprinting */
    public boolean m_20142_() {
        return sprinting;
    }

    /** setSprinting */
    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** isInvisible */
    public boolean m_20145_() {
        return invisible;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** isInvulnerable */
    public boolean m_20147_() {
        return invulnerable;
    }

    /** getServer */
    public net.minecraft.server.MinecraftServer m_20194_() {
        return level instanceof net.minecraft.server.level.ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    /** getPermissionLevel */
    protected int m_8088_() {
        return 0;
    }

    /** hasPermissions */
    public boolean m_20310_(int level) {
        return m_8088_() >= level;
    }

    /** createCommandSourceStack: output goes to the entity if it is a player. */
    public net.minecraft.commands.CommandSourceStack m_20203_() {
        return new net.minecraft.commands.CommandSourceStack(
                this instanceof net.minecraft.world.entity.player.Player player ? player::m_213846_ : net.minecraft.commands.CommandSource.f_80164_,
                m_20182_(), level instanceof net.minecraft.server.level.ServerLevel serverLevel ? serverLevel : null,
                m_8088_(), m_7755_().getString(), m_20194_(), this, false);
    }

    /** hurtMarked: the motion changed and goes out to the client. */
    public boolean f_19812_;
    /** fallDistance */
    public float f_19789_;
    private Vec3 deltaMovement = Vec3.f_82478_;

    /** getBoundingBox: a player-sized box, 0.6 wide and 1.8 tall, standing on the position. */
    public net.minecraft.world.phys.AABB m_20191_() {
        // This box and the height below are fixed at player size for every type; Minecraft takes
        // them from the entity's dimensions.
        return new net.minecraft.world.phys.AABB(position.f_82479_ - 0.3, position.f_82480_, position.f_82481_ - 0.3,
                position.f_82479_ + 0.3, position.f_82480_ + 1.8, position.f_82481_ + 0.3);
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    /** setPos(Vec3) */
    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** yRotO */
    public float f_19859_;

    /** getPosition(partialTick): the stand-in moves entities between ticks in one step, so the current position */
    public Vec3 m_20318_(float partialTick) {
        return m_20182_();
    }

    /** getBbHeight: a standing human's height */
    public float m_20206_() {
        return 1.8F;
    }

    private final net.minecraft.network.syncher.SynchedEntityData entityData = new net.minecraft.network.syncher.SynchedEntityData();

    /** getEntityData */
    public net.minecraft.network.syncher.SynchedEntityData m_20088_() {
        return entityData;
    }

    private boolean noGravity;

    /** setNoGravity */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** hasCustomName */
    public boolean m_8077_() {
        return customName != null;
    }

    /** setYHeadRot: only living entities turn their head apart from their body. */
    public void m_5616_(float yHeadRot) {
    }

    /** isPassenger */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** damageSources */
    public net.minecraft.world.damagesource.DamageSources m_269291_() {
        // A new set each call; Minecraft returns the level's shared one.
        return new net.minecraft.world.damagesource.DamageSources();
    }

    /** handleDamageEvent: the hurt effect that viewers see; nothing is drawn here. */
    public void m_269138_(net.minecraft.world.damagesource.DamageSource source) {
    }

    /** xo */
    public double f_19790_;
    /** yo */
    public double f_19791_;
    /** zo */
    public double f_19792_;
    /** xRotO */
    public float f_19860_;
    /** onGround */
    private boolean onGround = true;

    /** getEyePosition(partialTick): the eyes sit at nine tenths of the height, as a standing human's do. */
    public Vec3 m_20299_(float partialTick) {
        return m_20318_(partialTick).m_82520_(0, m_20206_() * 0.9F, 0);
    }

    /** onGround */
    public boolean m_20096_() {
        // Always true, as nothing sets it; Minecraft updates it from movement.
        return onGround;
    }

    /** playSound(sound, volume, pitch): nothing is heard here. */
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }
}
