/*
 * Samples a player and the entities near it once per server tick, storing deduplicated state
 * actions in one RecordingEntityData per entity, keyed by UUID. Event hooks add one-off actions,
 * such as block changes, at the current tick through addAction or markEntityAsTracked. start()
 * must run first: it clears earlier data, watches the player first so it gets recording id 0, and
 * captures tick 0, after which each tick() increments the tick, then captures. Entities are
 * watched when first seen, but only those marked as tracked are returned by toRecordingDataList.
 */
package fr.evvirel.narrativecraft.recording;

import fr.evvirel.narrativecraft.api.recording.IRecording;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.compat.gun.GunBridge;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;
import fr.evvirel.narrativecraft.network.epicfight.S2CEpicFightCaptureState;
import fr.evvirel.narrativecraft.network.playeranim.S2CPlayerAnimCaptureState;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.recording.actions.BoatDataAction;
import fr.evvirel.narrativecraft.recording.actions.BreakBlockAction;
import fr.evvirel.narrativecraft.recording.actions.ChangeItemAction;
import fr.evvirel.narrativecraft.recording.actions.EntityByteAction;
import fr.evvirel.narrativecraft.recording.actions.GameModeAction;
import fr.evvirel.narrativecraft.recording.actions.GunStateAction;
import fr.evvirel.narrativecraft.recording.actions.HorseByteAction;
import fr.evvirel.narrativecraft.recording.actions.LivingEntityByteAction;
import fr.evvirel.narrativecraft.recording.actions.MovementAction;
import fr.evvirel.narrativecraft.recording.actions.PlaceBlockAction;
import fr.evvirel.narrativecraft.recording.actions.PoseAction;
import fr.evvirel.narrativecraft.recording.actions.RideEntityAction;
import fr.evvirel.narrativecraft.recording.actions.SilentDeathAction;
import fr.evvirel.narrativecraft.recording.actions.SpawnEntityAction;
import fr.evvirel.narrativecraft.recording.actions.StopRideEntityAction;
import fr.evvirel.narrativecraft.recording.actions.VehicleMotionAction;
import fr.evvirel.narrativecraft.recording.actions.VehiclePartsAction;
import fr.evvirel.narrativecraft.recording.actions.VehicleSeatAction;
import fr.evvirel.narrativecraft.recording.actions.VehicleVariablesAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A recording of a player and the entities around it. Each server tick samples every watched
 * entity; the event hooks add their actions at the current tick. Only the player and the entities
 * it dealt with (tracked) are saved.
 */
public class Recording implements IRecording {

    /** Entities this close to the player are watched, so that they can be tracked later. */
    private static final double WATCH_RADIUS = 64.0;

    /**
     * Random per instance; start() does not change it.
     */
    private final UUID id = UUID.randomUUID();
    private final ServerPlayer player;
    /**
     * Insertion order matches recording ids, since watch() gives each new entry the map's size
     * before insertion; entries are removed only by start().
     */
    private final Map<UUID, RecordingEntityData> entities = new LinkedHashMap<>();
    private int tick;
    private boolean recording;

    public Recording(ServerPlayer player) {
        this.player = player;
    }

    public UUID getId() {
        return id;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    @Override
    public void start() {
        // A restart drops everything recorded before, so ids start from 0 again.
        entities.clear();
        tick = 0;
        recording = true;
        markEntityAsTracked(player);
        // Captures tick 0 before any tick() call, so the starting state is saved at tick 0.
        capture();
        // The same message is sent by stop() with recording false.
        sendCaptureState();
    }

    @Override
    public void stop() {
        recording = false;
        sendCaptureState();
    }

    /** The player's client sends its animated-model poses while it is recorded. */
    private void sendCaptureState() {
        Services.PACKET.sendToPlayer(player, new S2CPlayerAnimCaptureState(recording));
        Services.PACKET.sendToPlayer(player, new S2CEpicFightCaptureState(recording));
    }

    /** One server tick: the next tick's samples. */
    public void tick() {
        if (!recording) return;
        // Incremented before capture(), so hook actions added between two server ticks share the
        // tick of the last capture.
        tick++;
        capture();
    }

    @Override
    public int getTick() {
        return tick;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    public void addAction(AbstractAction action) {
        addAction(action, player);
    }

    @Override
    public void addAction(AbstractAction action, Entity entity) {
        // Watches the entity even when it is beyond WATCH_RADIUS, giving it a SpawnEntityAction
        // but not marking it tracked.
        watch(entity).addAction(action);
    }

    @Override
    public void addAction(AbstractAction action, UUID entityUUID) {
        RecordingEntityData data = entities.get(entityUUID);
        // An unknown UUID is ignored; this overload never starts watching an entity.
        if (data != null) data.addAction(action);
    }

    @Override
    public int markEntityAsTracked(Entity entity) {
        // The returned id is what seat and ride samples store to refer to the vehicle.
        RecordingEntityData data = watch(entity);
        data.markAsTracked();
        return data.getRecordingId();
    }

    /** An entity a recorded effect targets is saved with the recording. */
    public void trackVfxEntity(Entity entity) {
        markEntityAsTracked(entity);
    }

    @Override
    public RecordingEntityData getRecordingEntityData(Entity entity) {
        return entities.get(entity.m_20148_());
    }

    @Override
    public RecordingEntityData getRecordingEntityData(UUID entityUUID) {
        return entities.get(entityUUID);
    }

    /** A block change near the player, by the player's hand or the world's, while no playback runs. */
    public void captureWorldBlockChange(ServerLevel level, BlockPos pos, BlockState oldState, BlockState newState) {
        // Block changes done by a playback, or in any other level, are not recorded.
        if (RecordingBlockCapture.isPlaybackExecuting() || level != player.m_284548_()) return;
        // Compared against the radius squared: 64 gives 4096, so a change 70 away (4900) is
        // skipped.
        if (player.m_20182_().m_82557_(pos.m_252807_()) > WATCH_RADIUS * WATCH_RADIUS) return;
        // When the new state passes m_60795_ the change is saved as a break, otherwise as a
        // placement of the new state; both go on the player's data.
        if (newState.m_60795_()) {
            addAction(new BreakBlockAction(tick, pos));
        } else {
            addAction(new PlaceBlockAction(tick, pos, newState));
        }
    }

    /** The saved form: the tracked entities. */
    public List<RecordingData> toRecordingDataList() {
        List<RecordingData> list = new ArrayList<>();
        for (RecordingEntityData data : entities.values()) {
            // Untracked entities are dropped, so the saved ids can have gaps; the list stays in
            // recording-id order.
            if (data.isTracked()) list.add(data.toRecordingData());
        }
        return list;
    }

    private RecordingEntityData watch(Entity entity) {
        RecordingEntityData data = entities.get(entity.m_20148_());
        if (data == null) {
            // Example: with the player and two other entities watched, the next entity gets id 3.
            data = new RecordingEntityData(this, entity, entities.size());
            entities.put(entity.m_20148_(), data);
            // An entity first seen at tick 40 spawns at tick 40 in playback.
            data.addAction(new SpawnEntityAction(tick));
        }
        return data;
    }

    private void capture() {
        // Newly watched entities must be within the radius, but the loop below keeps sampling
        // watched ones after they move away.
        for (Entity entity : player.m_284548_().m_8583_()) {
            if (!entity.m_213877_() && entity.m_20280_(player) <= WATCH_RADIUS * WATCH_RADIUS) watch(entity);
        }
        // Iterates a copy because sample() can call markEntityAsTracked, which may insert into
        // entities during the loop.
        for (RecordingEntityData data : new ArrayList<>(entities.values())) {
            if (data.isEnded()) continue;
            // A removed entity gets one SilentDeathAction and is marked ended, so it is never
            // sampled again.
            if (data.getEntity().m_213877_()) {
                data.addAction(new SilentDeathAction(tick));
                data.setEnded(true);
                continue;
            }
            sample(data);
        }
    }

    private void sample(RecordingEntityData data) {
        Entity entity = data.getEntity();
        // Non-living entities reuse the value also passed as yaw.
        float headRot = entity instanceof LivingEntity living ? living.m_6080_() : entity.m_146908_();
        // Each kind has its own addSample key, so one state holding steady is stored once and kept
        // until it changes.
        data.addSample(MovementAction.ID, new MovementAction(tick, entity.m_20182_(), entity.m_146908_(), entity.m_146909_(), headRot));
        data.addSample(PoseAction.ID, new PoseAction(tick, entity.m_20089_()));
        data.addSample(EntityByteAction.ID, new EntityByteAction(tick, EntityByteAction.flagsOf(entity)));
        if (entity instanceof ServerPlayer serverPlayer) {
            data.addSample(GameModeAction.ID, new GameModeAction(tick, serverPlayer.f_8941_.m_9290_()));
        }
        if (entity instanceof AbstractHorse horse) {
            data.addSample(HorseByteAction.ID, new HorseByteAction(tick, HorseByteAction.flagsOf(horse)));
        }
        if (entity instanceof Boat boat) {
            data.addSample(BoatDataAction.ID, new BoatDataAction(tick, boat.m_38313_(0), boat.m_38313_(1)));
        }
        if (entity instanceof LivingEntity living) {
            data.addSample(LivingEntityByteAction.ID, new LivingEntityByteAction(tick, LivingEntityByteAction.flagsOf(living)));
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // Keyed per slot, so one slot changing does not store the others again.
                data.addSample(ChangeItemAction.ID + ":" + slot.name(), new ChangeItemAction(tick, slot, living.m_6844_(slot)));
            }
            int gunState = GunBridge.captureState(living);
            // A negative result means no gun state, and no sample is added.
            if (gunState >= 0) data.addSample(GunStateAction.ID, new GunStateAction(tick, gunState));
        }
        double[] transform = VehicleBridge.captureTransform(entity);
        // A null transform means the bridge did not return one for this entity, and no vehicle
        // samples are taken.
        if (transform != null) {
            data.addSample(VehicleMotionAction.ID, new VehicleMotionAction(tick, transform));
            data.addSample(VehicleVariablesAction.ID, new VehicleVariablesAction(tick, VehicleBridge.captureVariables(entity),
                    VehicleBridge.getInternalUuid(entity)));
            // Keeps the slot order that getPartSignature gives.
            Map<Integer, Object[]> parts = new LinkedHashMap<>();
            VehicleBridge.getPartSignature(entity).forEach((slot, name) ->
                    parts.put(slot, new Object[] {name, VehicleBridge.getPartData(entity, slot)}));
            data.addSample(VehiclePartsAction.ID, new VehiclePartsAction(tick, parts));
        }
        Entity vehicle = entity.m_20202_();
        // A vehicle's seat is a helper entity: the rider is saved as seated in the vehicle itself.
        Entity seatedIn = VehicleBridge.isHelperEntity(vehicle) ? VehicleBridge.getRiddenVehicle(entity) : null;
        // A rider in a helper seat is saved against the vehicle it rides, not the seat; since
        // seatedIn is non-null, no RideEntityAction is added below.
        if (seatedIn != null) {
            // Marking the ridden vehicle tracked makes it part of the saved recording, so playback
            // can find it by this id.
            data.addSample(VehicleSeatAction.ID, new VehicleSeatAction(tick, markEntityAsTracked(seatedIn),
                    VehicleBridge.getSeatPos(vehicle), VehicleBridge.getRiddenVehicleUuid(vehicle)));
        } else if (data.getLastSample(VehicleSeatAction.ID) != null) {
            data.addSample(VehicleSeatAction.ID, new VehicleSeatAction(tick));
        }
        if (vehicle != null && seatedIn == null) {
            data.addSample(RideEntityAction.ID, new RideEntityAction(tick, markEntityAsTracked(vehicle)));
        } else if (data.getLastSample(RideEntityAction.ID) instanceof RideEntityAction) {
            data.addSample(RideEntityAction.ID, new StopRideEntityAction(tick));
        }
    }
}
