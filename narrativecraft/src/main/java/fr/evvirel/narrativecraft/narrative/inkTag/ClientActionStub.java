package fr.evvirel.narrativecraft.narrative.inkTag;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.inkAction.InkActionResult;
import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Placeholder action that stays running until every recipient has reported
 * finishing, or until it is force-completed.
 */
final class ClientActionStub extends InkAction {

    private final Set<UUID> pending = new HashSet<>();

    /**
     * Duplicate recipients collapse into one pending entry.
     */
    ClientActionStub(long instanceId, Collection<UUID> recipients) {
        this.instanceId = instanceId;
        this.isRunning = true;
        pending.addAll(recipients);
        // With no recipients the stub is finished from the start.
        if (pending.isEmpty()) isRunning = false;
    }

    /** Mark one recipient finished; completes the stub when none remain. */
    void finishRemotely(UUID playerId) {
        // Removing an id that is not pending changes nothing.
        pending.remove(playerId);
        if (pending.isEmpty()) isRunning = false;
    }

    /** Drop a recipient as if it had finished. */
    void forget(UUID playerId) {
        finishRemotely(playerId);
    }

    /** Force-complete regardless of pending recipients. */
    void finishRemotely() {
        pending.clear();
        isRunning = false;
    }

    @Override
    protected InkActionResult doValidate(ParsedCommand cmd, IScene scene) {
        // Validation and execution always succeed; the stub ends only through finishRemotely or
        // forget.
        return InkActionResult.ok();
    }

    @Override
    protected InkActionResult doExecute(IPlayerSession playerSession) {
        return InkActionResult.ok();
    }
}
