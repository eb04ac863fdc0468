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

import static fr.evvirel.narrativecraft.editors.EditorSaveTest.header;
import static fr.evvirel.narrativecraft.editors.EditorSaveTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The cutscene timeline's audio tracks, commands, markers and keyframe menu, and the screens that stay open while they
 * send each change, used with the narrator's mouse and keys; each change is read again from the story folder.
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

    /**
     * What the editor's HUD draws this frame: a button's label at its middle; another text where it first starts, by
     * itself, and by itself and its y; a fill by its colour.
     */
    private static Map<Object, int[]> hud() {
        Map<Object, int[]> drawn = new HashMap<>();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(new Window(), new GuiGraphics() {
            @Override
            public void m_280653_(Font font, Component text, int x, int y, int color) {
                drawn.put(text.getString(), new int[]{x, y + 4});
            }

            @Override
            public int m_280488_(Font font, String text, int x, int y, int color) {
                drawn.putIfAbsent(text, new int[]{x, y});
                drawn.put(text + "@" + y, new int[]{x, y});
                return x;
            }

            @Override
            public void m_280509_(int x1, int y1, int x2, int y2, int color) {
                drawn.putIfAbsent(color, new int[]{x1, y1 + 1});
            }
        }, 0));
        return drawn;
    }

    private static void click(int[] at, int button) {
        host.client.f_91080_.m_6375_(at[0], at[1], button);
        host.client.f_91080_.m_6348_(at[0], at[1], button);
        host.tick();
    }

    private static void enter() {
        Services.PACKET.sendToServer(new BiCutsceneEnter(CHAPTER, SCENE, LANDING, NarrativeEnvironment.DEVELOPMENT));
    }

    /** Opens the editor, and moves its playhead 60 pixels right of the timeline's start. */
    private static int enterAndSeek() {
        enter();
        int[] ruler = hud().get(RULER);
        click(new int[]{ruler[0] + 60, ruler[1]}, 0);
        return editor().getCurrentFrameTick();
    }

    private static ClientCutsceneMakerEditorMaker editor() {
        return (ClientCutsceneMakerEditorMaker) ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor();
    }

    @Test
    void anAudioTrackTakesThePickedSoundAndKeepsEveryMoveOfItsStartOnceOpenedAgain() throws Exception {
        Path song = gameDir.resolve("My Song.ogg");
        write(song, "OggS");
        enter();
        click(hud().get("\u266A"), 0);
        for (String input : List.of("file " + song, "click \u266A Choose sound", "click \u2714 Save & Close")) {
            host.handle(input);
        }
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
        enter();
        click(hud().get(AUDIO), 0);
        for (int i = 0; i < 3; i++) host.handle("key right");
        CutsceneAudioTrack track = saved().getAudioTracks().get(0);

        assertTrue(track.getFileName().endsWith("_my_song.ogg"), output());
        assertEquals(3, track.getStartTick());
    }

    @Test
    void aBlockDisplayKeepsTwoTransformKeyframesSetInARow() {
        enter();
        click(hud().get("B"), 0);
        for (String input : List.of("click A", "click Set key: 0", "click >", "click Set key: 1")) {
            host.handle(input);
        }

        assertEquals(List.of(0, 1), saved().getBlockDisplays().get(0).getTransformKeyframes().stream().map(BoneKeyframe::getTick).toList(), output());
    }

    @Test
    void theCommandsButtonAddsACommandOnThePlayheadAndItsRightClickManagesThem() {
        int playhead = enterAndSeek();
        int[] commands = hud().get(">_");
        click(commands, 0);
        for (String input : List.of("type say hi", "click Done")) {
            host.handle(input);
        }
        assertEquals(List.of(playhead), editor().getCutscene().getCommandActions().stream().map(c -> c.getTick()).toList(), output());

        click(commands, 1);
        host.handle("click X");
        assertNotEquals(0, playhead);
        assertEquals(List.of(), saved().getCommandActions());
    }

    @Test
    void aMarkerCopiedWithCtrlCIsPastedOnThePlayhead() {
        int playhead = enterAndSeek();
        click(hud().get(MARKER), 0);
        host.client.f_91080_.m_7933_(GLFW.GLFW_KEY_C, 0, GLFW.GLFW_MOD_CONTROL);
        host.client.f_91080_.m_7933_(GLFW.GLFW_KEY_V, 0, GLFW.GLFW_MOD_CONTROL);

        assertEquals(List.of("Drop@10", "Drop@" + playhead), saved().getTimelineMarkers().stream().map(m -> m.getName() + "@" + m.getTick()).toList(), output());
    }

    @Test
    void withFourLayersAKeyframeMenuLeavesTheTopBarItsClicks() {
        enterAndSeek();
        for (int i = 0; i < 4; i++) {
            click(hud().get("+"), 0);
            click(hud().get("Impact"), 0);
        }
        int[] impact = hud().get("Impact");
        click(hud().get("+@" + impact[1]), 0);
        click(hud().get("G"), 0);

        assertEquals(GameType.CREATIVE, host.player.gameMode(), output());
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
    }
}
