package fr.evvirel.narrativecraft.editors;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryInit;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneBlockDisplay;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneCommandAction;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneSerializer;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneTimelineMarker;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneKeyframe;
import fr.evvirel.narrativecraft.narrative.cutscene.audio.CutsceneAudioTrack;
import fr.evvirel.narrativecraft.network.BiStopEditorMaker;
import fr.evvirel.narrativecraft.network.cutscene.BiCutsceneEnter;
import fr.evvirel.narrativecraft.platform.Services;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.evvirel.narrativecraft.StoryFiles.header;
import static fr.evvirel.narrativecraft.StoryFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The cutscene timeline's audio tracks, commands, markers and keyframe menu, and the screens that stay open while they
 * send each change, through the host's inputs as a narrator types them; each change is read again from the story
 * folder.
 */
class CutsceneTimelineToolsTest {

    private static final UUID CHAPTER = UUID.randomUUID(), SCENE = UUID.randomUUID(), LANDING = UUID.randomUUID();
    private static final int RULER = 0xFF26292F, AUDIO = 0xFFFFD070, MARKER = 0xFF50C050;

    @TempDir
    static Path gameDir;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;

    @BeforeAll
    static void start() throws Exception {
        Path story = gameDir.resolve("saves/world/narrativecraft");
        write(story.resolve("chapters/chapter_1/chapter.json"), header(CHAPTER, "Prologue") + ", \"index\": 1}");
        Path scene = story.resolve("chapters/chapter_1/scenes/arrival");
        write(scene.resolve("scene.json"), header(SCENE, "Arrival") + ", \"index\": 0}");
        Cutscene landing = new Cutscene(LANDING, "Landing", "", null, List.of(), List.of());
        landing.setManualMaxTick(40);
        landing.getBlockDisplays().add(new CutsceneBlockDisplay(UUID.randomUUID(), "minecraft:stone", 0, 64, 0, 0, -1));
        landing.getTimelineMarkers().add(new CutsceneTimelineMarker(UUID.randomUUID(), 10, "Drop", MARKER & 0xFFFFFF));
        write(scene.resolve("cutscenes/landing.json"), CutsceneSerializer.serialize(landing).toString());
        host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    private static Cutscene saved() {
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
        NarrativeEntryInit.init(host.server);
        return NarrativeCraftMod.getInstance().getChapterManager().getById(CHAPTER).getSceneManager().getById(SCENE)
                .getManager(Cutscene.class, NarrativeManager::new).getById(LANDING);
    }

    private static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** Where the editor's HUD draws its first fill of that colour this frame, as the host's x,y place. */
    private static String fill(int color) {
        int[] at = {-1, -1};
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(new Window(), new GuiGraphics() {
            @Override
            public void m_280509_(int x1, int y1, int x2, int y2, int drawn) {
                if (drawn == color && at[0] < 0) {
                    at[0] = x1;
                    at[1] = y1 + 1;
                }
            }
        }, 0));
        return at[0] + "," + at[1];
    }

    private static void input(String... lines) {
        for (String line : lines) host.handle(line);
    }

    private static void enter() {
        Services.PACKET.sendToServer(new BiCutsceneEnter(CHAPTER, SCENE, LANDING, NarrativeEnvironment.DEVELOPMENT));
        host.tick();
    }

    /** Opens the editor, and moves its playhead 60 pixels right of the timeline's start. */
    private static int enterAndSeek() {
        enter();
        String[] ruler = fill(RULER).split(",");
        input("click " + (Integer.parseInt(ruler[0]) + 60) + "," + ruler[1]);
        return ((ClientCutsceneMakerEditorMaker) ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor()).getCurrentFrameTick();
    }

    @Test
    void anAudioTrackTakesThePickedSoundAndKeepsEveryMoveOfItsStartOnceOpenedAgain() throws Exception {
        Path song = gameDir.resolve("My Song.ogg");
        write(song, "OggS");
        enter();
        input("click \u266A", "tick", "file " + song, "click \u266A Choose sound", "click \u2714 Save & Close");
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
        enter();
        input("click " + fill(AUDIO), "tick", "key right", "key right", "key right");
        CutsceneAudioTrack track = saved().getAudioTracks().get(0);

        assertTrue(track.getFileName().endsWith("_my_song.ogg"), output());
        assertEquals(3, track.getStartTick());
    }

    @Test
    void aBlockDisplayKeepsTwoTransformKeyframesSetInARow() {
        enter();
        input("click B", "tick", "click A", "click Set key: 0", "click >", "click Set key: 1");

        assertEquals(List.of(0, 1), saved().getBlockDisplays().get(0).getTransformKeyframes().stream().map(BoneKeyframe::getTick).toList(), output());
    }

    @Test
    void theCommandsButtonAddsACommandOnThePlayheadAndItsRightClickManagesThem() {
        int playhead = enterAndSeek();
        input("click >_", "tick", "type say hi", "click Done");
        assertEquals(List.of(playhead), saved().getCommandActions().stream().map(CutsceneCommandAction::getTick).toList(), output());

        enter();
        input("rightclick >_", "tick", "click X");
        assertNotEquals(0, playhead);
        assertEquals(List.of(), saved().getCommandActions());
    }

    @Test
    void aMarkerCopiedWithCtrlCIsPastedOnThePlayhead() {
        int playhead = enterAndSeek();
        input("click " + fill(MARKER), "key ctrl+c", "key ctrl+v");

        assertEquals(List.of("Drop@10", "Drop@" + playhead), saved().getTimelineMarkers().stream().map(m -> m.getName() + "@" + m.getTick()).toList(), output());
    }

    @Test
    void withFourLayersAKeyframeMenuLeavesTheTopBarItsClicks() {
        enter();
        input("click +", "click Camera", "click +", "click FOV", "click +", "click Fade", "click +", "click Impact", "click + 5", "click G");

        assertEquals(GameType.CREATIVE, host.player.gameMode(), output());
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
    }
}
