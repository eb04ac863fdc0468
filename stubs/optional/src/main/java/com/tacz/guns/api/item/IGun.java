package com.tacz.guns.api.item;

import com.tacz.guns.api.entity.IGunOperator;

import net.minecraft.world.entity.LivingEntity;

/* Stand-in for TaCZ's IGun: the members the mod calls, in their plainest working form. */
public interface IGun {

    static boolean mainhandHoldGun(LivingEntity entity) {
        return ((IGunOperator.Shooter) IGunOperator.fromLivingEntity(entity)).holdingGun;
    }
}
