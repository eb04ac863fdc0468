package fr.evvirel.narrativecraft.client.compat.gun;

import fr.evvirel.narrativecraft.compat.gun.GunBridge;

import net.minecraft.world.entity.Entity;

/** Client-side hooks into TACZ. They no-op when TACZ is absent. See {@link GunBridge}. */
public final class GunClientBridge {

    private GunClientBridge() {}

    /**
     * Called when an actor fires. For a cutscene NPC the shot is recorded and TACZ's muzzle flash is triggered.
     */
    public static void onActorShot(Entity shooter) {
        // GunClientBridgeImpl refers to TACZ classes directly, so it must only be reached after
        // the AVAILABLE check.
        if (!GunBridge.AVAILABLE || shooter == null) {
            return;
        }
        // Catching Throwable also keeps linkage errors from a mismatched TACZ inside this call.
        try {
            GunClientBridgeImpl.onActorShot(shooter);
        } catch (Throwable ignored) {
            // failures in the TACZ call must not propagate
        }
    }

    /**
     * Called before an actor's hand is rendered. For a cutscene NPC that fired recently, TACZ's muzzle flash
     * render is told to treat the holder as the local player.
     */
    public static void beginHandRender(Entity holder) {
        if (!GunBridge.AVAILABLE || holder == null) {
            return;
        }
        // Same guard and catch as onActorShot, since this runs on every hand render.
        try {
            GunClientBridgeImpl.beginHandRender(holder);
        } catch (Throwable ignored) {
            // failures in the TACZ call must not propagate
        }
    }

}
