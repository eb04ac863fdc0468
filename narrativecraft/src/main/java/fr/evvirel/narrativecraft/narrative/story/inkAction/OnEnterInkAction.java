/*
 * Marks the opening of a scene's knot. There are no arguments to check, so validation always
 * passes, and execution hands off to the story handler's enterCurrentKnot and reports ok.
 */
package fr.evvirel.narrativecraft.narrative.story.inkAction;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.inkAction.InkActionResult;
import fr.evvirel.narrativecraft.api.inkAction.InkCommand;
import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;
import fr.evvirel.narrativecraft.session.PlayerSession;

@InkCommand(keyword = "on_enter", syntax = "on_enter",
        description = "Opens a scene's knot: the story's chapter and scene become the ones the knot names.")
public class OnEnterInkAction extends InkAction {

    @Override
    protected InkActionResult doValidate(ParsedCommand command, IScene scene) {
        return InkActionResult.ok();
    }

    @Override
    protected InkActionResult doExecute(IPlayerSession playerSession) {
        ((PlayerSession) playerSession).getStoryHandler().enterCurrentKnot();
        return InkActionResult.ok();
    }
}
