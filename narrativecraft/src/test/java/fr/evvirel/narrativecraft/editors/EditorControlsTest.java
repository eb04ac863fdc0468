/*
 * Tests that drive the NarrativeCraft editors inside a running host and check what they save.
 * start writes one story folder into a shared temporary game directory and opens the host over it
 * once. Every test therefore works on the same characters, cutscene and camera angle, and what one
 * test saves stays on disk for the next. Tests enter an editor by packet and act through HUD
 * positions from drawnHud, mouse and key calls on the host client, or host.handle inputs. They
 * then stop the editor and read entries back with reloaded, while OUT collects the host's printed
 * output as the failure message.
 */
package fr.evvirel.narrativecraft.editors;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.layers.fov.FovLayer;
import fr.evvirel.narrativecraft.client.screens.narrative.eyes.CutsceneEyesTarget;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryInit;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.cameraangle.TemplateReference;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneSerializer;
import fr.evvirel.narrativecraft.narrative.eyes.EyeKeyframe;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.BiStopEditorMaker;
import fr.evvirel.narrativecraft.network.cameraangle.BiCameraAngleEnter;
import fr.evvirel.narrativecraft.network.cutscene.BiCutsceneEnter;
import fr.evvirel.narrativecraft.network.mainScreen.BiMainScreenEnter;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.FakePlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.glfw.GLFW;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.evvirel.narrativecraft.StoryFiles.character;
import static fr.evvirel.narrativecraft.StoryFiles.header;
import static fr.evvirel.narrativecraft.StoryFiles.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The editors' own controls, used as a narrator's mouse and keys use them once an editor is open: the cutscene
 * timeline's clips, layer types, eye keyframes and game mode, a dialog's letter sound and its click, a camera
 * angle's template, the main screen's camera and characters and the dialog editor's preview body. Each change is read again from the story folder.
 */
class EditorControlsTest {

    /**
     * These ids are random per run but fixed for the class, so the ids written into the JSON files
     * in start match the ids the tests look up.
     */
    private static final UUID CHAPTER = UUID.randomUUID(), SCENE = UUID.randomUUID(), CHARACTER = UUID.randomUUID(),
            BOB = UUID.randomUUID(), WALK = UUID.randomUUID(), LANDING = UUID.randomUUID(), ANGLE = UUID.randomUUID();

    @TempDir
    static Path gameDir;
    /**
     * OUT is never reset, so output() returns everything the host printed since start, across all
     * tests.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;

    @BeforeAll
    static void start() throws Exception {
        Path story = gameDir.resolve("saves/world/narrativecraft");
        character(story, CHARACTER, "Alice", "SLIM", false);
        character(story, BOB, "Bob", "WIDE", false);
        // header leaves the JSON object open and this line closes it with the index field; the
        // chapter gets index 1 and the scene below index 0.
        write(story.resolve("chapters/chapter_1/chapter.json"), header(CHAPTER, "Prologue") + ", \"index\": 1}");
        Path scene = story.resolve("chapters/chapter_1/scenes/arrival");
        write(scene.resolve("scene.json"), header(SCENE, "Arrival") + ", \"index\": 0}");
        // Alice's animation, with no recording yet, and a cutscene of 40 ticks that plays it.
        write(scene.resolve("animations/walk.json"), header(WALK, "Walk") + ", \"character\": \"" + CHARACTER + "\", \"recordings\": \"AAAAAA==\"}");
        // The cutscene holds a single clip, the Walk animation, so getClips().get(0) in the tests
        // is that clip; the empty lists leave it without dialogs at first.
        Cutscene landing = new Cutscene(LANDING, "Landing", "", null, List.of(new Animation(WALK, "Walk", "", null, null, List.of())), List.of());
        // The maximum of 40 is what the timeline ruler labels "0 / 40", the label whose row the
        // eye keyframe test clicks.
        landing.setManualMaxTick(40);
        write(scene.resolve("cutscenes/landing.json"), CutsceneSerializer.serialize(landing).toString());
        // The angle has no cameras, placements or templates, so the first template reference read
        // after the template test is the one that test picked.
        write(scene.resolve("camera_angles/wide.json"), header(ANGLE, "Wide") + ", \"data\": {\"cameras\": [], \"placements\": [], \"templates\": []}}");
        // The host is built only after every file is written, so it reads the finished story
        // folder.
        host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    /**
     * NarrativeEntryInit.init runs first so the entry is read again from the story folder, then
     * the lookup walks chapter, scene and the manager for the given type to the id. The tests call
     * this only after the stop packet, so the editor's changes have been saved.
     */
    private static <T extends NarrativeEntry<?>> T reloaded(Class<T> type, UUID id) {
        NarrativeEntryInit.init(host.server);
        Scene scene = NarrativeCraftMod.getInstance().getChapterManager().getById(CHAPTER).getSceneManager().getById(SCENE);
        return scene.getManager(type, NarrativeManager::new).getById(id);
    }

    private static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** Where the editor's HUD draws each text this frame: a button's label at its middle, a string at its start. */
    private static Map<String, int[]> drawnHud() {
        Map<String, int[]> drawn = new HashMap<>();
        // Only the two text-drawing overrides record anything; whatever else the HUD draws is
        // ignored.
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(new Window(), new GuiGraphics() {
            @Override
            public void m_280653_(Font font, Component text, int x, int y, int color) {
                // putIfAbsent keeps the first place a text is drawn in the frame, so a text drawn
                // twice is clicked where it first appears.
                drawn.putIfAbsent(text.getString(), new int[]{x, y + 4});
            }

            @Override
            public int m_280488_(Font font, String text, int x, int y, int color) {
                drawn.putIfAbsent(text, new int[]{x, y});
                return x;
            }
        }, 0));
        return drawn;
    }

    /** A left click on the editor's HUD where it draws that text. */
    private static void clickHud(String text) {
        // If the HUD does not draw the text this frame, at is null and the next line fails with a
        // NullPointerException.
        int[] at = drawnHud().get(text);
        host.client.f_91080_.m_6375_(at[0], at[1], 0);
    }

    private static void enterCutscene() {
        // This opens the Landing cutscene of the Arrival scene in the development environment;
        // each cutscene test starts here.
        Services.PACKET.sendToServer(new BiCutsceneEnter(CHAPTER, SCENE, LANDING, NarrativeEnvironment.DEVELOPMENT));
    }

    private static ClientCutsceneMakerEditorMaker cutsceneEditor() {
        // The host's output is the failure message, so a missing or different editor shows what
        // the host printed.
        return assertInstanceOf(ClientCutsceneMakerEditorMaker.class, ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor(), output());
    }

    @Test
    void aClipDraggedAlongTheTimelineIsSavedWhereItIsDropped() {
        enterCutscene();
        // The press, drag and release all stay on the label's own row and move only x by 60, and
        // that 60 is also passed as the drag's x delta.
        int[] walk = drawnHud().get("Walk");
        host.client.f_91080_.m_6375_(walk[0], walk[1], 0);
        host.client.f_91080_.m_7979_(walk[0] + 60, walk[1], 0, 60, 0);
        host.client.f_91080_.m_6348_(walk[0] + 60, walk[1], 0);
        // The start tick is read while the editor is still open, before the stop packet below.
        int start = cutsceneEditor().getCutscene().getClips().get(0).getStartTick();
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);

        // A start of 0 would mean the drag left the clip in place, so matching the saved value
        // alone could not prove a move.
        assertNotEquals(0, start, output());
        assertEquals(start, reloaded(Cutscene.class, LANDING).getClips().get(0).getStartTick());
    }

    @Test
    void theLayerTypePickedAfterPlusIsAddedAndSaved() {
        enterCutscene();
        clickHud("+");
        clickHud("FOV");
        clickHud("\ue200");
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);

        // getEditorLayers().get(0) relies on the cutscene having had no layer before this test.
        assertInstanceOf(FovLayer.class, reloaded(Cutscene.class, LANDING).getEditorLayers().get(0).getLayer(), output());
    }

    @Test
    void theGameModeButtonSwitchesBetweenSpectatorAndCreative() {
        enterCutscene();
        // Entering the editor must put the player in spectator mode, and each G click flips the
        // mode, so two clicks return to spectator.
        assertEquals(GameType.SPECTATOR, host.player.gameMode(), output());
        clickHud("G");
        assertEquals(GameType.CREATIVE, host.player.gameMode());
        clickHud("G");
        assertEquals(GameType.SPECTATOR, host.player.gameMode());
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
    }

    @Test
    void anEyeKeyframeSelectedOnTheTimelineIsCopiedToThePlayheadAndDeleted() {
        enterCutscene();
        clickHud("O");
        // One tick lets the screen opened by O appear before host.handle clicks its buttons by
        // label.
        host.tick();
        for (String input : List.of("click Alice", "click Keys", "click Kf record")) {
            host.handle(input);
        }
        // Another character's eyes screen marks none of Alice's keyframes.
        CharacterStory bob = NarrativeCraftMod.getInstance().getCharacterManager().getById(BOB);
        assertArrayEquals(new int[0], new CutsceneEyesTarget(cutsceneEditor(), bob).keyframeTicks(), output());
        // Stopping and entering again saves the recorded keyframe and rebuilds the timeline that
        // shows it.
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
        enterCutscene();
        Map<String, int[]> hud = drawnHud();
        // left is two pixels before the Walk label's x, where the keyframe recorded at tick 0 is
        // pressed; contentRow is the row of Content and ruler the row of the "0 / 40" label.
        int left = hud.get("Walk")[0] - 2, contentRow = hud.get("Content")[1], ruler = hud.get("0 / 40")[1];
        host.client.f_91080_.m_6375_(left, contentRow, 0);
        // With the tick-0 keyframe selected by the press above, Ctrl+C copies it.
        host.client.f_91080_.m_7933_(GLFW.GLFW_KEY_C, 0, GLFW.GLFW_MOD_CONTROL);
        // A press and release on the ruler 60 pixels right of tick 0 move the playhead, which is
        // then read back as playhead.
        host.client.f_91080_.m_6375_(left + 60, ruler, 0);
        host.client.f_91080_.m_6348_(left + 60, ruler, 0);
        int playhead = cutsceneEditor().getCurrentFrameTick();
        host.client.f_91080_.m_7933_(GLFW.GLFW_KEY_V, 0, GLFW.GLFW_MOD_CONTROL);
        // Two ticks are expected: the original at 0 and the copy pasted at the playhead.
        assertArrayEquals(new int[]{0, playhead}, ClientCutsceneMakerEditorMaker.getEyeKeyframeTicks(), output());

        // Selecting the original again and pressing Delete leaves only the copy, which is what
        // must reach the saved eye track.
        host.client.f_91080_.m_6375_(left, contentRow, 0);
        host.client.f_91080_.m_7933_(GLFW.GLFW_KEY_DELETE, 0, 0);
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
        // A playhead of 0 would put the copy on the original's tick, so the final check could not
        // tell which one was deleted.
        assertNotEquals(0, playhead);
        assertEquals(List.of(playhead), reloaded(Cutscene.class, LANDING).getEyeTrack(CHARACTER, false).getKeyframes().stream().map(EyeKeyframe::tick).toList());
    }

    @Test
    void aDialogKeepsTheLetterSoundChosenForIt() {
        enterCutscene();
        clickHud("D");
        host.tick();
        // These clicks add a dialog at tick 0 for Alice and take the suggested letter sound, which
        // the check below expects to be minecraft:ui.button.click.
        for (String input : List.of("click Add: 0", "click Alice", "click Sound", "click ↻ Suggested sound", "click Done", "click Save")) {
            host.handle(input);
        }
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);

        assertTrue(reloaded(Cutscene.class, LANDING).getDialogs().stream()
                .anyMatch(dialog -> dialog.getDialogData().getLetterSound().toString().equals("minecraft:ui.button.click")), output());
    }

    @Test
    void aPlaybackPausedOnADialogGoesOnAfterAClickBesideTheHud() {
        enterCutscene();
        clickHud("D");
        host.tick();
        // The dialog saved at tick 0 is where playback should pause, and the trailing tick runs
        // after the dialog screen is closed, before the play button is clicked.
        for (String input : List.of("click Add: 0", "click Alice", "click Save", "click Close", "tick")) {
            host.handle(input);
        }
        clickHud("▶");
        host.handle("tick 5");
        // A tick still at 0 after five ticks means playback stopped on the dialog.
        assertEquals(0, cutsceneEditor().getCurrentFrameTick(), output());
        // The click at 200,60 is what must let playback go on, so after it five more ticks have to
        // move the playhead past 0.
        host.handle("click 200,60");
        host.handle("tick 5");
        assertNotEquals(0, cutsceneEditor().getCurrentFrameTick(), output());
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
    }

    @Test
    void aTemplatePickedInTheCameraAngleEditorIsSaved() {
        Services.PACKET.sendToServer(new BiCameraAngleEnter(CHAPTER, SCENE, ANGLE));
        clickHud("T");
        host.tick();
        // The template list offers the scene's cutscene by name, so clicking Landing must store a
        // CUTSCENE reference to its id.
        host.handle("click Landing");
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);

        TemplateReference reference = reloaded(CameraAngle.class, ANGLE).getTemplateReferences().get(0);
        assertEquals(List.of(TemplateReference.SourceType.CUTSCENE, LANDING), List.of(reference.sourceType(), reference.refId()), output());
    }

    @Test
    void theMainScreenEditorPlacesItsCameraWhereTheGameCameraIsAndACapturedCharacterWhereThePlayerIs() {
        Services.PACKET.sendToServer(BiMainScreenEnter.INSTANCE);
        host.handle("click Set camera here");
        host.handle("click Capture character");
        host.handle("click Alice");
        host.handle("click Save");

        // This test sends no stop packet: Save must already have written the main screen data that
        // init reads back.
        NarrativeEntryInit.init(host.server);
        CameraAngle mainScreen = NarrativeCraftMod.getInstance().getMainScreenData();
        assertEquals("Alice", mainScreen.getCharacterPlacements().get(0).getCharacterStory().getName(), output());
        // The saved camera must sit exactly at the position read from host.client at check time.
        assertEquals(host.client.f_91063_.m_109153_().m_90583_(), mainScreen.getCameras().get(0).getPosition());
    }

    private static long alices() {
        // Fake players in the player's entity list whose id is CHARACTER are counted, so two
        // bodies placed for Alice count as 2.
        return host.player.m_284548_().m_6907_().stream().filter(p -> p instanceof FakePlayer && p.m_20148_().equals(CHARACTER)).count();
    }

    @Test
    void theCutsceneDialogEditorPlacesOneBodyOfItsCharacterOpenedTwiceWhichDialogClearRemoves() {
        enterCutscene();
        clickHud("D");
        host.tick();
        host.handle("click Add: 0");
        host.handle("click Alice");
        // Cancelling and then opening a dialog for Alice again must not leave a second body, so
        // one is expected after both opens.
        host.handle("click Cancel");
        host.handle("click Add: 0");
        host.handle("click Alice");
        assertEquals(1, alices(), output());
        host.handle("/nc dialog clear");
        // The clear command must remove every fake player, not only Alice's.
        assertTrue(host.player.m_284548_().m_6907_().stream().noneMatch(p -> p instanceof FakePlayer), output());
    }
}
