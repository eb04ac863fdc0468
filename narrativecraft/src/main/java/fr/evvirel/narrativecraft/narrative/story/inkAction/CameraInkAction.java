/*
 * Resolves a camera angle of the current scene and one of its views while the command is
 * validated, then on execution tells every player of the story to enter that view. doValidate must
 * run before doExecute, because it alone sets the view field that doExecute reads and sends as an
 * id.
 */
package fr.evvirel.narrativecraft.narrative.story.inkAction;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.inkAction.InkActionResult;
import fr.evvirel.narrativecraft.api.inkAction.InkCommand;
import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraView;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.cameraangle.S2CEnterCameraView;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.session.PlayerSession;

import net.minecraft.server.level.ServerPlayer;

/** Puts the players' cameras on a view of one of the scene's camera angles: the one named, else the first. */
@InkCommand(keyword = "camera", syntax = "camera <angle> [view]",
        description = "Shows the scene through a camera angle, on its named view or its first one.")
public class CameraInkAction extends InkAction {

    /**
     * Chosen in doValidate. It stays null when the scene is not a Scene, the angle is not found or
     * the angle has no views, and a null view makes validation fail.
     */
    private CameraView view;

    @Override
    protected InkActionResult doValidate(ParsedCommand command, IScene scene) {
        if (scene instanceof Scene narrativeScene) {
            CameraAngle angle = narrativeScene.getManager(CameraAngle.class, NarrativeManager::new).getByName(command.arg(0, ""));
            if (angle != null && !angle.getCameras().isEmpty()) {
                view = angle.getCameras().get(0);
                // Each view whose name matches the second argument, ignoring case, replaces the
                // default. With two matching views the later one wins, and with no match the first
                // view stays.
                for (CameraView candidate : angle.getCameras()) {
                    if (candidate.getName().equalsIgnoreCase(command.arg(1, ""))) view = candidate;
                }
            }
        }
        return view == null ? InkActionResult.error("no camera angle '" + command.arg(0, "") + "' with a view in this scene") : InkActionResult.ok();
    }

    @Override
    protected InkActionResult doExecute(IPlayerSession playerSession) {
        // One packet goes to each player of the story, and each carries only the view's id.
        for (ServerPlayer player : ((PlayerSession) playerSession).getStoryHandler().players()) {
            Services.PACKET.sendToPlayer(player, new S2CEnterCameraView(view.getId()));
        }
        return InkActionResult.ok();
    }
}
