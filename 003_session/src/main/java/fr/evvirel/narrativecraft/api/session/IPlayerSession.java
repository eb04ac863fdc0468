/*
 * Describes a player's session: the server-side player it belongs to, a writable gameplay-mode
 * flag, whether it runs client-side, and its active client ink actions.
 */
package fr.evvirel.narrativecraft.api.session;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public interface IPlayerSession {

    ServerPlayer getPlayer();

    boolean isGameplayMode();

    void setGameplayMode(boolean gameplayMode);

    boolean isClientSide();

    List<InkAction> getActiveClientInkActions();
}
