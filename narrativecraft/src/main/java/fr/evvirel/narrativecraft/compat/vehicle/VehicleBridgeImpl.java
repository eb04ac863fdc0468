/*
 * Reads vehicle state from entities and writes it back during playback. It reaches the vehicle
 * object through the Minecraft-side builder entity and uses a ten-number transform. Static
 * concurrent maps shared by every call hold the playback state. FROZEN and REMOTE hold the
 * transforms that postPhysics writes back after each physics tick. PUPPET_OFFSETS marks actors
 * seated by playback, REMEMBERED lets an actor be reseated by vehicle UUID, and TWINS holds the
 * real vehicles removed while a puppet with their UUID plays. applyTransform freezes a vehicle,
 * release unfreezes it and unseats its puppet riders, and reset clears every map after re-adding
 * the twins to their level.
 */
package fr.evvirel.narrativecraft.compat.vehicle;

import mcinterface1201.BuilderEntityExisting;
import mcinterface1201.BuilderEntityLinkedSeat;
import mcinterface1201.WrapperEntity;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartSeat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * The Immersive Vehicles calls behind {@link VehicleBridge}. Only reached once the vehicle classes
 * are present.
 *
 * <p>A transform is {@code [x, y, z, yaw, pitch, roll, motionX, motionY, motionZ, velocity]}.
 * A vehicle that playback drives is a puppet: after each physics tick it is put back on the last
 * transform it was given, and on clients on the last one the server sent.
 */
final class VehicleBridgeImpl {

    /** Puppet vehicles and the transform each was last given. */
    private static final Map<AEntityB_Existing, double[]> FROZEN = new ConcurrentHashMap<>();
    /** Client side: the transforms the server sent, by vehicle UUID. */
    private static final Map<UUID, double[]> REMOTE = new ConcurrentHashMap<>();
    /** Actors seated by playback, with the seat offset they had when seated. */
    private static final Map<WrapperEntity, Double> PUPPET_OFFSETS = new ConcurrentHashMap<>();
    /**
     * Seats to restore, keyed by whatever object the caller passes to rememberActorSeat.
     */
    private static final Map<Object, Seat> REMEMBERED = new ConcurrentHashMap<>();
    /** Real vehicles hidden while a puppet with the same UUID plays. */
    private static final Map<UUID, Entity> TWINS = new ConcurrentHashMap<>();

    /**
     * The vehicle UUID and the seat offset that was recorded for it; the array is stored as given,
     * not copied.
     */
    private record Seat(UUID vehicle, double[] pos) {}

    private VehicleBridgeImpl() {}

    /**
     * Returns null for any entity whose builder does not hold a physics vehicle, and each public
     * accessor treats that null as "not a vehicle".
     */
    private static EntityVehicleF_Physics vehicleOf(Entity entity) {
        return entity instanceof BuilderEntityExisting builder && builder.entity instanceof EntityVehicleF_Physics vehicle
                ? vehicle : null;
    }

    /**
     * Returns null when the actor rides nothing or rides something that is not a part.
     */
    private static APart ridden(Entity actor) {
        return WrapperEntity.getWrapperFor(actor).riding instanceof APart part ? part : null;
    }

    /**
     * Interpolates position and angles between the previous and current tick: with x going from 10
     * to 12, partialTick 0.5 gives 11. Motion and velocity are taken as they are. Yaw comes from
     * angles.y and pitch from angles.x.
     */
    private static double[] transformOf(AEntityB_Existing v, float partialTick) {
        return new double[] {
                v.prevPosition.x + (v.position.x - v.prevPosition.x) * partialTick,
                v.prevPosition.y + (v.position.y - v.prevPosition.y) * partialTick,
                v.prevPosition.z + (v.position.z - v.prevPosition.z) * partialTick,
                v.prevAngles.y + (v.angles.y - v.prevAngles.y) * partialTick,
                v.prevAngles.x + (v.angles.x - v.prevAngles.x) * partialTick,
                v.prevAngles.z + (v.angles.z - v.prevAngles.z) * partialTick,
                v.motion.x, v.motion.y, v.motion.z, v.velocity};
    }

    /**
     * Writes a transform straight into the vehicle with no interpolation, so both the current and
     * previous values come from t.
     */
    private static void write(AEntityB_Existing v, double[] t) {
        v.position.set(t[0], t[1], t[2]);
        // The angles vector is (pitch, yaw, roll) while the transform stores yaw before pitch,
        // hence the swapped indices.
        v.angles.set(t[4], t[3], t[5]);
        v.motion.set(t[6], t[7], t[8]);
        v.velocity = t[9];
        if (v instanceof EntityVehicleF_Physics vehicle) {
            // After the pose is set, each part's update runs, in the order of the parts map.
            for (APart part : vehicle.parts.values()) part.update();
        }
    }

    /**
     * A linear scan of the loaded builders; returns null when the vehicle has no loaded builder.
     */
    private static BuilderEntityExisting builderOf(AEntityB_Existing v) {
        for (BuilderEntityExisting builder : BuilderEntityExisting.getLoaded()) {
            if (builder.entity == v) return builder;
        }
        return null;
    }

    /**
     * Returns the transform of the vehicle that owns the part the actor rides, or null when the
     * actor is not on a part.
     */
    static double[] getRiddenVehicleTransform(Entity seatedActor, float partialTick) {
        APart part = ridden(seatedActor);
        return part == null ? null : transformOf(part.vehicle, partialTick);
    }

    static double[] getVehicleTransform(Entity entity, float partialTick) {
        EntityVehicleF_Physics vehicle = vehicleOf(entity);
        return vehicle == null ? null : transformOf(vehicle, partialTick);
    }

    static String getVehicleName(Entity entity) {
        EntityVehicleF_Physics vehicle = vehicleOf(entity);
        return vehicle == null ? null : vehicle.itemName;
    }

    static boolean isVehicle(Entity entity) {
        return vehicleOf(entity) != null;
    }

    /**
     * partialTick 1 yields exactly the current tick's values.
     */
    static double[] captureTransform(Entity entity) {
        return getVehicleTransform(entity, 1f);
    }

    /**
     * A copy, so later changes to the vehicle's variables do not change a captured map.
     */
    static Map<String, Double> captureVariables(Entity entity) {
        EntityVehicleF_Physics vehicle = vehicleOf(entity);
        return vehicle == null ? null : new LinkedHashMap<>(vehicle.variables);
    }

    static Entity getRiddenVehicle(Entity riddenEntity) {
        APart part = ridden(riddenEntity);
        return part == null ? null : builderOf(part.vehicle);
    }

    /**
     * Arrays shorter than TRANSFORM_LEN are ignored. The copy becomes the frozen pose that
     * postPhysics writes back every tick, until release removes it.
     */
    static void applyTransform(Entity entity, double[] transform) {
        EntityVehicleF_Physics vehicle = vehicleOf(entity);
        if (vehicle == null || transform.length < VehicleBridge.TRANSFORM_LEN) return;
        double[] t = transform.clone();
        FROZEN.put(vehicle, t);
        write(vehicle, t);
        // The Minecraft entity is also moved to the same position, with yaw t[3] and pitch t[4]
        // narrowed to float.
        entity.m_7678_(t[0], t[1], t[2], (float) t[3], (float) t[4]);
    }

    static void applyVariables(Entity entity, Map<String, Double> variables) {
        EntityVehicleF_Physics vehicle = vehicleOf(entity);
        if (vehicle == null) return;
        variables.forEach(vehicle::setVariable);
    }

    static boolean hasInternalRider(Object ivEntity) {
        return ivEntity instanceof AEntityB_Existing entity && entity.rider != null;
    }

    /** Undoes this tick's physics on a puppet, and on a client applies the server's transform. */
    static void postPhysics(Object ivEntity) {
        // The FROZEN entry wins over REMOTE. A vehicle that is in neither map keeps the pose its
        // physics produced.
        if (!(ivEntity instanceof AEntityB_Existing entity)) return;
        double[] t = FROZEN.get(entity);
        if (t == null) t = REMOTE.get(entity.uniqueUUID);
        if (t != null) write(entity, t);
    }

    /**
     * Returns the seat part's local offset, or null when the entity is not a linked seat for a
     * part; the result is the seatPos that seatActor expects.
     */
    static double[] getSeatPos(Entity riddenLinkedSeat) {
        if (!(riddenLinkedSeat instanceof BuilderEntityLinkedSeat linked && linked.entity instanceof APart part)) return null;
        return new double[] {part.localOffset.x, part.localOffset.y, part.localOffset.z};
    }

    /** Seats the actor in the vehicle's seat nearest to {@code seatPos}. */
    static void seatActor(Entity driver, Entity vehiclePuppet, double[] seatPos) {
        EntityVehicleF_Physics vehicle = vehicleOf(vehiclePuppet);
        if (driver == null || vehicle == null) return;
        PartSeat nearest = null;
        double best = Double.MAX_VALUE;
        for (APart part : vehicle.parts.values()) {
            if (!(part instanceof PartSeat seat)) continue;
            // With a missing or short seatPos every distance is 0, and because the comparison is
            // strict the first seat in the parts map wins. Ties also go to the earlier seat: a
            // target of (0,0,1) with seats at (0,0,0) and (0,0,2) picks the first.
            double d = seatPos == null || seatPos.length < 3 ? 0 : Math.pow(seat.localOffset.x - seatPos[0], 2)
                    + Math.pow(seat.localOffset.y - seatPos[1], 2) + Math.pow(seat.localOffset.z - seatPos[2], 2);
            if (d < best) {
                best = d;
                nearest = seat;
            }
        }
        if (nearest == null) return;
        WrapperEntity wrapper = WrapperEntity.getWrapperFor(driver);
        // The actor is moved only when it is not already on that seat, so calling this every tick
        // does not keep removing and re-adding the rider.
        if (wrapper.riding != nearest) {
            if (wrapper.riding != null) wrapper.riding.removeRider();
            nearest.setRider(wrapper);
        }
        // The offset is recorded on every call. Being a key here is what isPuppetWrapper,
        // hideRidingFromRender and release use to mark the actor as a puppet.
        PUPPET_OFFSETS.put(wrapper, wrapper.getSeatOffset());
    }

    /** Puts the actor back as its seat's rider when the seat lost it. */
    static boolean repairSeat(Entity actor) {
        // Returns false without changing anything when the actor rides nothing or the seat already
        // lists it; it never pushes out a different rider.
        WrapperEntity wrapper = WrapperEntity.getWrapperFor(actor);
        if (wrapper.riding == null || wrapper.riding.rider == wrapper) return false;
        if (wrapper.riding.rider != null) return false;
        wrapper.riding.setRider(wrapper);
        return true;
    }

    /**
     * The puppet mark is dropped even when the actor was not riding.
     */
    static void unseatActor(Entity driver) {
        if (driver == null) return;
        WrapperEntity wrapper = WrapperEntity.getWrapperFor(driver);
        if (wrapper.riding != null) wrapper.riding.removeRider();
        PUPPET_OFFSETS.remove(wrapper);
    }

    /**
     * Returns NaN, not a number, when the actor is not on a part.
     */
    static float getVehicleYaw(Entity seatedActor) {
        APart part = ridden(seatedActor);
        return part == null ? Float.NaN : (float) part.vehicle.angles.y;
    }

    /**
     * The linked entity may be a part, in which case the owning vehicle's UUID is returned, or the
     * vehicle itself.
     */
    static UUID getRiddenVehicleUuid(Entity riddenLinkedSeat) {
        if (!(riddenLinkedSeat instanceof BuilderEntityLinkedSeat linked)) return null;
        if (linked.entity instanceof APart part) return part.vehicle.uniqueUUID;
        return linked.entity instanceof EntityVehicleF_Physics vehicle ? vehicle.uniqueUUID : null;
    }

    /**
     * Only builders in this same level object are matched; returns null when no loaded vehicle has
     * the UUID.
     */
    static Entity findVehicleByUuid(ServerLevel level, UUID uuid) {
        for (BuilderEntityExisting builder : BuilderEntityExisting.getLoaded()) {
            if (builder.m_9236_() == level && builder.entity instanceof EntityVehicleF_Physics
                    && uuid.equals(builder.entity.uniqueUUID)) {
                return builder;
            }
        }
        return null;
    }

    /**
     * A later call with the same key replaces the earlier seat.
     */
    static void rememberActorSeat(Object actorKey, UUID vehicleUuid, double[] seatPos) {
        if (actorKey == null) return;
        REMEMBERED.put(actorKey, new Seat(vehicleUuid, seatPos));
    }

    static void forgetActorSeat(Object actorKey) {
        if (actorKey != null) REMEMBERED.remove(actorKey);
    }

    /** Seats the actor again in its remembered vehicle when it sits elsewhere or nowhere. */
    static boolean reseatActorIfNeeded(Object actorKey, Entity actor) {
        // Returns false when nothing is remembered or the remembered seat has no vehicle UUID.
        Seat seat = actorKey == null ? null : REMEMBERED.get(actorKey);
        if (seat == null || seat.vehicle() == null) return false;
        APart part = ridden(actor);
        // Any seat in the right vehicle counts as seated; the actor is not moved to the remembered
        // seat inside it.
        if (part != null && seat.vehicle().equals(part.vehicle.uniqueUUID)) return false;
        // Reseating happens only in a server level.
        if (!(actor.m_9236_() instanceof ServerLevel level)) return false;
        Entity vehicle = findVehicleByUuid(level, seat.vehicle());
        if (vehicle == null) return false;
        seatActor(actor, vehicle, seat.pos());
        // True only if the actor ends up riding some part after the attempt.
        return ridden(actor) != null;
    }

    /** A puppet's pose comes from playback, so the client renders it as riding nothing. */
    static boolean hideRidingFromRender(Object wrapperEntity) {
        // True only for puppet wrappers whose entity is in a client level; server-side riding is
        // left as it is.
        return isPuppetWrapper(wrapperEntity) && ((WrapperEntity) wrapperEntity).entity.m_9236_().m_5776_();
    }

    /**
     * Returns NaN for wrappers that seatActor never registered, or that have since been unseated
     * or released.
     */
    static double getPuppetSeatOffset(Object wrapperEntity) {
        Double offset = wrapperEntity instanceof WrapperEntity wrapper ? PUPPET_OFFSETS.get(wrapper) : null;
        return offset == null ? Double.NaN : offset;
    }

    static boolean isPuppetWrapper(Object wrapperEntity) {
        return wrapperEntity instanceof WrapperEntity wrapper && PUPPET_OFFSETS.containsKey(wrapper);
    }

    static UUID getInternalUuid(Entity entity) {
        return entity instanceof BuilderEntityExisting builder && builder.entity != null ? builder.entity.uniqueUUID : null;
    }

    /**
     * Any RuntimeException while reading or parsing the uniqueUUID value gives null, and the
     * callers then do nothing.
     */
    private static UUID uuidIn(CompoundTag nbt) {
        try {
            return UUID.fromString(nbt.m_128461_("uniqueUUID"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Hides the real vehicle that shares the recorded vehicle's UUID while its puppet plays. */
    static void removeRealTwin(CompoundTag initialNbt, ServerLevel level) {
        UUID uuid = uuidIn(initialNbt);
        if (uuid == null) return;
        for (BuilderEntityExisting builder : BuilderEntityExisting.getLoaded()) {
            // Entities already in FROZEN are skipped so the puppet is not removed, and only the
            // first other match is removed and stored under its UUID.
            if (builder.m_9236_() == level && builder.entity != null && uuid.equals(builder.entity.uniqueUUID) && !FROZEN.containsKey(builder.entity)) {
                TWINS.put(uuid, builder);
                builder.m_146870_();
                return;
            }
        }
    }

    static void restoreRealTwin(CompoundTag initialNbt, ServerLevel level) {
        UUID uuid = uuidIn(initialNbt);
        Entity twin = uuid == null ? null : TWINS.remove(uuid);
        // The twin is added back only when it belongs to the level passed in.
        if (twin != null && twin.m_9236_() == level) {
            twin.m_146912_();
            level.m_7967_(twin);
        }
    }

    /** Playback lets go of a puppet vehicle: physics run again and its puppet riders leave. */
    static void release(Entity entity) {
        // Vehicles that are not physics vehicles are ignored; otherwise both the server pose and
        // the client pose are dropped, so physics drive the vehicle again.
        EntityVehicleF_Physics vehicle = vehicleOf(entity);
        if (vehicle == null) return;
        FROZEN.remove(vehicle);
        REMOTE.remove(vehicle.uniqueUUID);
        for (APart part : vehicle.parts.values()) {
            // Only riders that playback registered are removed, and the registration is taken out
            // as part of the test; other riders stay seated.
            if (part.rider != null && PUPPET_OFFSETS.remove(part.rider) != null) part.removeRider();
        }
    }

    static void setRemoteTransform(UUID vehicleUuid, double[] transform) {
        if (vehicleUuid == null) return;
        // A null or short transform clears the entry, so the client vehicle goes back to its own
        // physics.
        if (transform == null || transform.length < VehicleBridge.TRANSFORM_LEN) {
            REMOTE.remove(vehicleUuid);
            return;
        }
        REMOTE.put(vehicleUuid, transform.clone());
        // The pose is applied at once to every client-side builder with that UUID, and postPhysics
        // keeps reapplying it afterwards.
        for (BuilderEntityExisting builder : BuilderEntityExisting.getLoaded()) {
            if (builder.m_9236_() != null && builder.m_9236_().m_5776_() && builder.entity != null
                    && vehicleUuid.equals(builder.entity.uniqueUUID)) {
                write(builder.entity, transform);
            }
        }
    }

    /**
     * Drops every client-side pose; frozen server poses are left as they are.
     */
    static void clearRemoteTransforms() {
        REMOTE.clear();
    }

    /**
     * The twins are added back to their server level before the map is cleared, so no removed
     * vehicle is lost.
     */
    static void reset() {
        FROZEN.clear();
        REMOTE.clear();
        PUPPET_OFFSETS.clear();
        REMEMBERED.clear();
        // Twins whose level is not a server level are revived but not added to any level.
        TWINS.values().forEach(twin -> {
            twin.m_146912_();
            if (twin.m_9236_() instanceof ServerLevel level) level.m_7967_(twin);
        });
        TWINS.clear();
    }

    /**
     * Maps each slot to its part's item name, in the parts map's order; non-vehicles give an empty
     * map.
     */
    static Map<Integer, String> getPartSignature(Entity vehicle) {
        EntityVehicleF_Physics v = vehicleOf(vehicle);
        if (v == null) return Collections.emptyMap();
        Map<Integer, String> signature = new LinkedHashMap<>();
        v.parts.forEach((slot, part) -> signature.put(slot, part.itemName));
        return signature;
    }

    /**
     * Returns a copy of the slot's data, or an empty array when the slot or its data is missing.
     */
    static byte[] getPartData(Entity vehicle, int slot) {
        EntityVehicleF_Physics v = vehicleOf(vehicle);
        APart part = v == null ? null : v.parts.get(slot);
        return part == null || part.data == null ? new byte[0] : part.data.clone();
    }

    /** Makes the puppet's parts match the snapshot: {slot: {itemName, data}}. */
    static void applyPartSnapshot(Entity vehiclePuppet, Map<Integer, Object[]> snapshot) {
        // Works in two passes. First it removes each part whose slot is missing from the snapshot
        // or holds another item name. Then it adds a part from the snapshot for every slot that is
        // still empty. Example: with the puppet holding "a" in slot 0 and "b" in slot 1, and a
        // snapshot of {0: "a", 2: "c"}, slot 1 is removed, slot 0 keeps its current data and slot
        // 2 is added.
        EntityVehicleF_Physics v = vehicleOf(vehiclePuppet);
        if (v == null) return;
        // It iterates over a copy so that removePart can change the parts map during the loop.
        for (APart part : List.copyOf(v.parts.values())) {
            Object[] wanted = snapshot.get(part.placementSlot);
            if (wanted == null || !String.valueOf(wanted[0]).equals(part.itemName)) v.removePart(part);
        }
        // A wanted entry whose data is not a byte array is added with empty data.
        snapshot.forEach((slot, wanted) -> {
            if (!v.parts.containsKey(slot)) {
                v.addPartFromItem(String.valueOf(wanted[0]), wanted[1] instanceof byte[] data ? data : new byte[0], slot);
            }
        });
    }

    /**
     * Does nothing when the entity is not a physics vehicle.
     */
    static void addPart(Entity vehiclePuppet, int slot, String itemName, byte[] dataBytes) {
        EntityVehicleF_Physics v = vehicleOf(vehiclePuppet);
        if (v != null) v.addPartFromItem(itemName, dataBytes, slot);
    }

    /**
     * Does nothing when the entity is not a physics vehicle.
     */
    static void removePart(Entity vehiclePuppet, int slot) {
        EntityVehicleF_Physics v = vehicleOf(vehiclePuppet);
        if (v != null) v.removePart(v.parts.get(slot));
    }
}
