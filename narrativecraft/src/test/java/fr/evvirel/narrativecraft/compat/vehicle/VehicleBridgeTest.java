package fr.evvirel.narrativecraft.compat.vehicle;

import fr.evvirel.narrativecraft.network.vehicle.S2CVehicleTransform;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import mcinterface1201.BuilderEntityExisting;
import mcinterface1201.BuilderEntityLinkedSeat;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartSeat;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A recorded vehicle replays on a vehicle of the stand-in Immersive Vehicles through the bridge. */
class VehicleBridgeTest {

    private final ServerLevel level = new ServerLevel(new MinecraftServer() {});

    private static BuilderEntityExisting vehicle(Level level) {
        EntityVehicleF_Physics vehicle = new EntityVehicleF_Physics();
        vehicle.itemName = "car";
        return new BuilderEntityExisting(level, vehicle);
    }

    @AfterEach
    void reset() {
        VehicleBridge.reset();
    }

    @Test
    void recordedTransformHoldsThroughPhysicsAndReachesTheClientVehicle() {
        BuilderEntityExisting recorded = vehicle(level);
        ((EntityVehicleF_Physics) recorded.entity).motion.set(1, 0, 0);
        recorded.m_8119_();
        double[] transform = VehicleBridge.captureTransform(recorded);
        assertEquals(VehicleBridge.TRANSFORM_LEN, transform.length);
        assertEquals(1, transform[0]);

        BuilderEntityExisting puppet = vehicle(level);
        VehicleBridge.applyTransform(puppet, transform);
        assertEquals(1, puppet.m_20185_());
        // A physics tick, then the hook the mixin adds at its end.
        puppet.entity.update();
        VehicleBridge.postPhysics(puppet.entity);
        assertArrayEquals(transform, VehicleBridge.captureTransform(puppet));

        // The server sends the transform; the client vehicle with the same UUID takes it.
        ByteBuf buf = Unpooled.buffer();
        S2CVehicleTransform.STREAM_CODEC.encode(buf, new S2CVehicleTransform(VehicleBridge.getInternalUuid(puppet),
                S2CVehicleTransform.encode(transform)));
        S2CVehicleTransform received = S2CVehicleTransform.STREAM_CODEC.decode(buf);
        BuilderEntityExisting client = vehicle(new Level(true) {});
        client.entity.uniqueUUID = received.vehicleUuid();
        VehicleBridge.setRemoteTransform(received.vehicleUuid(), S2CVehicleTransform.decode(received.transform()));
        assertArrayEquals(transform, VehicleBridge.captureTransform(client));

        // Released, the puppet's physics run again.
        VehicleBridge.release(puppet);
        puppet.entity.update();
        VehicleBridge.postPhysics(puppet.entity);
        assertFalse(VehicleBridge.captureTransform(puppet)[0] == transform[0]);
    }

    @Test
    void variablesAndPartsReplayOnThePuppet() {
        BuilderEntityExisting recorded = vehicle(level);
        recorded.entity.setVariable("throttle", 0.75);
        ((EntityVehicleF_Physics) recorded.entity).addPartFromItem("seat_front", new byte[] {1, 2}, 0);
        ((EntityVehicleF_Physics) recorded.entity).addPartFromItem("wheel", null, 3);

        BuilderEntityExisting puppet = vehicle(level);
        ((EntityVehicleF_Physics) puppet.entity).addPartFromItem("engine", null, 3);
        VehicleBridge.applyVariables(puppet, VehicleBridge.captureVariables(recorded));
        assertEquals(0.75, puppet.entity.getVariable("throttle"));

        Map<Integer, String> signature = VehicleBridge.getPartSignature(recorded);
        assertEquals(Map.of(0, "seat_front", 3, "wheel"), signature);
        VehicleBridge.applyPartSnapshot(puppet, Map.of(
                0, new Object[] {"seat_front", VehicleBridge.getPartData(recorded, 0)},
                3, new Object[] {"wheel", VehicleBridge.getPartData(recorded, 3)}));
        assertEquals(signature, VehicleBridge.getPartSignature(puppet));
        assertArrayEquals(new byte[] {1, 2}, VehicleBridge.getPartData(puppet, 0));

        VehicleBridge.removePart(puppet, 3);
        assertEquals(Map.of(0, "seat_front"), VehicleBridge.getPartSignature(puppet));
    }

    @Test
    void actorIsSeatedInTheNearestSeatAndReseatedAfterLeaving() {
        BuilderEntityExisting car = vehicle(level);
        EntityVehicleF_Physics vehicle = (EntityVehicleF_Physics) car.entity;
        PartSeat driverSeat = (PartSeat) vehicle.addPartFromItem("seat", null, 0);
        driverSeat.localOffset.set(1, 0, 0);
        PartSeat passengerSeat = (PartSeat) vehicle.addPartFromItem("seat", null, 1);
        passengerSeat.localOffset.set(-1, 0, 0);
        vehicle.angles.y = 90;
        LivingEntity actor = new LivingEntity(EntityType.f_20490_, level) {};

        double[] seatPos = VehicleBridge.getSeatPos(new BuilderEntityLinkedSeat(level, passengerSeat));
        VehicleBridge.seatActor(actor, car, seatPos);
        assertTrue(VehicleBridge.hasInternalRider(passengerSeat));
        assertFalse(VehicleBridge.hasInternalRider(driverSeat));
        assertEquals(90f, VehicleBridge.getVehicleYaw(actor));
        assertSame(car, VehicleBridge.getRiddenVehicle(actor));
        assertTrue(VehicleBridge.isPuppetWrapper(mcinterface1201.WrapperEntity.getWrapperFor(actor)));

        Object key = new Object();
        VehicleBridge.rememberActorSeat(key, VehicleBridge.getInternalUuid(car), seatPos);
        VehicleBridge.unseatActor(actor);
        assertTrue(Float.isNaN(VehicleBridge.getVehicleYaw(actor)));
        assertTrue(VehicleBridge.reseatActorIfNeeded(key, actor));
        assertTrue(VehicleBridge.hasInternalRider(passengerSeat));
        assertFalse(VehicleBridge.reseatActorIfNeeded(key, actor));

        VehicleBridge.forgetActorSeat(key);
        VehicleBridge.unseatActor(actor);
        assertFalse(VehicleBridge.reseatActorIfNeeded(key, actor));
        assertNull(VehicleBridge.getRiddenVehicle(actor));
    }
}
