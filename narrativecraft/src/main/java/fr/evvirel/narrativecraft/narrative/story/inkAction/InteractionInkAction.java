/*
 * Starts or ends an interaction of the current scene from a story command. doValidate picks the
 * mode by leaving the interaction field null for stop. doExecute then either clears the session's
 * active interaction and its editor, or enters the interaction it found through UtilsServer.
 */
package fr.evvirel.narrativecraft.narrative.story.inkAction;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.inkAction.InkActionResult;
import fr.evvirel.narrativecraft.api.inkAction.InkCommand;
import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;
import fr.evvirel.narrativecraft.editors.interaction.InteractionMakerEditorMaker;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.session.PlayerSession;
import fr.evvirel.narrativecraft.utils.UtilsServer;

/** Starts an interaction of the scene, whose points play their stitches, or ends the active one. */
@InkCommand(keyword = "interaction", syntax = "interaction <start|stop> [name]",
        description = "Starts one of the scene's interactions, or stops the active one.")
public class InteractionInkAction extends InkAction {

    private Interaction interaction;

    @Override
    protected InkActionResult doValidate(ParsedCommand command, IScene scene) {
        // Only stop, in any case, skips the lookup. Any other first word, not just start, is
        // treated as a start and needs a valid name in the second argument.
        if (command.arg(0, "").equalsIgnoreCase("stop")) return InkActionResult.ok();
        if (scene instanceof Scene narrativeScene) {
            interaction = narrativeScene.getManager(Interaction.class, NarrativeManager::new).getByName(command.arg(1, ""));
        }
        return interaction == null ? InkActionResult.error("no interaction '" + command.arg(1, "") + "' in this scene") : InkActionResult.ok();
    }

    @Override
    protected InkActionResult doExecute(IPlayerSession playerSession) {
        PlayerSession session = (PlayerSession) playerSession;
        // A null field here means the command was stop, because a start with an unknown name fails
        // validation.
        if (interaction == null) {
            session.setActiveInteraction(null);
            // Its points go with it: the client closes its half, and no point plays any more.
            if (session.getEditor() instanceof InteractionMakerEditorMaker editor) {
                // Only an interaction editor is torn down here. Any other editor the session
                // holds, such as a cutscene's, stays open.
                editor.stop();
                session.setEditor(null);
            }
        } else {
            UtilsServer.enterInteraction(session, interaction);
        }
        return InkActionResult.ok();
    }
}
