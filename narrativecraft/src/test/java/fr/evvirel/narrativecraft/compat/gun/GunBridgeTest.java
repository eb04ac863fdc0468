package fr.evvirel.narrativecraft.compat.gun;

import com.tacz.guns.api.entity.IGunOperator;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A recorded shot, melee and gun state replay on the playback entity through the stand-in TaCZ. */
class GunBridgeTest {

    @Test
    void recordedGunUseReplaysOnTheActor() {
        LivingEntity actor = new LivingEntity(EntityType.f_20490_, new ServerLevel(new MinecraftServer() {})) {};
        IGunOperator.Shooter shooter = (IGunOperator.Shooter) IGunOperator.fromLivingEntity(actor);
        assertTrue(GunBridge.AVAILABLE);
        assertFalse(GunBridge.isHoldingGun(actor));
        shooter.holdingGun = true;
        assertTrue(GunBridge.isHoldingGun(actor));

        GunBridge.shoot(actor, -10f, 45f);
        GunBridge.melee(actor);
        assertEquals(1, shooter.shots.size());
        assertArrayEquals(new float[] {-10f, 45f}, shooter.shots.get(0));
        assertEquals(1, shooter.melees);

        GunBridge.applyState(actor, 3);
        assertTrue(shooter.aiming && shooter.crawling);
        GunBridge.applyState(actor, -1);
        assertTrue(shooter.aiming, "a word with no state leaves the stance");
        GunBridge.applyState(actor, 0);
        assertFalse(shooter.aiming || shooter.crawling);
    }
}
