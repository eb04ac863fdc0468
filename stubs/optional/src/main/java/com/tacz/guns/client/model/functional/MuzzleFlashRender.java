package com.tacz.guns.client.model.functional;

/* Stand-in for TaCZ's MuzzleFlashRender: the members the mod calls, in their plainest working form. */
public class MuzzleFlashRender {
    public static boolean isSelf;
    private static long shootTimeStamp = -1;

    public static void onShoot() {
        shootTimeStamp = System.currentTimeMillis();
    }

    public static long shootTimeStamp() {
        return shootTimeStamp;
    }
}
