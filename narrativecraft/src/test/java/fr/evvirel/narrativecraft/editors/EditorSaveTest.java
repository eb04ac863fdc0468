/*
 * Checks end to end that each narrative editor's packets persist its changes into the story
 * folder. `start()` writes one small story under a temporary game directory and boots a single
 * host that all tests share. The story holds a character, a chapter, a scene, a camera angle, an
 * interaction and a no-pass zone group. Each test sends packets through `Services.PACKET` the way
 * a narrator's client would, usually stops the editor, and then calls `reloaded()`. `reloaded()`
 * runs the startup load again, so the assertions see what was read back from disk rather than the
 * objects the editor changed in memory. Everything the host prints is collected in `OUT` and used
 * as the assertion message.
 */
package fr.evvirel.narrativecraft.editors;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.CutsceneMakerEditorLayer;
import fr.evvirel.narrativecraft.client.editors.cutscene.CutsceneVideoExport;
import fr.evvirel.narrativecraft.client.editors.cutscene.layers.fov.FovLayer;
import fr.evvirel.narrativecraft.client.screens.ClearScreen;
import fr.evvirel.narrativecraft.client.screens.mainScreen.MainScreenLayoutEditorScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.interaction.InteractionEditorScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneVideoExportScreen;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.FovKeyframe;
import fr.evvirel.narrativecraft.managers.PlaybackManager;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryInit;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngleSerializer;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAnimation;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAnimationType;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraView;
import fr.evvirel.narrativecraft.narrative.cameraangle.CharacterPlacement;
import fr.evvirel.narrativecraft.narrative.cameraangle.TemplateReference;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneClip;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneDialog;
import fr.evvirel.narrativecraft.narrative.cutscene.CutscenePayload;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneSerializer;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;
import fr.evvirel.narrativecraft.narrative.interaction.InteractionPoint;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZone;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneSerializer;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneType;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.BiStopEditorMaker;
import fr.evvirel.narrativecraft.network.BiSyncNarrativeEntryPacket;
import fr.evvirel.narrativecraft.network.cameraangle.BiCameraAngleEnter;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleSave;
import fr.evvirel.narrativecraft.network.cutscene.BiCutsceneEnter;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSave;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetClips;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetDialogs;
import fr.evvirel.narrativecraft.network.interaction.BiInteractionEnter;
import fr.evvirel.narrativecraft.network.mainScreen.BiMainScreenEnter;
import fr.evvirel.narrativecraft.network.mainScreen.C2SMainScreenSave;
import fr.evvirel.narrativecraft.network.nopasszone.BiNoPassZoneEnter;
import fr.evvirel.narrativecraft.network.nopasszone.C2SNoPassZoneSave;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.playback.Playback;
import fr.evvirel.narrativecraft.recording.RecordingData;
import fr.evvirel.narrativecraft.recording.actions.SpawnEntityAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.evvirel.narrativecraft.StoryFiles.character;
import static fr.evvirel.narrativecraft.StoryFiles.header;
import static fr.evvirel.narrativecraft.StoryFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each editor as a narrator's client drives it: entered, changed and saved by its packets; the story read again
 * from disk, as at server start, holds the change.
 */
class EditorSaveTest {

    /**
     * Ids of the entries written in `start()`. They are random for each run, so the tests reach
     * these entries only through these constants.
     */
    private static final UUID CHAPTER = UUID.randomUUID(), SCENE = UUID.randomUUID(), CHARACTER = UUID.randomUUID();
    /**
     * `TEMPLATE` names no file; it is only the id stored in a template reference and compared
     * after the reload.
     */
    private static final UUID ANGLE = UUID.randomUUID(), INTERACTION = UUID.randomUUID(), GROUP = UUID.randomUUID(),
            TEMPLATE = UUID.randomUUID();

    /**
     * Because the field is static, JUnit makes one directory for the whole class, and the host's
     * game directory and every story file live inside it.
     */
    @TempDir
    static Path gameDir;
    /**
     * The `PrintStream` over this buffer is built with autoflush on, so `output()` sees each line
     * as soon as the host writes it.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;

    @BeforeAll
    static void start() throws Exception {
        // The story root sits in the world save, where the host's startup load looks for it.
        Path story = gameDir.resolve("saves/world/narrativecraft");
        character(story, CHARACTER, "Alice", "SLIM", false);
        // `header` leaves its JSON object open, so each file appends its own fields and the
        // closing brace.
        write(story.resolve("chapters/chapter_1/chapter.json"), header(CHAPTER, "Prologue") + ", \"index\": 1}");
        Path scene = story.resolve("chapters/chapter_1/scenes/arrival");
        write(scene.resolve("scene.json"), header(SCENE, "Arrival") + ", \"index\": 0}");
        // The angle, interaction and group all start with empty lists, so any list item found
        // after a reload can only have come from a test's save.
        write(scene.resolve("camera_angles/wide.json"), header(ANGLE, "Wide") + ", \"data\": {\"cameras\": [], \"placements\": [], \"templates\": []}}");
        // The interaction's data is a JSON string that holds an empty array, not an array itself.
        write(scene.resolve("interactions/door.json"), header(INTERACTION, "Door") + ", \"data\": \"[]\"}");
        write(scene.resolve("nopasszones/walls.json"), header(GROUP, "Walls") + ", \"zones\": []}");
        // The host starts last, after every file exists, so its first load sees the whole story.
        host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    /** The scene's entry as the story folder holds it now, read again as the server's start reads it. */
    private static <T extends NarrativeEntry<?>> T reloaded(Class<T> type, UUID id) {
        // This runs the same load as a server start, so the chapter and scene walked below are the
        // ones freshly read from disk.
        NarrativeEntryInit.init(host.server);
        Scene scene = NarrativeCraftMod.getInstance().getChapterManager().getById(CHAPTER).getSceneManager().getById(SCENE);
        // The class picks the scene's manager for that kind of entry, and the id picks the entry
        // inside it.
        return scene.getManager(type, NarrativeManager::new).getById(id);
    }

    private static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** Views with an animation, a placed character and a template reference, as the editors send them. */
    private static String angleData(CameraAnimationType animation) {
        // Only this angle's lists reach the packet, because `serializeData` produces the string
        // the save packets carry.
        CameraAngle data = new CameraAngle(UUID.randomUUID(), "", "", null);
        CameraView view = new CameraView(UUID.randomUUID(), "Over the shoulder", new Vec3(1, 65, 2), new Vec3(10, 90, 0));
        view.setAnimation(new CameraAnimation(animation));
        data.getCameras().add(view);
        data.getCharacterPlacements().add(new CharacterPlacement(UUID.randomUUID(),
                NarrativeCraftMod.getInstance().getCharacterManager().getById(CHARACTER), new Vec3(3, 64, 4), 45, 0));
        data.getTemplateReferences().add(new TemplateReference(UUID.randomUUID(), TemplateReference.SourceType.ANIMATION, TEMPLATE));
        return CameraAngleSerializer.serializeData(data);
    }

    @Test
    void cutsceneMakerSavesItsKeyframesClipsAndDialogs() {
        UUID id = UUID.randomUUID();
        // The cutscene entry is created by a sync packet before the editor enters it. Its random
        // id keeps it apart from the cutscene made in the export test.
        Services.PACKET.sendToServer(BiSyncNarrativeEntryPacket.add(id, new CutscenePayload("Landing", "", SCENE, CHAPTER, List.of(), List.of())));
        Services.PACKET.sendToServer(new BiCutsceneEnter(CHAPTER, SCENE, id, NarrativeEnvironment.DEVELOPMENT));
        assertInstanceOf(ClearScreen.class, host.client.f_91080_, output());
        FovLayer fov = (FovLayer) NarrativeCraftMod.getInstance().getCutsceneLayerRegistry().get("fov").createLayer();
        fov.addKeyframe(new FovKeyframe(fov, 20, 90));
        // The 200 sent here is the manual max tick that is checked after the reload.
        Services.PACKET.sendToServer(new C2SCutsceneSave(CHAPTER, SCENE, id,
                CutsceneSerializer.serializeLayers(List.of(new CutsceneMakerEditorLayer(fov))), 200));
        // The clip starts at tick 10 and lasts 40 ticks. Its animation id is random, so no such
        // animation exists when the editor is entered again below.
        Services.PACKET.sendToServer(new C2SCutsceneSetClips(CHAPTER, SCENE, id,
                CutsceneClip.listToJsonString(List.of(new CutsceneClip(CutsceneClip.Type.ANIMATION, UUID.randomUUID(), 10, 40)))));
        Services.PACKET.sendToServer(new C2SCutsceneSetDialogs(CHAPTER, SCENE, id,
                "[" + new CutsceneDialog(CHARACTER, 30, "Hello there").toJson() + "]"));
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
        assertNull(NarrativeCraftMod.getInstance().getPlayerSessionManager().getByPlayer(host.player).getEditor());

        // This reads back the result of all three save packets.
        Cutscene cutscene = reloaded(Cutscene.class, id);
        assertEquals(200, cutscene.getManualMaxTick(), output());
        FovLayer layer = (FovLayer) cutscene.getEditorLayers().get(0).getLayer();
        assertEquals(90, ((FovKeyframe) layer.getKeyframeAt(20)).getFov());
        CutsceneClip clip = cutscene.getClips().get(0);
        assertEquals(List.of(10, 40), List.of(clip.getStartTick(), clip.getDuration()));
        assertEquals("Hello there", cutscene.getDialogs().get(0).getText());
        assertEquals(CHARACTER, cutscene.getDialogs().get(0).getCharacterId());

        // Opened again, the editor drops the clip whose animation the cutscene doesn't hold, and leaves the actor
        // of a playback that runs meanwhile: it is no orphan.
        PlaybackManager playbacks = NarrativeCraftMod.getInstance().getPlaybackManager();
        // A playback of one recording whose action at tick 0 spawns its entity; it keeps running
        // while the editor is entered again.
        Playback itemPlayback = playbacks.play(List.of(new RecordingData(1, EntityType.m_20613_(EntityType.f_20461_).toString(),
                new CompoundTag(), Map.of(0, List.of(new SpawnEntityAction(0))), 100)), host.player);
        Services.PACKET.sendToServer(new BiCutsceneEnter(CHAPTER, SCENE, id, NarrativeEnvironment.DEVELOPMENT));
        // `cutscene` is the entry reloaded above. The editor works on that same object, so the
        // dropped clip shows at once in its list.
        assertEquals(List.of(), cutscene.getClips(), output());
        assertFalse(itemPlayback.getContexts().get(0).getEntity().m_213877_());
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
        // Stopping the playback keeps its entity from lingering into the other tests, which share
        // the host.
        playbacks.stop(itemPlayback);

        // A dialog saved without its character is skipped alone; the one after it still loads.
        Services.PACKET.sendToServer(new C2SCutsceneSetDialogs(CHAPTER, SCENE, id,
                "[{\"tick\": 5}, " + new CutsceneDialog(CHARACTER, 50, "Still here").toJson() + "]"));
        // No editor is open at this point; the set-dialogs packet alone writes the file that is
        // reloaded here.
        assertEquals(List.of("Still here"), reloaded(Cutscene.class, id).getDialogs().stream().map(CutsceneDialog::getText).toList());
    }

    @Test
    void cutsceneVideoExportWritesAPlayableAviPart() throws Exception {
        UUID id = UUID.randomUUID();
        Services.PACKET.sendToServer(BiSyncNarrativeEntryPacket.add(id, new CutscenePayload("Flight", "", SCENE, CHAPTER, List.of(), List.of())));
        Services.PACKET.sendToServer(new BiCutsceneEnter(CHAPTER, SCENE, id, NarrativeEnvironment.DEVELOPMENT));
        // The layers are empty (`"[]"`) and the max tick is 10, so the export can finish within
        // the tick loop below.
        Services.PACKET.sendToServer(new C2SCutsceneSave(CHAPTER, SCENE, id, "[]", 10));
        // This forces the AVI writer, whose layout the assertions below read.
        CutsceneVideoExport.setPreferMp4(false);
        // The cast only holds because this client's session is inside the cutscene editor entered
        // above.
        host.client.m_91152_(new CutsceneVideoExportScreen((ClientCutsceneMakerEditorMaker) ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor()));
        host.handle("click Start export from the beginning");
        assertTrue(CutsceneVideoExport.isActive(), output());
        // The loop runs at most 20 host ticks and leaves early once the export is no longer
        // active.
        for (int i = 0; i < 20 && CutsceneVideoExport.isActive(); i++) {
            host.tick();
        }
        // The file is taken before the editor stops, while the export's state still holds it.
        File part = CutsceneVideoExport.getOutputFile();
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);

        // The finishing thread writes the sizes last.
        ByteBuffer avi = ByteBuffer.allocate(0);
        // The loop re-reads the file every 50 ms for up to 10 seconds. It stops once the file has
        // at least 12 bytes and the RIFF size at offset 4 equals the file length minus 8. For
        // example, a 1000-byte file counts as finished when offset 4 reads 992.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && (avi.capacity() < 12 || avi.getInt(4) != avi.capacity() - 8); Thread.sleep(50)) {
            avi = ByteBuffer.wrap(Files.readAllBytes(part.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        }
        assertEquals(avi.capacity() - 8, avi.getInt(4), output());
        // Bytes 8 to 11 hold the RIFF form type.
        assertEquals("AVI ", new String(avi.array(), 8, 4, StandardCharsets.US_ASCII));
        // In the AVI layout, offset 48 falls on the frame count of the main header inside the hdrl
        // list.
        assertEquals(16, avi.getInt(48));
        // The hdrl list's payload begins at offset 20, and its size is stored at offset 16. Adding
        // 12 skips the header of the next list, which is movi, and lands on the first frame chunk.
        // For example, an hdrl size of 200 puts the frame at 232.
        int frame = 20 + avi.getInt(16) + 12;
        assertEquals("00dc", new String(avi.array(), frame, 4, StandardCharsets.US_ASCII));
        // The frame chunk's size is at `frame + 4` and its bytes start at `frame + 8`. The frame
        // must be an image that `ImageIO` can decode, and its width must match the width the
        // host's client reports.
        assertEquals(host.client.m_91268_().m_85441_(),
                ImageIO.read(new ByteArrayInputStream(avi.array(), frame + 8, avi.getInt(frame + 4))).getWidth());
    }

    @Test
    void cameraAngleEditorSavesViewsPlacementsAndTemplates() {
        Services.PACKET.sendToServer(new BiCameraAngleEnter(CHAPTER, SCENE, ANGLE));
        assertInstanceOf(ClearScreen.class, host.client.f_91080_, output());
        // This test uses `SWAY` and the main-screen test uses `DOLLY_IN`, so the two saves can't
        // pass for each other.
        Services.PACKET.sendToServer(new C2SCameraAngleSave(CHAPTER, SCENE, ANGLE, angleData(CameraAnimationType.SWAY)));
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);

        CameraAngle angle = reloaded(CameraAngle.class, ANGLE);
        assertEquals("Over the shoulder", angle.getCameras().get(0).getName(), output());
        assertEquals(CameraAnimationType.SWAY, angle.getCameras().get(0).getAnimation().getType());
        CharacterPlacement placement = angle.getCharacterPlacements().get(0);
        // The placement resolves its character back to Alice from the id stored on disk.
        assertEquals(List.of("Alice", new Vec3(3, 64, 4)), List.of(placement.getCharacterStory().getName(), placement.getPosition()));
        assertEquals(TEMPLATE, angle.getTemplateReferences().get(0).refId());
    }

    @Test
    void interactionEditorAddsAPointWhereTheNarratorStandsAndSavesIt() {
        // The player is put at 3, 64, 4 before entering, so that "Add point here" records this
        // spot.
        host.client.f_91074_.m_6034_(3, 64, 4);
        Services.PACKET.sendToServer(new BiInteractionEnter(CHAPTER, SCENE, INTERACTION, NarrativeEnvironment.DEVELOPMENT));
        assertInstanceOf(InteractionEditorScreen.class, host.client.f_91080_, output());
        // The first point is added and then removed with ✖, which is why exactly one point is
        // expected. Each of the three toggles is clicked once from "No" or "None", and the
        // assertions below then expect one-time and through-walls to be true.
        for (String input : List.of("click Add point here", "click \u2716", "click Add point here", "click Stitch", "type open_door",
                "click One time: No", "click Button: None", "click Through walls: No", "click Close", "click Save", "click Quit")) {
            host.handle(input);
        }
        assertNull(NarrativeCraftMod.getInstance().getPlayerSessionManager().getByPlayer(host.player).getEditor());
        // Quitting closes both the editor and the screen.
        assertNull(host.client.f_91080_);

        // The interaction keeps its points as a JSON string, which is parsed here.
        List<InteractionPoint> points = InteractionPoint.listFromJson(reloaded(Interaction.class, INTERACTION).getDataJson());
        assertEquals(1, points.size(), output());
        InteractionPoint point = points.get(0);
        assertEquals(List.of("open_door", true, true, new Vec3(3, 64, 4)),
                List.of(point.getStitch(), point.isOneTime(), point.getIcon().isThroughWalls(), point.getPosition()));
    }

    @Test
    void mainScreenEditorSavesItsCameraAndCharacters() {
        Services.PACKET.sendToServer(BiMainScreenEnter.INSTANCE);
        assertInstanceOf(MainScreenLayoutEditorScreen.class, host.client.f_91080_, output());
        // No stop packet is sent before the check. The main-screen data lives outside any scene,
        // so it is read directly from the mod after the reload.
        Services.PACKET.sendToServer(new C2SMainScreenSave(angleData(CameraAnimationType.DOLLY_IN)));

        NarrativeEntryInit.init(host.server);
        CameraAngle mainScreen = NarrativeCraftMod.getInstance().getMainScreenData();
        assertEquals(CameraAnimationType.DOLLY_IN, mainScreen.getCameras().get(0).getAnimation().getType(), output());
        assertEquals("Alice", mainScreen.getCharacterPlacements().get(0).getCharacterStory().getName());
    }

    @Test
    void noPassZoneEditorSavesItsZones() {
        Services.PACKET.sendToServer(new BiNoPassZoneEnter(CHAPTER, SCENE, GROUP, NarrativeEnvironment.DEVELOPMENT));
        assertInstanceOf(ClearScreen.class, host.client.f_91080_, output());
        // Only the group's zones reach the packet; its id, name and description are not checked.
        NoPassZoneGroup data = new NoPassZoneGroup(UUID.randomUUID(), "", "", null);
        // The corners are 0, 60, 0 and 5, 70, 5, and the second one is compared after the reload.
        NoPassZone zone = new NoPassZone("Cliff", NoPassZoneType.NO_ENTER, new Vec3(0, 60, 0), new Vec3(5, 70, 5));
        zone.setMessage("Too steep.");
        data.getZones().add(zone);
        Services.PACKET.sendToServer(new C2SNoPassZoneSave(CHAPTER, SCENE, GROUP, NoPassZoneSerializer.serializeData(data)));
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);

        NoPassZone saved = reloaded(NoPassZoneGroup.class, GROUP).getZones().get(0);
        assertEquals(List.of("Cliff", NoPassZoneType.NO_ENTER, "Too steep."), List.of(saved.getName(), saved.getType(), saved.getMessage()), output());
        assertEquals(new Vec3(5, 70, 5), saved.getCorner2());
    }
}
