package fr.evvirel.narrativecraft.narrative.story.inkAction;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.inkAction.InkActionResult;
import fr.evvirel.narrativecraft.api.inkAction.InkCommand;
import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.narrative.subscene.Subscene;

/** Starts or stops one of the scene's subscenes (its recordings played together); the story does not wait for it. */
@InkCommand(keyword = "subscene", syntax = "subscene <play|stop> <name> [loop=false]",
        description = "Plays or stops a subscene in the background, looping when loop is true.")
public class SubsceneInkAction extends InkAction {

    private Subscene subscene;
    private boolean play;
    private boolean loop;

    @Override
    protected InkActionResult doValidate(ParsedCommand command, IScene scene) {
        play = command.arg(0, "play").equalsIgnoreCase("play");
        loop = Boolean.parseBoolean(command.arg(2, "false"));
        if (scene instanceof Scene narrativeScene) {
            for (Subscene candidate : narrativeScene.getSubsceneManager().getList()) {
                if (candidate.getName().equalsIgnoreCase(command.arg(1, ""))) subscene = candidate;
            }
        }
        return subscene == null ? InkActionResult.error("no subscene '" + command.arg(1, "") + "' in this scene") : InkActionResult.ok();
    }

    @Override
    protected InkActionResult doExecute(IPlayerSession playerSession) {
        if (play) subscene.start(playerSession.getPlayer().m_284548_(), loop);
        else subscene.stop(true);
        return InkActionResult.ok();
    }
}
