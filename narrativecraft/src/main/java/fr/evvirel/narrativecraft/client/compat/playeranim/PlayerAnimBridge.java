package fr.evvirel.narrativecraft.client.compat.playeranim;

import fr.evvirel.narrativecraft.compat.playeranim.PlayerAnimPose;

import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Entry point for animated-model (PlayerAnimator) interop. Every public method
 * no-ops when PlayerAnimator is absent (AVAILABLE is false). Actual API calls
 * live in {@link PlayerAnimBridgeImpl}, which is only reached when AVAILABLE is true.
 */
public final class PlayerAnimBridge {

    /**
     * Detected once, when the class initialises.
     */
    public static final boolean AVAILABLE = detect();

    private PlayerAnimBridge() {
    }

    private static boolean detect() {
        try {
            // This is only a name lookup. This class links no PlayerAnimator type, so it loads
            // without the library.
            Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Capture the player's live PlayerAnimator pose, or null when PlayerAnimator is absent or the player is null. */
    public static PlayerAnimPose capture(AbstractClientPlayer player) {
        if (!AVAILABLE || player == null) {
            return null;
        }
        return PlayerAnimBridgeImpl.capture(player);
    }

    /** Whether the player's animated rig is currently driven by a PlayerAnimator animation. */
    public static boolean isDriving(AbstractClientPlayer player) {
        if (!AVAILABLE || player == null) {
            return false;
        }
        return PlayerAnimBridgeImpl.isDriving(player);
    }

    /** Install the replay layer for an entity once. */
    public static void applyReplay(int entityId) {
        if (!AVAILABLE) {
            return;
        }
        // PlayerAnimBridgeImpl is only loaded from behind this check.
        PlayerAnimBridgeImpl.applyReplay(entityId);
    }

    /** Forget all installed replay layers. */
    public static void reset() {
        if (!AVAILABLE) {
            return;
        }
        PlayerAnimBridgeImpl.reset();
    }
}
