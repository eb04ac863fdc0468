package com.tacz.guns.api.entity;

import com.tacz.guns.api.event.common.GunMeleeEvent;
import com.tacz.guns.api.event.common.GunShootEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

/* Stand-in for TaCZ's IGunOperator: the members the mod calls, in their plainest working form. */
public interface IGunOperator {

    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return Shooter.of(entity);
    }

    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw);

    void melee();

    void aim(boolean isAim);

    void crawl(boolean isCrawl);

    /** One entity's gun handling: what it holds, its stance and the shots it fired. */
    final class Shooter implements IGunOperator {
        private static final Map<LivingEntity, Shooter> SHOOTERS = new WeakHashMap<>();
        public boolean holdingGun;
        public int ammo = 30;
        public boolean aiming;
        public boolean crawling;
        public int melees;
        /** Each shot as {pitch, yaw}. */
        public final List<float[]> shots = new ArrayList<>();

        static synchronized Shooter of(LivingEntity entity) {
            return SHOOTERS.computeIfAbsent(entity, Shooter::new);
        }

        @Override
        public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw) {
            if (!holdingGun) return ShootResult.NOT_DRAW;
            if (ammo <= 0) return ShootResult.NO_AMMO;
            ammo--;
            shots.add(new float[] {pitch.get(), yaw.get()});
            MinecraftForge.EVENT_BUS.post(new GunShootEvent(entity.get()));
            return ShootResult.SUCCESS;
        }

        @Override
        public void melee() {
            if (!holdingGun) return;
            melees++;
            MinecraftForge.EVENT_BUS.post(new GunMeleeEvent(entity.get()));
        }

        @Override
        public void aim(boolean isAim) {
            aiming = isAim && holdingGun;
        }

        @Override
        public void crawl(boolean isCrawl) {
            crawling = isCrawl;
        }

        /** The entity is held weakly, as the map holds its key; TaCZ posts its gun events for it on Forge's bus. */
        private final WeakReference<LivingEntity> entity;

        private Shooter(LivingEntity entity) {
            this.entity = new WeakReference<>(entity);
        }

        @Override
        public boolean getSynIsAiming() {
            return aiming;
        }
    }

    boolean getSynIsAiming();
}
