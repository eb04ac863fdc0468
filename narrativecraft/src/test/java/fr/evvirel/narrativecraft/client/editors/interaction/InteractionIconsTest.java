/*
 * Starts the mod once for the class, in a temporary game folder whose world has a chapter, a scene
 * and an interaction "Door". The door's one point uses the custom icon "bell", saved as a PNG in
 * the story's icon folder. An eye texture is saved under the working folder. The tests check that
 * a joining client gets that texture. They also drive the screens by text commands to open the
 * icon picker and close it, then capture what the HUD draws. The custom icon must be drawn, and it
 * must disappear once a block is placed in front of the point.
 */
package fr.evvirel.narrativecraft.client.editors.interaction;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.client.screens.narrative.interaction.InteractionEditorScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.interaction.InteractionIconPickerScreen;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import static fr.evvirel.narrativecraft.StoryFiles.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Custom images as a player who joins finds them: the interaction icons and eye textures that an earlier session
 * saved reach the client when it joins, a point draws its custom icon, hidden behind a block unless it shows through
 * walls, and the icon picker opens and closes with the custom icon listed.
 */
class InteractionIconsTest {

    /** The server keeps eye textures under the working folder, as the game does. */
    private static final Path EYE = Path.of("config/narrativecraft/eyes/iris/join_test.png");
    /**
     * One blank 16×16 PNG, used for both the icon and the eye texture so that bytes can be
     * compared exactly.
     */
    private static byte[] png;

    @TempDir
    static Path gameDir;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;

    @BeforeAll
    static void start() throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", image);
        png = image.toByteArray();
        Path story = gameDir.resolve("saves/world/narrativecraft");
        write(story.resolve("chapters/chapter_1/chapter.json"), "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"One\", \"description\": \"\", \"index\": 1}");
        Path scene = story.resolve("chapters/chapter_1/scenes/hall");
        write(scene.resolve("scene.json"), "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"Hall\", \"description\": \"\", \"index\": 0}");
        // The interaction's data is JSON stored inside a JSON string, hence the escaped quotes;
        // the point sits at z 5.
        write(scene.resolve("interactions/door.json"), "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"Door\", \"description\": \"\","
                + " \"data\": \"[{\\\"stitch\\\": \\\"door\\\", \\\"z\\\": 5, \\\"icon\\\": {\\\"id\\\": \\\"custom:bell\\\"}}]\"}");
        Files.createDirectories(story.resolve("data/interaction_icons"));
        Files.write(story.resolve("data/interaction_icons/bell.png"), png);
        // EYE is a relative path, so this writes outside the temporary folder; the @AfterAll
        // method removes it.
        Files.createDirectories(EYE.getParent());
        Files.write(EYE, png);
        host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    @AfterAll
    static void removeEyeTexture() throws Exception {
        // The texture and the folders made for it, up to one that holds more.
        try {
            // Deletes the file and then each parent folder in turn; the first folder that still
            // holds other files throws, which ends the loop.
            for (Path path = EYE; path != null; path = path.getParent()) Files.delete(path);
        } catch (DirectoryNotEmptyException kept) {
        }
    }

    private static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** The textures the HUD draws this frame. */
    private static List<ResourceLocation> hudTextures() {
        List<ResourceLocation> drawn = new ArrayList<>();
        // The GuiGraphics subclass records the texture of each blit instead of drawing it, and the
        // posted event runs the HUD handlers.
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(new Window(), new GuiGraphics() {
            @Override
            public void blit(ResourceLocation location, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
                drawn.add(location);
            }
        }, 0));
        return drawn;
    }

    @Test
    void theEyeTexturesThatTheServerKeepsReachAJoiningClient() throws Exception {
        // The file must be found in the game folder with the same bytes, which shows the texture
        // was sent to the client.
        assertArrayEquals(png, Files.readAllBytes(gameDir.resolve(EYE)));
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aPointDrawsItsCustomIconUnlessABlockHidesItAndThePickerListsIt() {
        // Opens the main screen and clicks down through chapter, scene and interactions to the
        // Door's editor.
        for (String input : List.of("/nc open", "click Chapters", "click 1. One", "click Hall", "click Interactions", "click Door")) {
            host.handle(input);
        }
        host.handle("click Button: bell");
        assertInstanceOf(InteractionIconPickerScreen.class, host.client.f_91080_, output());
        host.handle("click Close");
        assertInstanceOf(InteractionEditorScreen.class, host.client.f_91080_, output());
        host.handle("close");
        assertTrue(ClientInteractionIcons.hasCustom("bell"));
        // Exactly one texture is drawn: the custom bell icon of the door's point.
        assertEquals(List.of(ClientInteractionIcons.custom("bell")), hudTextures(), output());
        // Places a block between the viewer and the point at z 5; flag 3 updates neighbours and
        // sends the change to clients.
        host.client.f_91073_.m_7731_(new BlockPos(0, 0, 2), Blocks.f_50069_.m_49966_(), 3);
        // Nothing is drawn now, because the block hides a point that does not show through walls.
        assertEquals(List.of(), hudTextures());
    }
}
