/*
 * Drives the cutscene, camera angle and no-pass zone editors, plus the story menus, only through
 * text inputs given to `host.handle`. The inputs are clicks on shown labels or coordinates, keys,
 * typing, ticks and commands, and what is saved is then read back from the story folder. `start()`
 * writes a story with an empty Outro cutscene and a Pan cutscene that already has three camera
 * keyframes. It also writes a camera angle and a no-pass zone group, and boots one host shared by
 * every test. After each test `leave()` sends the stop packet. Files written by one test stay on
 * disk for the tests that follow.
 */
package fr.evvirel.narrativecraft.editors;

import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.ClearScreen;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.CameraKeyframe;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.FadeKeyframe;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryInit;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneSerializer;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZone;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.BiStopEditorMaker;
import fr.evvirel.narrativecraft.network.cameraangle.BiCameraAngleEnter;
import fr.evvirel.narrativecraft.network.cutscene.BiCutsceneEnter;
import fr.evvirel.narrativecraft.network.nopasszone.BiNoPassZoneEnter;
import fr.evvirel.narrativecraft.platform.Services;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.evvirel.narrativecraft.StoryFiles.character;
import static fr.evvirel.narrativecraft.StoryFiles.header;
import static fr.evvirel.narrativecraft.StoryFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The three editors' HUDs and the screens they open, used from the host's inputs alone: each sub-screen hands back to
 * its editor, whose toolbar then answers; the cutscene timeline does what its legend says; what is saved is read
 * again from the story folder.
 */
class EditorSubScreensTest {

    private static final UUID CHAPTER = UUID.randomUUID(), SCENE = UUID.randomUUID(), OUTRO = UUID.randomUUID(),
            PAN = UUID.randomUUID(), ANGLE = UUID.randomUUID(), GROUP = UUID.randomUUID();
    /**
     * This is the text the save button is clicked by, passed as it stands.
     */
    private static final String SAVE = "\ue200";

    @TempDir
    static Path gameDir;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;
    /**
     * The scene folder is kept so the last test can list and count the files around it.
     */
    private static Path scene;

    @BeforeAll
    static void start() throws Exception {
        Path story = gameDir.resolve("saves/world/narrativecraft");
        // The character's id is never used again; only the name Alice is clicked, and clashed
        // with, later.
        character(story, UUID.randomUUID(), "Alice", "SLIM", false);
        write(story.resolve("chapters/chapter_1/chapter.json"), header(CHAPTER, "Prologue") + ", \"index\": 1}");
        scene = story.resolve("chapters/chapter_1/scenes/arrival");
        write(scene.resolve("scene.json"), header(SCENE, "Arrival") + ", \"index\": 0}");
        // Outro is serialized from a real `Cutscene`, so its file has the shape the loader reads,
        // with no layers.
        write(scene.resolve("cutscenes/outro.json"), CutsceneSerializer.serialize(new Cutscene(OUTRO, "Outro", "", null, List.of(), List.of())).toString());
        // 40 ticks with a camera layer of keyframes at 0, 10 and 20.
        Cutscene pan = new Cutscene(PAN, "Pan", "", null, List.of(), List.of());
        pan.setManualMaxTick(40);
        JsonObject json = CutsceneSerializer.serialize(pan);
        // The layers are stored as a string that holds a JSON array, not as an array, and each
        // keyframe gives only its tick.
        json.addProperty("layers", "[{\"type\": \"camera\", \"keyframes\": [{\"tick\": 0}, {\"tick\": 10}, {\"tick\": 20}]}]");
        write(scene.resolve("cutscenes/pan.json"), json.toString());
        write(scene.resolve("camera_angles/wide.json"), header(ANGLE, "Wide") + ", \"data\": {\"cameras\": [], \"placements\": [], \"templates\": []}}");
        write(scene.resolve("nopasszones/walls.json"), header(GROUP, "Walls") + ", \"zones\": []}");
        host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void leave() {
        // Stopping after every test means a failed test does not leave its editor open for the
        // next one.
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
    }

    private static void run(String... lines) {
        for (String line : lines) host.handle(line);
    }

    /** Clicks the box that shows this text, erases it and types the value. */
    private static void retype(String shown, String value) {
        run("click " + shown);
        // One backspace per shown character clears the box, assuming the click leaves the caret at
        // the end. For example, "0.00" takes four.
        for (int i = 0; i < shown.length(); i++) run("key backspace");
        run("type " + value);
    }

    private static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    private static <T extends NarrativeEntry<?>> T reloaded(Class<T> type, UUID id) {
        NarrativeEntryInit.init(host.server);
        Scene scene = NarrativeCraftMod.getInstance().getChapterManager().getById(CHAPTER).getSceneManager().getById(SCENE);
        return scene.getManager(type, NarrativeManager::new).getById(id);
    }

    private static ClientCutsceneMakerEditorMaker enterCutscene(UUID id) {
        Services.PACKET.sendToServer(new BiCutsceneEnter(CHAPTER, SCENE, id, NarrativeEnvironment.DEVELOPMENT));
        // One tick lets the client take up the editor before its session is read.
        run("tick");
        // `assertInstanceOf` returns the cast value, so callers get the editor already typed.
        return assertInstanceOf(ClientCutsceneMakerEditorMaker.class, ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor(), output());
    }

    private static List<Integer> ticks(ClientCutsceneMakerEditorMaker editor) {
        // Only the first layer is read, which is Pan's camera layer.
        return editor.getLayers().get(0).getLayer().getKeyframes().stream().map(Keyframe::getTick).toList();
    }

    @Test
    void aCutsceneGetsItsLengthTypedKeyframesAndTheLegendAndIsSavedWithCtrlS() {
        enterCutscene(OUTRO);
        // The tick inputs give each screen time to open or close before the next click lands.
        run("click ⏱", "tick", "type 60", "click Done", "click ?", "tick", "click Close", "tick",
                "click +", "click Camera", "click + 2");
        // The first box showing 0.00 gets 10 and the next gets 64, which yields the saved position
        // 10, 64, 0.
        retype("0.00", "10");
        retype("0.00", "64");
        run("click +", "click Fade", "click + 3");
        // The fade keyframe's box shows 20 and is changed to 40, which the reload expects as its
        // duration.
        retype("20", "40");
        run("key ctrl+s");
        assertInstanceOf(ClearScreen.class, host.client.f_91080_, output());

        Cutscene saved = reloaded(Cutscene.class, OUTRO);
        assertEquals(60, saved.getManualMaxTick(), output());
        Vec3 position = ((CameraKeyframe) saved.getEditorLayers().get(0).getLayer().getKeyframes().get(0)).getPosition().getPosition();
        assertEquals(new Vec3(10, 64, 0), position);
        assertEquals(40, ((FadeKeyframe) saved.getEditorLayers().get(1).getLayer().getKeyframes().get(0)).getDurationTicks());
    }

    /** Keyframes at 0, 10 and 20 lie at x 118, 193 and 269 of the row, whose middle is at y 225. */
    @Test
    void selectedKeyframesMoveTogetherAndABoxSelectsThoseInIt() {
        ClientCutsceneMakerEditorMaker editor = enterCutscene(PAN);
        // Ten ticks later: the keyframe at 10 lands where the one at 20 was, which moves on too.
        run("click 193,225", "click shift+269,225", "drag 193,225 269,225");
        assertEquals(List.of(0, 20, 30), ticks(editor), output());
        // Shift+click takes a keyframe in and out of the selection, which Delete removes.
        run("click shift+118,225", "click shift+118,225", "key delete");
        // The two shift-clicks take the keyframe at 0 in and out again. Delete then removes 20 and
        // 30, which are still selected from the drag.
        assertEquals(List.of(0), ticks(editor));
        // Undo brings back 0, 20 and 30. The rows place about 7.5 px per tick, so 30 sits near x
        // 344, inside the box from 150 to 419 along with 20. Deleting those two and saving leaves
        // one keyframe.
        run("key ctrl+z", "drag 150,221 419,229", "key delete", "key ctrl+s");
        assertEquals(List.of(0), ticks(editor));
        assertEquals(1, reloaded(Cutscene.class, PAN).getEditorLayers().get(0).getLayer().getKeyframes().size());
    }

    @Test
    void theWheelScrollsTheLayersIntoView() {
        enterCutscene(PAN);
        // Four FOV layers push the camera layer out of the visible rows.
        run("click +", "click FOV", "click +", "click FOV 2", "click +", "click FOV 3", "click +", "click FOV 4");
        assertFalse(host.frame().contains("Camera"), output());
        run("scroll 1 200,200");
        assertTrue(host.frame().contains("Camera"));
    }

    @Test
    void aDevelopmentPlaybackStopsAtTheEnd() {
        ClientCutsceneMakerEditorMaker editor = enterCutscene(PAN);
        // The playback is given 60 ticks, more than the cutscene's 40, to reach the end.
        run("click ▶", "tick 60");
        assertFalse(editor.getPlayback().isPlaying(), output());
        assertTrue(host.frame().contains("40 / 40"));
    }

    @Test
    void aCameraAngleGetsACapturedCharacterAndAnEffectAfterItsScreensClose() {
        Services.PACKET.sendToServer(new BiCameraAngleEnter(CHAPTER, SCENE, ANGLE));
        // The + and ☺ clicks open the character list, from which Alice is picked.
        run("tick", "click +", "click ☺", "tick", "click Alice");
        assertInstanceOf(ClearScreen.class, host.client.f_91080_, output());
        // FX opens the effects screen, where one box is ticked before Done and the save.
        run("click FX", "tick", "click [ ]", "click Done", "tick", "click " + SAVE);

        CameraAngle saved = reloaded(CameraAngle.class, ANGLE);
        assertEquals(1, saved.getCharacterPlacements().size(), output());
        assertEquals(1, saved.getCameras().get(0).getEffects().size());
    }

    @Test
    void aNoPassZoneGetsTheCornersClickedWhereThePlayerStands() {
        Services.PACKET.sendToServer(new BiNoPassZoneEnter(CHAPTER, SCENE, GROUP, NarrativeEnvironment.DEVELOPMENT));
        // Each `/tp` moves the player before its corner button is clicked, so corner 1 and corner
        // 2 take those two positions.
        run("tick", "click Zones", "tick", "click 160,39", "type Cliff", "click +", "click ✎", "click Place corners", "tick",
                "/tp 1 60 2", "click 1", "/tp 6 70 8", "click 2", "click " + SAVE, "tick", "click Send", "click <", "click " + SAVE);

        NoPassZone zone = reloaded(NoPassZoneGroup.class, GROUP).getZones().get(0);
        assertEquals(List.of(new Vec3(1, 60, 2), new Vec3(6, 70, 8)), List.of(zone.getCorner1(), zone.getCorner2()), output());
    }

    @Test
    void aNameWithTheFileOrTheNameOfAnotherEntryIsRefusedOnCreateAndRenameInEveryListAndBothKeepTheirFiles() throws Exception {
        // Talk and Big Gate are created. Then big_gate is tried both as a new name and as a
        // rename, and each attempt should be refused.
        run("/nc open", "click Chapters", "click 1. Prologue", "click Arrival", "click Interactions", "click +", "type Talk",
                "click Done", "click +", "type Big Gate", "click Done", "click +", "type big_gate", "click Done", "click ✎", "type big_gate", "click Done");
        // Splitting with limit -1 keeps the trailing empty piece, so the count of pieces minus one
        // is the count of messages. For example, two messages give three pieces.
        assertEquals(2, output().split("The name big_gate is already taken.", -1).length - 1, output());
        List<String> files = new ArrayList<>();
        try (var list = Files.list(scene.resolve("interactions"))) {
            list.forEach(file -> files.add(file.getFileName().toString()));
        }
        // The names are sorted because `Files.list` gives no order.
        assertEquals(List.of("big_gate.json", "talk.json"), files.stream().sorted().toList());

        // Characters and scenes are folders, chapters are numbered: another entry's name in another case is taken too.
        run("/nc open", "click Characters", "click +", "type alice", "click Done", "/nc open", "click Chapters",
                "click +", "type prologue", "click Done", "click 1. Prologue", "click +", "type arrival", "click Done");
        for (String name : List.of("alice", "prologue", "arrival")) {
            assertTrue(output().contains("The name " + name + " is already taken."), output());
        }
        // Going up four levels from the scene reaches the story root, whose Alice file must still
        // name her.
        assertTrue(Files.readString(scene.resolve("../../../../characters/alice/character.json")).contains("\"Alice\""));
        // The scenes folder must still hold only the arrival folder.
        assertEquals(1, Files.list(scene.getParent()).count());
        // Going up three levels from the scene reaches the chapters folder, which must still hold
        // only chapter_1.
        assertEquals(1, Files.list(scene.resolve("../../..")).count());
    }
}
