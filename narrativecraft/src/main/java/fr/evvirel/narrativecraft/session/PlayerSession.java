package fr.evvirel.narrativecraft.session;

import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;
import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneRuntime;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.narrative.story.StoryHandler;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * One player's state on the server: the chapter and scene the story plays from, the running story, the open
 * editor, the active interaction, and whether the player roams freely (gameplay mode).
 */
public class PlayerSession implements IPlayerSession {

    private final ServerPlayer player;
    private final NoPassZoneRuntime noPassZoneRuntime = new NoPassZoneRuntime(this);
    private Chapter chapter;
    private Scene scene;
    private StoryHandler storyHandler;
    private EditorMaker editor;
    private Interaction activeInteraction;
    private boolean gameplayMode;
    private GameType previousGameType;

    public PlayerSession(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public ServerPlayer getPlayer() {
        return player;
    }

    @Override
    public boolean isGameplayMode() {
        return gameplayMode;
    }

    /** In gameplay mode the no-pass zone groups of the session's scene hold the player; out of it none does. */
    @Override
    public void setGameplayMode(boolean gameplayMode) {
        this.gameplayMode = gameplayMode;
        noPassZoneRuntime.clear();
        if (gameplayMode && scene != null) scene.getNoPassZoneManager().getList().forEach(noPassZoneRuntime::start);
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    /** The client actions the session's story waits for. */
    @Override
    public List<InkAction> getActiveClientInkActions() {
        return storyHandler == null ? List.of() : storyHandler.getInkTagHandler().getClientActions();
    }

    @Override
    public StoryHandler getStoryHandler() {
        return storyHandler;
    }

    public void setStoryHandler(StoryHandler storyHandler) {
        this.storyHandler = storyHandler;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public Scene getScene() {
        return scene;
    }

    /** The chapter and scene the session's story plays from. */
    public void apply(Chapter chapter, Scene scene) {
        this.chapter = chapter;
        this.scene = scene;
    }

    public EditorMaker getEditor() {
        return editor;
    }

    public void setEditor(EditorMaker editor) {
        this.editor = editor;
    }

    public Interaction getActiveInteraction() {
        return activeInteraction;
    }

    public void setActiveInteraction(Interaction activeInteraction) {
        this.activeInteraction = activeInteraction;
    }

    public NoPassZoneRuntime getNoPassZoneRuntime() {
        return noPassZoneRuntime;
    }

    /** Switches the game mode, remembering the first mode left so that restoreGameMode goes back to it. */
    public void changeGameMode(GameType gameType) {
        if (previousGameType == null) previousGameType = player.f_8941_.m_9290_();
        player.m_143403_(gameType);
    }

    public void restoreGameMode() {
        if (previousGameType == null) return;
        player.m_143403_(previousGameType);
        previousGameType = null;
    }

    public void tick() {
        if (editor != null) editor.tick();
        if (storyHandler != null && storyHandler.getPlayerSession() == this) storyHandler.tick();
        noPassZoneRuntime.tick();
    }

    /** Drops the session's story, editor and interaction, as when its player leaves. */
    public void clear() {
        if (editor != null) editor.stop();
        editor = null;
        storyHandler = null;
        activeInteraction = null;
        gameplayMode = false;
        restoreGameMode();
    }
}
