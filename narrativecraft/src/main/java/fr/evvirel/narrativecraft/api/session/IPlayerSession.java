/*
 * Per-player session state: the server player, a toggleable gameplay-mode flag, a client-side
 * flag, the active client ink actions and the story handler.
 */
package fr.evvirel.narrativecraft.api.session;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.narrative.IStoryHandler;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public interface IPlayerSession {
    ServerPlayer getPlayer();
    boolean isGameplayMode();

    void setGameplayMode(boolean gameplayMode);

    boolean isClientSide();


    List<InkAction> getActiveClientInkActions();

    IStoryHandler getStoryHandler();

}
