/*
 * Gives playback access to a recorded entity; setActiveSyncedData does nothing by default.
 */
package fr.evvirel.narrativecraft.api.playback;

import net.minecraft.world.entity.Entity;

public interface IPlaybackContext {

    Entity getEntity();

    int getRecordingId();

    void respawnEntity();

    Entity getOrCreatePhotonAnchor();

    default void setActiveSyncedData(byte[] data) {
    }

}
