package com.tacz.guns.api.entity;

/* Stand-in for TaCZ's ShootResult: the members the mod calls, in their plainest working form. */
public enum ShootResult {
    SUCCESS, NOT_DRAW, NO_AMMO
}
