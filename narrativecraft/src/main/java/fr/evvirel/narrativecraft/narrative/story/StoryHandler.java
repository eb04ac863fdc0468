package fr.evvirel.narrativecraft.narrative.story;

import com.bladecoder.ink.runtime.Choice;
import com.bladecoder.ink.runtime.Story;
import com.bladecoder.ink.runtime.StoryException;
import com.mojang.authlib.GameProfile;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.api.events.character.CharacterDespawnEvent;
import fr.evvirel.narrativecraft.api.events.character.CharacterSpawnEvent;
import fr.evvirel.narrativecraft.api.narrative.IStoryHandler;
import fr.evvirel.narrativecraft.api.narrative.character.ICharacter;
import fr.evvirel.narrativecraft.editors.interaction.InteractionMakerEditorMaker;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.inkTag.InkTagHandler;
import fr.evvirel.narrativecraft.narrative.inkTag.InkTagHandlerException;
import fr.evvirel.narrativecraft.narrative.party.NarrativeParty;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.S2CPlayerSession;
import fr.evvirel.narrativecraft.network.S2CRenderSaveIcon;
import fr.evvirel.narrativecraft.network.story.S2CNotifyClientPlayStory;
import fr.evvirel.narrativecraft.network.story.S2CShowChoices;
import fr.evvirel.narrativecraft.network.story.S2CShowDialogue;
import fr.evvirel.narrativecraft.network.story.S2CStopStory;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.server.settings.NarrativeServerSettings;
import fr.evvirel.narrativecraft.session.PlayerSession;
import fr.evvirel.narrativecraft.utils.FakePlayer;
import fr.evvirel.narrativecraft.utils.UtilsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Plays the compiled ink story for a session (and, in co-op, for the party's players), from the knot
 * {@code chapter_<n>_<scene>} of the session's chapter and scene. Each line {@code Character: text} goes to the
 * clients as {@link S2CShowDialogue} and the story waits for the dialogue to finish; choices wait for the choice
 * (or the party's vote); tags run through the {@link InkTagHandler} and the story waits while their actions run.
 * A tag that fails is reported to the players and the story goes on.
 */
public class StoryHandler implements IStoryHandler {

    private PlayerSession playerSession;
    private final InkTagHandler inkTagHandler = new InkTagHandler();
    private final Map<String, Entity> characterEntities = new LinkedHashMap<>();
    private final Set<UUID> interactionIds = new HashSet<>();
    private final Map<String, Integer> knotVisits = new HashMap<>();
    private Story story;
    private String pendingLine;
    /** The story's state before the line on screen was read, so that a save shows that line again. */
    private String stateBeforeLine;
    private String lastCharacterSpoke;
    private boolean waitingDialogue;
    private boolean waitingChoice;
    private boolean waitingTags;
    private boolean blocked;
    private boolean ended;
    private boolean finishedStory;

    public StoryHandler(PlayerSession playerSession) {
        this.playerSession = playerSession;
    }

    /** Starts from the story's first scene, as New game and the party's story do. */
    public void startNewGame() throws Exception {
        playerSession.apply(null, null);
        start();
    }

    /** Starts from the session's chapter and scene, or from the first scene of the first chapter. */
    public void start() throws Exception {
        if (playerSession.getChapter() == null || playerSession.getScene() == null) {
            List<Chapter> chapters = NarrativeCraftMod.getInstance().getChapterManager().getList();
            if (chapters.isEmpty() || chapters.get(0).getSceneManager().getList().isEmpty()) {
                throw new IllegalStateException("the story has no scene yet: add a chapter and a scene first.");
            }
            playerSession.apply(chapters.get(0), chapters.get(0).getSceneManager().getList().get(0));
        }
        start(InkFileGenerator.knotName(playerSession.getScene()));
    }

    @Override
    public void start(String path) throws Exception {
        story = compiledStory();
        story.choosePathString(path);
        play();
    }

    /** Plays on from the state that {@link #save} kept; false when there is no save. */
    public boolean startFromSave() throws Exception {
        if (!Files.exists(saveFile())) return false;
        story = compiledStory();
        story.getState().loadJson(Files.readString(saveFile()));
        play();
        return true;
    }

    private static Story compiledStory() throws Exception {
        String json = NarrativeCraftMod.getInstance().getCompiledStoryJson();
        if (json == null) throw new IllegalStateException("The story isn't compiled yet — run /nc story reload.");
        return new Story(json);
    }

    public static Path saveFile() {
        return FMLPaths.GAMEDIR.get().resolve("narrativecraft").resolve("save.json");
    }

    private void play() {
        for (Chapter chapter : NarrativeCraftMod.getInstance().getChapterManager().getList()) {
            for (Scene scene : chapter.getSceneManager().getList()) {
                knotVisits.put(InkFileGenerator.knotName(scene), visitCount(InkFileGenerator.knotName(scene)));
            }
        }
        playerSession.setStoryHandler(this);
        for (ServerPlayer player : players()) {
            UtilsServer.closeMainScreen(player);
            Services.PACKET.sendToPlayer(player, new S2CNotifyClientPlayStory());
        }
        next();
    }

    /** The players the story shows itself to: the party's online players in co-op, else the session's. */
    public List<ServerPlayer> players() {
        NarrativeParty party = NarrativeCraftMod.getInstance().getPartyManager().getParty();
        if (party.getStoryHandler() == this) return party.getOnlinePlayers();
        return playerSession.getPlayer() == null ? List.of() : List.of(playerSession.getPlayer());
    }

    /** Runs the story on until it has to wait for a dialogue, a choice, a tag's action or free roam. */
    private void next() {
        try {
            while (!ended && !waitingDialogue && !waitingChoice && !blocked) {
                if (inkTagHandler.isRunning()) {
                    waitingTags = true;
                    return;
                }
                if (pendingLine != null) {
                    showDialogue(pendingLine);
                    pendingLine = null;
                    return;
                }
                if (story.canContinue()) {
                    stateBeforeLine = story.getState().toJson();
                    String line = story.Continue().trim();
                    for (String tag : story.getCurrentTags()) {
                        runTag(tag);
                    }
                    if (!line.isEmpty()) pendingLine = line;
                } else if (!story.getCurrentChoices().isEmpty()) {
                    showChoices();
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.error("The story failed", e);
            report("The story failed: " + e.getMessage());
            stop();
        }
    }

    private void runTag(String tag) {
        try {
            if (inkTagHandler.handle(tag, playerSession, playerSession.getScene(), players()).isBlock()) {
                blocked = true;
            }
        } catch (InkTagHandlerException e) {
            report(e.getMessage());
        }
    }

    private void report(String message) {
        for (ServerPlayer player : players()) {
            player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.RED));
        }
    }

    private void showDialogue(String line) {
        int colon = line.indexOf(':');
        String name = colon > 0 ? line.substring(0, colon).trim() : "";
        String text = colon > 0 ? line.substring(colon + 1).trim() : line;
        Entity speaker = name.isEmpty() ? null : speakerEntity(name);
        if (!name.isEmpty()) lastCharacterSpoke = name;
        waitingDialogue = true;
        S2CShowDialogue dialogue = new S2CShowDialogue(name, text, speaker == null ? -1 : speaker.m_19879_());
        for (ServerPlayer player : players()) {
            Services.PACKET.sendToPlayer(player, dialogue);
        }
    }

    /** The speaking character's entity; a story character that has none yet is spawned beside the player. */
    private Entity speakerEntity(String name) {
        CharacterStory character = NarrativeCraftMod.getInstance().getCharacterManager().getByName(name);
        if (character == null) return null;
        Entity entity = getEntityFromCharacter(character);
        if (entity != null || playerSession.getPlayer() == null) return entity;
        ServerLevel level = playerSession.getPlayer().m_284548_();
        FakePlayer npc = new FakePlayer(level, new GameProfile(character.getId(), character.getName()), true);
        npc.m_146884_(playerSession.getPlayer().m_20182_());
        level.m_7967_(npc);
        registerEntity(character, npc);
        NarrativeCraftMod.EVENT_BUS.post(new CharacterSpawnEvent(character, playerSession.getScene()));
        return npc;
    }

    private void showChoices() {
        waitingChoice = true;
        List<String> texts = new ArrayList<>();
        for (Choice choice : story.getCurrentChoices()) {
            texts.add(choice.getText());
        }
        NarrativeParty party = NarrativeCraftMod.getInstance().getPartyManager().getParty();
        if (party.getStoryHandler() == this) party.openVote(texts);
        for (ServerPlayer player : players()) {
            Services.PACKET.sendToPlayer(player, new S2CShowChoices(texts));
        }
    }

    /** The client finished showing the current line. */
    public void onDialogueFinished() {
        if (!waitingDialogue) return;
        waitingDialogue = false;
        next();
    }

    /** An index the story did not offer is ignored. */
    @Override
    public void onChoiceSelected(int index) {
        if (!waitingChoice || index < 0 || index >= story.getCurrentChoices().size()) return;
        try {
            story.chooseChoiceIndex(index);
        } catch (Exception e) {
            report("The story failed: " + e.getMessage());
            return;
        }
        waitingChoice = false;
        NarrativeCraftMod.getInstance().getPartyManager().getParty().cancelVote();
        next();
    }

    /** Every action of the last tags has finished: the story goes on. */
    @Override
    public void onTagsDrained() {
        waitingTags = false;
        next();
    }

    /** Plays a stitch of the current scene's knot, as an interaction or a zone does; it ends free roam. */
    @Override
    public void playStitch(String stitchName) {
        if (ended) return;
        String path = InkFileGenerator.knotName(playerSession.getScene()) + "." + stitchName;
        try {
            // The runtime plays the nearest content it finds for a path it lacks: here the scene again.
            if (stitchName.isBlank() || story.getMainContentContainer().contentAtPath(new com.bladecoder.ink.runtime.Path(path)).approximate) throw new StoryException(path);
            story.choosePathString(path);
        } catch (Exception e) {
            report("No stitch '" + stitchName + "' in this scene.");
            return;
        }
        blocked = false;
        waitingChoice = false;
        waitingDialogue = false;
        pendingLine = null;
        next();
    }

    /**
     * The chapter and scene of the knot the story just entered become the sessions' own ({@code on_enter}): the
     * scene knot whose visit count rose since the last look (the compiler counts every visit). A knot that names
     * no known scene changes nothing.
     */
    public void enterCurrentKnot() {
        Chapter enteredChapter = null;
        Scene enteredScene = null;
        for (Chapter chapter : NarrativeCraftMod.getInstance().getChapterManager().getList()) {
            for (Scene scene : chapter.getSceneManager().getList()) {
                String knot = InkFileGenerator.knotName(scene);
                int visits = visitCount(knot);
                Integer before = knotVisits.put(knot, visits);
                if (visits > (before == null ? 0 : before)) {
                    enteredChapter = chapter;
                    enteredScene = scene;
                }
            }
        }
        if (enteredScene == null) return;
        NarrativeParty party = NarrativeCraftMod.getInstance().getPartyManager().getParty();
        if (party.getStoryHandler() == this) {
            party.applyScene(enteredChapter, enteredScene);
        } else {
            playerSession.apply(enteredChapter, enteredScene);
            Services.PACKET.sendToPlayer(playerSession.getPlayer(), new S2CPlayerSession(enteredChapter.getId(), enteredScene.getId()));
        }
    }

    /** 0 for a knot the story does not hold. */
    private int visitCount(String knot) {
        try {
            return story.getState().visitCountAtPathString(knot);
        } catch (Exception e) {
            return 0;
        }
    }

    public void tick() {
        if (ended) return;
        inkTagHandler.tick();
        if (waitingTags && !inkTagHandler.isRunning()) onTagsDrained();
        NarrativeParty party = NarrativeCraftMod.getInstance().getPartyManager().getParty();
        if (waitingChoice && party.getStoryHandler() == this) {
            int winner = party.tickVote();
            if (winner >= 0) onChoiceSelected(winner);
        }
    }

    /** Ends the story for its players: its actions stop, its characters leave and the clients close it. */
    @Override
    public void stop() {
        if (ended) return;
        ended = true;
        List<ServerPlayer> players = players();
        inkTagHandler.stopAll(players);
        for (Map.Entry<String, Entity> entry : List.copyOf(characterEntities.entrySet())) {
            entry.getValue().m_142687_(Entity.RemovalReason.DISCARDED);
            CharacterStory character = NarrativeCraftMod.getInstance().getCharacterManager().getByName(entry.getKey());
            if (character != null) {
                NarrativeCraftMod.EVENT_BUS.post(new CharacterDespawnEvent(character, playerSession.getScene()));
            }
        }
        characterEntities.clear();
        for (ServerPlayer player : players) {
            Services.PACKET.sendToPlayer(player, new S2CStopStory());
        }
        for (PlayerSession session : NarrativeCraftMod.getInstance().getPlayerSessionManager().getList()) {
            if (session.getStoryHandler() == this) {
                session.setStoryHandler(null);
                session.setGameplayMode(false);
                session.restoreGameMode();
                // The story's interaction ends with it: its points no longer show or play.
                session.setActiveInteraction(null);
                if (session.getEditor() instanceof InteractionMakerEditorMaker editor
                        && editor.getEnvironment() == NarrativeEnvironment.PRODUCTION) {
                    editor.stop();
                    session.setEditor(null);
                }
            }
        }
        NarrativeParty party = NarrativeCraftMod.getInstance().getPartyManager().getParty();
        if (party.getStoryHandler() == this) party.reset();
    }

    /**
     * The story ran out of content: its save goes, as there is nothing left to continue; where the world shows its
     * main menu, its players go back to it, finished.
     */
    @Override
    public void finish() {
        finishedStory = true;
        try {
            Files.deleteIfExists(saveFile());
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.error("Failed to delete the story's save", e);
        }
        List<ServerPlayer> players = players();
        stop();
        if (NarrativeServerSettings.showMainScreenOnJoin && !NarrativeCraftMod.getInstance().getMainScreenData().getCameras().isEmpty()) {
            for (ServerPlayer player : players) UtilsServer.openMainScreenToPlayer(player, true);
        }
    }

    /**
     * Keeps the story's state on disk, for a later play from the save: before the line on screen, so that it shows
     * again, or as it is while choices wait. The clients may show the save icon.
     */
    public void save(boolean showSaveIcon) {
        try {
            Files.createDirectories(saveFile().getParent());
            Files.writeString(saveFile(), waitingChoice || stateBeforeLine == null ? story.getState().toJson() : stateBeforeLine);
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.error("Failed to save the story", e);
            return;
        }
        if (!showSaveIcon) return;
        for (ServerPlayer player : players()) {
            Services.PACKET.sendToPlayer(player, new S2CRenderSaveIcon(0.5, 2, 0.5));
        }
    }

    /** Another session drives the story, as when its player leaves a party story. */
    public void rebindOwner(PlayerSession newOwner) {
        this.playerSession = newOwner;
        newOwner.setStoryHandler(this);
    }

    public InkTagHandler getInkTagHandler() {
        return inkTagHandler;
    }

    @Override
    public PlayerSession getPlayerSession() {
        return playerSession;
    }

    @Override
    public boolean isEnded() {
        return ended;
    }

    @Override
    public Entity getMainCharacterEntity() {
        CharacterStory main = NarrativeCraftMod.getInstance().getCharacterManager().getMainCharacter();
        return main == null ? null : getEntityFromCharacter(main);
    }

    @Override
    public Map<String, Entity> getCharacterEntities() {
        return characterEntities;
    }

    @Override
    public String getLastCharacterSpoke() {
        return lastCharacterSpoke;
    }

    @Override
    public Set<UUID> getInteractionIds() {
        return interactionIds;
    }

    @Override
    public boolean hasAlreadyInteracted(UUID uuid) {
        return interactionIds.contains(uuid);
    }

    @Override
    public void addInteractionId(UUID uuid) {
        interactionIds.add(uuid);
    }

    @Override
    public boolean hasFinishedStory() {
        return finishedStory;
    }

    @Override
    public void setFinishedStory(boolean finished) {
        this.finishedStory = finished;
    }

    @Override
    public Entity getEntityFromCharacter(ICharacter character) {
        return character == null ? null : characterEntities.get(character.getName());
    }

    @Override
    public boolean characterInStory(ICharacter character) {
        return getEntityFromCharacter(character) != null;
    }

    public void registerEntity(ICharacter character, Entity entity) {
        characterEntities.put(character.getName(), entity);
    }

    public void unregisterEntity(ICharacter character) {
        if (character != null) characterEntities.remove(character.getName());
    }

    /** Unregisters the character only while it is this entity. */
    public void unregisterEntity(ICharacter character, Entity entity) {
        characterEntities.remove(character.getName(), entity);
    }
}
