/*
 * An event carrying a player patch and a render flag that listeners may change.
 */
package yesman.epicfight.api.client.forgeevent;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

import net.minecraftforge.eventbus.api.Event;

/* Stand-in for Epic Fight's RenderEpicFightPlayerEvent: the members the mod calls, in their plainest working form. */
public class RenderEpicFightPlayerEvent extends Event {
    private final PlayerPatch<?> playerPatch;
    private boolean shouldRender;

    public RenderEpicFightPlayerEvent(PlayerPatch<?> playerPatch, boolean shouldRender) {
        this.playerPatch = playerPatch;
        this.shouldRender = shouldRender;
    }

    public PlayerPatch<?> getPlayerPatch() {
        return playerPatch;
    }

    public boolean getShouldRender() {
        return shouldRender;
    }

    public void setShouldRender(boolean shouldRender) {
        this.shouldRender = shouldRender;
    }
}
