/*
 * Plays a subscene as a background action that does not hold up the story. doValidate reads the
 * mode, the loop flag and the subscene. doExecute first stops any background action already
 * running the same subscene, then starts one Playback per animation. tick advances the playbacks
 * and restarts or ends them once all are finished.
 */
package fr.evvirel.narrativecraft.narrative.story.inkAction;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.inkAction.InkActionResult;
import fr.evvirel.narrativecraft.api.inkAction.InkCommand;
import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.narrative.subscene.Subscene;
import fr.evvirel.narrativecraft.narrative.subscene.SubsceneManager;
import fr.evvirel.narrativecraft.playback.Playback;
import fr.evvirel.narrativecraft.session.PlayerSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one of the scene's subscenes (its animations together) in the background, over and over when it loops,
 * while the story goes on; {@code stop} ends the one playing.
 */
@InkCommand(keyword = "subscene", syntax = "subscene <play|stop> <name> [loop=false]",
        description = "Plays a subscene in the background, looping when loop is true, or stops it.")
public class SubsceneInkAction extends InkAction {

    private Subscene subscene;
    private boolean play;
    private boolean loop;
    private final List<Playback> playbacks = new ArrayList<>();

    @Override
    protected InkActionResult doValidate(ParsedCommand command, IScene scene) {
        // Any first word other than play, in any case, means stop, but the subscene name is still
        // required.
        play = command.arg(0, "").equalsIgnoreCase("play");
        // parseBoolean gives true only for "true" in any case, so loop=yes and a missing third
        // argument both mean no looping.
        loop = Boolean.parseBoolean(command.arg(2, "false"));
        if (scene instanceof Scene narrativeScene) {
            subscene = narrativeScene.getManager(Subscene.class, SubsceneManager::new).getByName(command.arg(1, ""));
        }
        return subscene == null ? InkActionResult.error("no subscene '" + command.arg(1, "") + "' in this scene") : InkActionResult.ok();
    }

    @Override
    protected InkActionResult doExecute(IPlayerSession playerSession) {
        List<InkAction> background = ((PlayerSession) playerSession).getStoryHandler().getInkTagHandler().getBackgroundActions();
        // Iterates over a copy, so changes to the handler's list while actions stop do not affect
        // this loop. Matching is by identity on the subscene object, so a new play of a subscene
        // replaces the old one rather than stacking on it.
        for (InkAction action : List.copyOf(background)) {
            if (action instanceof SubsceneInkAction other && other.subscene == subscene) other.stop();
        }
        if (!play) return InkActionResult.ok();
        for (Animation animation : subscene.getAnimations()) {
            // Every animation plays for the session's own player, and all of them start in this
            // one call.
            Playback playback = new Playback(animation, playerSession.getPlayer());
            playback.start();
            playbacks.add(playback);
        }
        isRunning = true;
        return InkActionResult.ok();
    }

    @Override
    public boolean blocksStory() {
        return false;
    }

    @Override
    public void tick() {
        for (Playback playback : playbacks) {
            playback.tick();
        }
        // With animations of 40 and 100 ticks, a looping restart waits until the 100-tick one has
        // also finished, and then both begin again together. An empty subscene matches at once, so
        // without loop it stops on its first tick.
        if (playbacks.stream().allMatch(Playback::isFinished)) {
            if (loop) playbacks.forEach(Playback::start);
            else stop();
        }
    }

    @Override
    public void stop() {
        for (Playback playback : playbacks) {
            playback.stopAndKill(false);
        }
        playbacks.clear();
        isRunning = false;
    }
}
