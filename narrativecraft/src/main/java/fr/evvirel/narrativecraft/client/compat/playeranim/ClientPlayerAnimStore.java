package fr.evvirel.narrativecraft.client.compat.playeranim;

import fr.evvirel.narrativecraft.compat.playeranim.PlayerAnimPose;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-entity captured animated-model poses and the capture-mode flag. Poses are
 * keyed by entity id; storing one installs the {@link PlayerAnimBridge} replay
 * layer for that entity.
 */
public final class ClientPlayerAnimStore {

    private static final Map<Integer, PlayerAnimPose> POSES = new ConcurrentHashMap<>();

    private ClientPlayerAnimStore() {
    }

    private static volatile boolean capturing;

    /** Whether poses are currently being captured. */
    public static boolean isCapturing() {
        return capturing;
    }

    public static void setCapturing(boolean value) {
        capturing = value;
    }

    public static void put(int entityId, PlayerAnimPose pose) {
        // The pose is stored before the layer is installed, so the layer finds it at once. Every
        // put retries the install in case an earlier attempt returned early.
        POSES.put(entityId, pose);
        PlayerAnimBridge.applyReplay(entityId);
    }

    public static PlayerAnimPose get(int entityId) {
        return POSES.get(entityId);
    }

    public static void remove(int entityId) {
        // The installed layer stays. It goes inactive because get now returns null.
        POSES.remove(entityId);
    }

    public static void clear() {
        // Resetting the bridge means the next put installs the layer again.
        POSES.clear();
        PlayerAnimBridge.reset();
    }
}
