package fr.evvirel.narrativecraft.compat.gun;

import com.tacz.guns.api.event.common.GunMeleeEvent;
import com.tacz.guns.api.event.common.GunShootEvent;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.compat.gun.GunClientBridge;
import fr.evvirel.narrativecraft.recording.actions.GunMeleeAction;
import fr.evvirel.narrativecraft.recording.actions.GunShootAction;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

/**
 * Listens to TACZ's shoot and melee events. On the server a recorded shooter gets a
 * {@link GunShootAction} or {@link GunMeleeAction}; on the client a shot goes to
 * {@link GunClientBridge#onActorShot}. Registered only when TACZ is present.
 */
public final class GunEventHandler {

    private GunEventHandler() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(GunEventHandler::onShoot);
        MinecraftForge.EVENT_BUS.addListener(GunEventHandler::onMelee);
    }

    private static void onShoot(GunShootEvent event) {
        LivingEntity shooter = event.getShooter();
        if (shooter.m_9236_().m_5776_()) {
            GunClientBridge.onActorShot(shooter);
            return;
        }
        var data = NarrativeCraftMod.getInstance().getRecordingManager().getRecordingEntityData(shooter);
        if (data == null) return;
        // The aim at the moment of the shot, replayed as recorded.
        data.addAction(new GunShootAction(data.getRecordingTick(), shooter.m_146909_(), shooter.m_146908_()));
    }

    private static void onMelee(GunMeleeEvent event) {
        LivingEntity shooter = event.getShooter();
        if (shooter.m_9236_().m_5776_()) return;
        var data = NarrativeCraftMod.getInstance().getRecordingManager().getRecordingEntityData(shooter);
        if (data == null) return;
        data.addAction(new GunMeleeAction(data.getRecordingTick()));
    }
}
