/*
 * Runs a scene's cutscene through a cutscene editor in production mode, and keeps the action
 * running until that editor is done. doValidate looks the cutscene up by name, and doExecute
 * replaces the session's editor with a new one and starts it. tick watches for the end, and stop
 * tears down the editor only while the session still holds it.
 */
package fr.evvirel.narrativecraft.narrative.story.inkAction;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.inkAction.InkActionResult;
import fr.evvirel.narrativecraft.api.inkAction.InkCommand;
import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;
import fr.evvirel.narrativecraft.editors.cutscene.CutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneManager;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.session.PlayerSession;

/** Plays the cutscene in production; the story waits until it ends, or until a choice in it hands over to free roam. */
@InkCommand(keyword = "cutscene", syntax = "cutscene <name>",
        description = "Plays one of the scene's cutscenes; the story goes on when it ends.")
public class CutsceneInkAction extends InkAction {

    private Cutscene cutscene;
    private PlayerSession session;
    /**
     * Kept so that tick and stop can compare it by identity with the session's current editor.
     */
    private CutsceneMakerEditorMaker editor;

    @Override
    protected InkActionResult doValidate(ParsedCommand command, IScene scene) {
        if (scene instanceof Scene narrativeScene) {
            cutscene = narrativeScene.getManager(Cutscene.class, CutsceneManager::new).getByName(command.arg(0, ""));
        }
        return cutscene == null ? InkActionResult.error("no cutscene '" + command.arg(0, "") + "' in this scene") : InkActionResult.ok();
    }

    @Override
    protected InkActionResult doExecute(IPlayerSession playerSession) {
        session = (PlayerSession) playerSession;
        // Any editor already open on the session is stopped first, so only one editor at a time is
        // attached.
        if (session.getEditor() != null) session.getEditor().stop();
        editor = new CutsceneMakerEditorMaker(cutscene, session, NarrativeEnvironment.PRODUCTION);
        // Registered on the session so that the identity check in tick holds while this cutscene
        // plays.
        session.setEditor(editor);
        editor.init();
        editor.play();
        isRunning = true;
        return InkActionResult.ok();
    }

    @Override
    public void tick() {
        // A choice that enters free roam stops the editor itself.
        if (session.getEditor() != editor || editor.isFinished()) stop();
    }

    @Override
    public void stop() {
        // If another editor has taken the session's place, it is left alone. The null check lets
        // stop run before doExecute without touching the session.
        if (editor != null && session.getEditor() == editor) {
            editor.stop();
            session.setEditor(null);
        }
        isRunning = false;
    }
}
