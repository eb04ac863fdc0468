/*
 * Forwards every call to VehicleBridgeImpl only when an external vehicle physics class can be
 * loaded, so the rest of the program can call these methods whether or not that class is present.
 * Each public method first checks AVAILABLE and its own null arguments, then calls the impl inside
 * a try that catches Throwable. When the class is absent, an argument is null or the impl throws,
 * the method returns a neutral result instead of failing: null, false, NaN, an empty map or an
 * empty array, or it simply does nothing. Any state that must persist between calls, such as
 * remembered seats or remote transforms, is kept behind VehicleBridgeImpl rather than here.
 */
package fr.evvirel.narrativecraft.compat.vehicle;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class VehicleBridge {

    public static final int TRANSFORM_LEN = 10;
    /**
     * Compared by isHelperEntityId, along with RENDER_ENTITY_ID, to the string form of an entity
     * type identifier.
     */
    public static final String SEAT_ENTITY_ID = "mts:builder_seat";
    public static final String RENDER_ENTITY_ID = "mts:builder_rendering";

    /**
     * Evaluated once, during class initialization. Every method tests it before touching
     * VehicleBridgeImpl, so the impl is never called when the probed class could not be loaded.
     */
    public static final boolean AVAILABLE = detect();

    private VehicleBridge() {}

    /**
     * Class.forName(String) also initializes the class it loads. Catching Throwable therefore
     * turns a missing class, a linkage error or a failing static initializer into false.
     */
    private static boolean detect() {
        try {
            Class.forName("minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isHelperEntityId(String entityId) {
        // Calling equals on the constants makes a null entityId return false without an exception.
        return SEAT_ENTITY_ID.equals(entityId) || RENDER_ENTITY_ID.equals(entityId);
    }

    public static boolean isHelperEntity(Entity entity) {
        if (entity == null) return false;
        // The result of m_20613_ applied to the entity's m_6095_ value is turned into a string and
        // matched against the two helper ids.
        return isHelperEntityId(EntityType.m_20613_(entity.m_6095_()).toString());
    }

    /**
     * A null return means "no transform": the bridge is unavailable, the actor is null or the impl
     * threw. Callers must check for null before they index the array.
     */
    public static double[] getRiddenVehicleTransform(Entity seatedActor, float partialTick) {
        if (!AVAILABLE || seatedActor == null) return null;
        try {
            return VehicleBridgeImpl.getRiddenVehicleTransform(seatedActor, partialTick);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static double[] getVehicleTransform(Entity entity, float partialTick) {
        if (!AVAILABLE || entity == null) return null;
        try {
            return VehicleBridgeImpl.getVehicleTransform(entity, partialTick);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static String getVehicleName(Entity entity) {
        if (!AVAILABLE || entity == null) return null;
        try {
            return VehicleBridgeImpl.getVehicleName(entity);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns false both for a non-vehicle and for any failure, so false does not tell these cases
     * apart.
     */
    public static boolean isVehicle(Entity entity) {
        if (!AVAILABLE || entity == null) return false;
        try {
            return VehicleBridgeImpl.isVehicle(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static double[] captureTransform(Entity entity) {
        if (!AVAILABLE || entity == null) return null;
        try {
            return VehicleBridgeImpl.captureTransform(entity);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Map<String, Double> captureVariables(Entity entity) {
        if (!AVAILABLE || entity == null) return null;
        try {
            return VehicleBridgeImpl.captureVariables(entity);
        } catch (Throwable ignored) {
            return null;
        }
    }


    public static Entity getRiddenVehicle(Entity riddenEntity) {
        if (!AVAILABLE || riddenEntity == null) return null;
        try {
            return VehicleBridgeImpl.getRiddenVehicle(riddenEntity);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A null transform is ignored here. Any exception from the impl is swallowed, so the entity
     * may be left unchanged without any signal to the caller.
     */
    public static void applyTransform(Entity entity, double[] transform) {
        if (!AVAILABLE || entity == null || transform == null) return;
        try {
            VehicleBridgeImpl.applyTransform(entity, transform);
        } catch (Throwable ignored) {}
    }

    public static void applyVariables(Entity entity, Map<String, Double> variables) {
        if (!AVAILABLE || entity == null || variables == null) return;
        try {
            VehicleBridgeImpl.applyVariables(entity, variables);
        } catch (Throwable ignored) {}
    }

    /**
     * Accepts Object rather than Entity, so callers can pass wrapper instances. Only a null
     * argument is rejected before the call.
     */
    public static boolean hasInternalRider(Object ivEntity) {
        if (!AVAILABLE || ivEntity == null) return false;
        try {
            return VehicleBridgeImpl.hasInternalRider(ivEntity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void postPhysics(Object ivEntity) {
        if (!AVAILABLE || ivEntity == null) return;
        try {
            VehicleBridgeImpl.postPhysics(ivEntity);
        } catch (Throwable ignored) {}
    }


    public static double[] getSeatPos(Entity riddenLinkedSeat) {
        if (!AVAILABLE || riddenLinkedSeat == null) return null;
        try {
            return VehicleBridgeImpl.getSeatPos(riddenLinkedSeat);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Only AVAILABLE is checked here; driver, vehiclePuppet and seatPos reach the impl even when
     * they are null. Any failure that results is swallowed.
     */
    public static void seatActor(Entity driver, Entity vehiclePuppet, double[] seatPos) {
        if (!AVAILABLE) return;
        try {
            VehicleBridgeImpl.seatActor(driver, vehiclePuppet, seatPos);
        } catch (Throwable ignored) {}
    }

    /**
     * Returns false when unavailable, when actor is null or when the impl throws, as well as
     * whatever false result the impl itself gives.
     */
    public static boolean repairSeat(Entity actor) {
        if (!AVAILABLE || actor == null) return false;
        try {
            return VehicleBridgeImpl.repairSeat(actor);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Like seatActor, this passes a null driver through, and catching Throwable hides any error
     * that follows.
     */
    public static void unseatActor(Entity driver) {
        if (!AVAILABLE) return;
        try {
            VehicleBridgeImpl.unseatActor(driver);
        } catch (Throwable ignored) {}
    }

    /**
     * Uses NaN to mean "unknown". Test the result with Float.isNaN, because NaN == NaN is false.
     */
    public static float getVehicleYaw(Entity seatedActor) {
        if (!AVAILABLE || seatedActor == null) return Float.NaN;
        try {
            return VehicleBridgeImpl.getVehicleYaw(seatedActor);
        } catch (Throwable ignored) {
            return Float.NaN;
        }
    }

    public static UUID getRiddenVehicleUuid(Entity riddenLinkedSeat) {
        if (!AVAILABLE || riddenLinkedSeat == null) return null;
        try {
            return VehicleBridgeImpl.getRiddenVehicleUuid(riddenLinkedSeat);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Entity findVehicleByUuid(ServerLevel level, UUID uuid) {
        if (!AVAILABLE || level == null || uuid == null) return null;
        try {
            return VehicleBridgeImpl.findVehicleByUuid(level, uuid);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Together with forgetActorSeat and reseatActorIfNeeded, this uses actorKey to index seat data
     * held inside VehicleBridgeImpl. The key is passed unchecked here and may be null.
     */
    public static void rememberActorSeat(Object actorKey, UUID vehicleUuid, double[] seatPos) {
        if (!AVAILABLE) return;
        try {
            VehicleBridgeImpl.rememberActorSeat(actorKey, vehicleUuid, seatPos);
        } catch (Throwable ignored) {}
    }

    public static void forgetActorSeat(Object actorKey) {
        if (!AVAILABLE) return;
        try {
            VehicleBridgeImpl.forgetActorSeat(actorKey);
        } catch (Throwable ignored) {}
    }

    /**
     * actor must be non-null or the call returns false, but actorKey is not checked.
     */
    public static boolean reseatActorIfNeeded(Object actorKey, Entity actor) {
        if (!AVAILABLE || actor == null) return false;
        try {
            return VehicleBridgeImpl.reseatActorIfNeeded(actorKey, actor);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean hideRidingFromRender(Object wrapperEntity) {
        if (!AVAILABLE || wrapperEntity == null) return false;
        try {
            return VehicleBridgeImpl.hideRidingFromRender(wrapperEntity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Double.NaN means no offset could be obtained, so callers must use Double.isNaN rather than
     * compare with ==.
     */
    public static double getPuppetSeatOffset(Object wrapperEntity) {
        if (!AVAILABLE || wrapperEntity == null) return Double.NaN;
        try {
            return VehicleBridgeImpl.getPuppetSeatOffset(wrapperEntity);
        } catch (Throwable ignored) {
            return Double.NaN;
        }
    }

    public static boolean isPuppetWrapper(Object wrapperEntity) {
        if (!AVAILABLE || wrapperEntity == null) return false;
        try {
            return VehicleBridgeImpl.isPuppetWrapper(wrapperEntity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static UUID getInternalUuid(Entity entity) {
        if (!AVAILABLE || entity == null) return null;
        try {
            return VehicleBridgeImpl.getInternalUuid(entity);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Works as a pair with restoreRealTwin, using the same initialNbt. The two calls are
     * independent, so a failed remove does not stop a later restore.
     */
    public static void removeRealTwin(CompoundTag initialNbt, ServerLevel level) {
        if (!AVAILABLE || initialNbt == null || level == null) return;
        try {
            VehicleBridgeImpl.removeRealTwin(initialNbt, level);
        } catch (Throwable ignored) {}
    }

    public static void restoreRealTwin(CompoundTag initialNbt, ServerLevel level) {
        if (!AVAILABLE || initialNbt == null || level == null) return;
        try {
            VehicleBridgeImpl.restoreRealTwin(initialNbt, level);
        } catch (Throwable ignored) {}
    }

    public static void release(Entity entity) {
        if (!AVAILABLE || entity == null) return;
        try {
            VehicleBridgeImpl.release(entity);
        } catch (Throwable ignored) {}
    }

    /**
     * Neither vehicleUuid nor transform is checked here. clearRemoteTransforms is the matching
     * call that empties whatever this one stores in the impl.
     */
    public static void setRemoteTransform(UUID vehicleUuid, double[] transform) {
        if (!AVAILABLE) return;
        try {
            VehicleBridgeImpl.setRemoteTransform(vehicleUuid, transform);
        } catch (Throwable ignored) {}
    }

    public static void clearRemoteTransforms() {
        if (!AVAILABLE) return;
        try {
            VehicleBridgeImpl.clearRemoteTransforms();
        } catch (Throwable ignored) {}
    }

    /**
     * Does nothing when the bridge is unavailable. Otherwise the impl decides what state is
     * cleared.
     */
    public static void reset() {
        if (!AVAILABLE) return;
        try {
            VehicleBridgeImpl.reset();
        } catch (Throwable ignored) {}
    }

    /**
     * The fallback Collections.emptyMap() is immutable, so callers must copy the result before
     * they add entries.
     */
    public static Map<Integer, String> getPartSignature(Entity vehicle) {
        if (!AVAILABLE || vehicle == null) return Collections.emptyMap();
        try {
            return VehicleBridgeImpl.getPartSignature(vehicle);
        } catch (Throwable ignored) {
            return Collections.emptyMap();
        }
    }

    /**
     * Returns an empty array rather than null on every fallback path, so callers can read its
     * length without a null check. slot itself is not validated here.
     */
    public static byte[] getPartData(Entity vehicle, int slot) {
        if (!AVAILABLE || vehicle == null) return new byte[0];
        try {
            return VehicleBridgeImpl.getPartData(vehicle, slot);
        } catch (Throwable ignored) {
            return new byte[0];
        }
    }

    /**
     * Each snapshot entry maps a slot to an Object[] whose layout is defined by VehicleBridgeImpl.
     */
    public static void applyPartSnapshot(Entity vehiclePuppet, Map<Integer, Object[]> snapshot) {
        if (!AVAILABLE || vehiclePuppet == null || snapshot == null) return;
        try {
            VehicleBridgeImpl.applyPartSnapshot(vehiclePuppet, snapshot);
        } catch (Throwable ignored) {}
    }

    /**
     * vehiclePuppet, itemName and dataBytes are passed unchecked. A failed add is silent, just
     * like a failed removePart.
     */
    public static void addPart(Entity vehiclePuppet, int slot, String itemName, byte[] dataBytes) {
        if (!AVAILABLE) return;
        try {
            VehicleBridgeImpl.addPart(vehiclePuppet, slot, itemName, dataBytes);
        } catch (Throwable ignored) {}
    }

    public static void removePart(Entity vehiclePuppet, int slot) {
        if (!AVAILABLE) return;
        try {
            VehicleBridgeImpl.removePart(vehiclePuppet, slot);
        } catch (Throwable ignored) {}
    }
}
