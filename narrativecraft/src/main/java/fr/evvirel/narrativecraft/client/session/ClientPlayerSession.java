package fr.evvirel.narrativecraft.client.session;

import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.KeyframePosition;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffect;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraView;

import java.util.List;
import java.util.UUID;

/**
 * The local player's side of their session: the chapter and scene the server put them in, the
 * editor open on this client, whether a story runs, the camera view shown and the cutscene state
 * the camera and overlays read.
 */
public class ClientPlayerSession {

    private UUID chapterId;
    private UUID sceneId;
    private EditorMaker editor;
    private boolean inStory;
    private CameraView cameraView;
    /** Client ticks since the camera view was entered. */
    private int cameraViewTicks;
    private final CutsceneDataSession cutsceneDataSession = new CutsceneDataSession();

    public void setSession(UUID chapterId, UUID sceneId) {
        this.chapterId = chapterId;
        this.sceneId = sceneId;
    }

    public UUID getChapterId() {
        return chapterId;
    }

    public UUID getSceneId() {
        return sceneId;
    }

    public EditorMaker getEditor() {
        return editor;
    }

    public void setEditor(EditorMaker editor) {
        this.editor = editor;
    }

    public boolean isInStory() {
        return inStory;
    }

    public void setInStory(boolean inStory) {
        this.inStory = inStory;
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    /** Entering a view, or leaving it with null, restarts its animation clock. */
    public void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
        this.cameraViewTicks = 0;
    }

    public double getCameraViewElapsedSeconds(float partialTick) {
        return (cameraViewTicks + partialTick) / 20.0;
    }

    public CutsceneDataSession getCutsceneDataSession() {
        return cutsceneDataSession;
    }

    public void tick() {
        if (cameraView != null) cameraViewTicks++;
        if (editor != null) editor.tick();
    }

    /** Forgets everything, as when the player leaves the world. */
    public void clear() {
        chapterId = null;
        sceneId = null;
        editor = null;
        inStory = false;
        setCameraView(null);
        cutsceneDataSession.clear();
    }

    /** What a playing cutscene hands the camera and the overlays each frame. */
    public static class CutsceneDataSession {

        private KeyframePosition keyframePosition;
        private List<CameraEffect> activeImpactEffects = List.of();
        private CameraEffect activeFadeEffect;

        public KeyframePosition getKeyframePosition() {
            return keyframePosition;
        }

        public void setKeyframePosition(KeyframePosition keyframePosition) {
            this.keyframePosition = keyframePosition;
        }

        public List<CameraEffect> getActiveImpactEffects() {
            return activeImpactEffects;
        }

        public void setActiveImpactEffects(List<CameraEffect> activeImpactEffects) {
            this.activeImpactEffects = activeImpactEffects;
        }

        public CameraEffect getActiveFadeEffect() {
            return activeFadeEffect;
        }

        public void setActiveFadeEffect(CameraEffect activeFadeEffect) {
            this.activeFadeEffect = activeFadeEffect;
        }

        public void clear() {
            keyframePosition = null;
            activeImpactEffects = List.of();
            activeFadeEffect = null;
        }
    }
}
