package fr.evvirel.narrativecraft.api.inkAction;

import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;

/**
 * The action behind one ink tag, as its {@link InkCommand} annotation names it. A fresh instance runs each tag:
 * it is validated against the scene, then executed for the session. An action that takes time sets
 * {@link #isRunning} and clears it when done; the story waits while any of its actions that
 * {@link #blocksStory()} is running.
 */
public abstract class InkAction {

    protected long instanceId;
    protected boolean isRunning;

    public final InkActionResult validate(ParsedCommand command, IScene scene) {
        return doValidate(command, scene);
    }

    public final InkActionResult execute(IPlayerSession playerSession) {
        return doExecute(playerSession);
    }

    protected abstract InkActionResult doValidate(ParsedCommand command, IScene scene);

    protected abstract InkActionResult doExecute(IPlayerSession playerSession);

    /** False for an action that runs in the background: the story goes on while it runs. */
    public boolean blocksStory() {
        return true;
    }

    /** Called each server tick while the action runs. */
    public void tick() {
    }

    /** Ends the action early, when its story stops. */
    public void stop() {
        isRunning = false;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
