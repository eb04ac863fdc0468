/*
 * Records once in @BeforeAll and leaves what the four tests read in static fields. A Main host's
 * local player gets a PlayerAnimator layer that raises the right arm, an Epic Fight attack set
 * 0.25 into its run, a TaCZ gun it holds, and a seat in an Immersive Vehicles car at x 3.
 * Recording runs two ticks, with the car's motion, angles, throttle and a new part, and the gun's
 * shot, melee and aim, set between them; it is saved as 'swing' and played back at once. The
 * puppet's client copy is then added by hand and two playback ticks run, with the car's state
 * sampled between them.
 */
package fr.evvirel.narrativecraft.compat;

import com.mojang.authlib.GameProfile;
import com.tacz.guns.api.entity.IGunOperator;
import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;
import fr.evvirel.narrativecraft.playback.Playback;
import fr.evvirel.narrativecraft.playback.PlaybackContext;
import mcinterface1201.BuilderEntityExisting;
import mcinterface1201.BuilderEntityLinkedSeat;
import mcinterface1201.WrapperEntity;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The local player, recorded while PlayerAnimator and Epic Fight animate it and it fires a TaCZ gun, is played back:
 * its client sent the captured animations to the recording and TaCZ's events the gun's use; the puppet replays them.
 * It sits in an Immersive Vehicles car, which is recorded too, and the car's puppet replays it.
 */
class CompatRecordingTest {

    /**
     * Registry name of the Epic Fight attack played on the recorded player and expected on the
     * puppet.
     */
    private static final ResourceLocation ATTACK = new ResourceLocation("epicfight", "biped/combat/sword_auto1");
    /**
     * Client copy of the playback's master entity, built and registered by this setup.
     */
    private static LocalPlayer puppet;
    /**
     * Gun state of the master entity, where the replayed shot, melee and aim land.
     */
    private static IGunOperator.Shooter puppetGun;
    /**
     * The car the player sits in while recording.
     */
    private static BuilderEntityExisting recordedCar;
    /**
     * The last playback context entity that is a BuilderEntityExisting, taken as the car's puppet.
     */
    private static BuilderEntityExisting puppetCar;
    /**
     * The client's copy of the recorded car, built with the same UUID.
     */
    private static BuilderEntityExisting clientCar;
    /**
     * Transform of the recorded car taken mid-recording; the puppet car and the client's car must
     * match it.
     */
    private static double[] recordedTransform;
    /**
     * What the recorded car's m_213877_ answered after the first playback tick.
     */
    private static boolean carSteppedAside;
    /**
     * The vehicle VehicleBridge reports the master riding at that same moment.
     */
    private static Entity masterRode;

    @BeforeAll
    static void recordAndPlayBack(@TempDir Path gameDir) throws Exception {
        // Output is discarded; nothing here reads it.
        Main host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(OutputStream.nullOutputStream()));
        PlayerAnimationAccess.getPlayerAnimLayer(host.client.f_91074_).addAnimLayer(1, new IAnimation() {
            @Override public boolean isActive() { return true; }
            @Override public void setupAnim(float tickDelta) {}
            @Override public Vec3f get3DTransform(String part, TransformType type, float tickDelta, Vec3f value) {
                // The right arm raised: its pitch is set, its other axes and every other part pass through.
                return part.equals("rightArm") && type == TransformType.ROTATION ? new Vec3f(-1.5f, value.getY(), value.getZ()) : value;
            }
        });
        ClientAnimator animator = (ClientAnimator) EpicFightCapabilities.getPlayerPatch(host.client.f_91074_).getAnimator();
        animator.playAnimation(new ActionAnimation(ATTACK, 1f), 0f);
        // An elapsed time of 0.25, which the replay test expects back within 0.1.
        animator.getCompositeLayer(Layer.Priority.HIGHEST).animationPlayer.setElapsedTime(0.25f, 0.25f);

        IGunOperator.Shooter gun = (IGunOperator.Shooter) IGunOperator.fromLivingEntity(host.player);
        // Set by hand so that the shooter holds a gun before the shots below.
        gun.holdingGun = true;

        EntityVehicleF_Physics car = new EntityVehicleF_Physics();
        car.itemName = "car";
        car.position.set(3, 0, 0);
        recordedCar = new BuilderEntityExisting(host.player.m_284548_(), car);
        host.player.m_284548_().m_7967_(recordedCar);
        // Slot 0 is a seat carrying the byte array {7}; the puppet car must come back with the
        // same bytes at slot 0.
        APart seat = car.addPartFromItem("seat", new byte[] {7}, 0);
        seat.setRider(WrapperEntity.getWrapperFor(host.player));
        host.player.m_7998_(new BuilderEntityLinkedSeat(host.player.m_284548_(), seat), true);
        // The car's copy on the client, as the game would send it.
        clientCar = new BuilderEntityExisting(host.client.f_91073_, new EntityVehicleF_Physics());
        // Sharing the recorded car's UUID lets the transform sent during playback find this client
        // copy.
        clientCar.entity.uniqueUUID = car.uniqueUUID;

        host.handle("/nc record start");
        host.handle("tick 1");
        // Between the two recorded ticks the car gets motion, angles (0, 90, 0), a throttle
        // variable and a wheel at slot 3.
        car.motion.set(0.5, 0, 0.25);
        car.angles.set(0, 90, 0);
        recordedCar.m_8119_();
        car.setVariable("throttle", 0.5);
        car.addPartFromItem("wheel", null, 3);
        // Taken after the m_8119_ call above, so it is the transform the puppet car must
        // reproduce.
        recordedTransform = VehicleBridge.captureTransform(recordedCar);
        // The values -10 and 45 set here are what the replayed shot must carry, in that order.
        host.player.m_146926_(-10f);
        host.player.m_146922_(45f);
        gun.shoot(host.player::m_146909_, host.player::m_146908_);
        gun.melee();
        gun.aim(true);
        host.handle("tick 1");
        // Saved under the name swing and played straight away by the same name.
        host.handle("/nc record save swing");
        host.handle("/nc playback play swing");
        // get(0) takes the playback just started.
        Playback playback = NarrativeCraftMod.getInstance().getPlaybackManager().getActivePlaybacks().get(0);
        Entity master = playback.getMasterEntity();
        // The puppet holds the gun its replayed main hand gives it.
        puppetGun = (IGunOperator.Shooter) IGunOperator.fromLivingEntity((LivingEntity) master);
        puppetGun.holdingGun = true;
        // The puppet's copy on the client, as the game would send it; the stand-in host sends no entities.
        puppet = new LocalPlayer(host.client.f_91073_, new GameProfile(master.m_20148_(), "Player"));
        // Registered in the client level under master's m_19879_ id and built with master's UUID,
        // so it pairs with the server entity.
        host.client.f_91073_.m_104627_(master.m_19879_(), puppet);
        host.handle("tick 1");
        // If several contexts hold a BuilderEntityExisting, the last one wins.
        for (PlaybackContext context : playback.getContexts()) {
            if (context.getEntity() instanceof BuilderEntityExisting builder) puppetCar = builder;
        }
        // Halfway: the car's puppet plays in the real car's place, the player's puppet in its seat.
        carSteppedAside = recordedCar.m_213877_();
        masterRode = VehicleBridge.getRiddenVehicle(master);
        // The final tick plays the recording to its end, after which the vehicle test expects the
        // puppet gone and the real car back.
        host.handle("tick 1");
    }

    @Test
    void playerAnimatorPoseReplaysOnThePuppet() {
        // The input (0.1, 0.2, 0.3) stands in for the puppet's own pose; only its x is replaced,
        // by -1.5.
        Vec3f rightArm = PlayerAnimationAccess.getPlayerAnimLayer(puppet)
                .get3DTransform("rightArm", TransformType.ROTATION, 0f, new Vec3f(0.1f, 0.2f, 0.3f));
        assertEquals(-1.5f, rightArm.getX());
        assertEquals(0.2f, rightArm.getY(), "an axis the animation left alone stays the puppet's own");
        // The recorded layer leaves head alone, so its x stays the given 0.1.
        Vec3f head = PlayerAnimationAccess.getPlayerAnimLayer(puppet)
                .get3DTransform("head", TransformType.ROTATION, 0f, new Vec3f(0.1f, 0.2f, 0.3f));
        assertEquals(0.1f, head.getX());
    }

    @Test
    void epicFightAnimationReplaysOnThePuppetAtItsRecordedTime() {
        ClientAnimator animator = (ClientAnimator) EpicFightCapabilities.getPlayerPatch(puppet).getAnimator();
        AnimationPlayer player = animator.getCompositeLayer(Layer.Priority.HIGHEST).animationPlayer;
        assertEquals(ATTACK, player.getAnimation().registryName());
        // A tolerance of 0.1 lets the replay land a little off the recorded 0.25.
        assertEquals(0.25f, player.getElapsedTime(), 0.1f);
    }

    @Test
    void recordedShotMeleeAndAimReplayOnThePuppet() {
        // One shot, one melee and aim on, since each call happened once while recording.
        assertEquals(1, puppetGun.shots.size());
        assertArrayEquals(new float[] {-10f, 45f}, puppetGun.shots.get(0));
        assertEquals(1, puppetGun.melees);
        assertTrue(puppetGun.aiming);
    }

    @Test
    void recordedVehicleReplaysOnItsPuppetAndReachesTheClient() {
        assertTrue(carSteppedAside, "the real car steps aside while its puppet plays");
        // At the halfway tick the master rode the puppet car, not the recorded one.
        assertSame(puppetCar, masterRode);
        assertArrayEquals(recordedTransform, VehicleBridge.captureTransform(puppetCar));
        assertEquals(0.5, puppetCar.entity.getVariable("throttle"));
        // Slots 0 and 3 are the seat and the wheel, so the part added mid-recording was replayed
        // too.
        assertEquals(Map.of(0, "seat", 3, "wheel"), VehicleBridge.getPartSignature(puppetCar));
        assertArrayEquals(new byte[] {7}, VehicleBridge.getPartData(puppetCar, 0));
        // S2CVehicleTransform reached the client: its copy of the car stands where the puppet does.
        assertArrayEquals(recordedTransform, VehicleBridge.captureTransform(clientCar));
        // Played to its end, the puppet is gone and the real car back in its level.
        assertTrue(puppetCar.m_213877_());
        // Gathers the entities of the recorded car's level through m_8583_ to look for the real
        // car.
        List<Entity> level = new ArrayList<>();
        ((ServerLevel) recordedCar.m_9236_()).m_8583_().forEach(level::add);
        assertTrue(level.contains(recordedCar));
    }
}
