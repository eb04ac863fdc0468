/*
 * Hands the story over to free roam through GameplayTransition. The command takes no arguments, so
 * validation always passes.
 */
package fr.evvirel.narrativecraft.narrative.story.inkAction;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.inkAction.InkActionResult;
import fr.evvirel.narrativecraft.api.inkAction.InkCommand;
import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;
import fr.evvirel.narrativecraft.narrative.story.GameplayTransition;
import fr.evvirel.narrativecraft.session.PlayerSession;

@InkCommand(keyword = "gameplay", syntax = "gameplay",
        description = "Hands control to the players, who roam freely until an interaction or a zone plays a stitch.")
public class GameplayInkAction extends InkAction {

    @Override
    protected InkActionResult doValidate(ParsedCommand command, IScene scene) {
        return InkActionResult.ok();
    }

    @Override
    protected InkActionResult doExecute(IPlayerSession playerSession) {
        // A false result from enterGameplay means no story is playing, and that is reported as an
        // error.
        if (!GameplayTransition.enterGameplay((PlayerSession) playerSession)) {
            return InkActionResult.error("no story is playing");
        }
        // Answers block rather than ok, so the story is held while the players roam.
        return InkActionResult.block();
    }
}
