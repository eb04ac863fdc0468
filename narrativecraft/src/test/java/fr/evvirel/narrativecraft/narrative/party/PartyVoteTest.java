/*
 * Plays a one-knot story whose only choice is put to a party vote, and checks how one player's
 * story screen shows the vote and takes clicks. The @BeforeAll setup writes two characters, a
 * chapter, a scene and the server config, starts the host, writes and compiles the ink, and joins
 * a second player, Alex. The test then works the party screen through text inputs and reads the
 * choice buttons with choices(). All state is static and shared: one game directory, one output
 * stream that is never cleared, one host and Alex.
 */
package fr.evvirel.narrativecraft.narrative.party;

import com.mojang.authlib.GameProfile;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.screens.story.StoryScreen;
import fr.evvirel.narrativecraft.client.settings.NarrativeClientSettings;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.narrative.story.InkCompilerTest;
import fr.evvirel.narrativecraft.network.handlers.ServerPacketHandler;
import fr.evvirel.narrativecraft.network.story.C2SChoiceSelected;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.evvirel.narrativecraft.StoryFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A party's vote on the story's choices, as the story screen of one of its players shows it and takes their clicks. */
class PartyVoteTest {

    @TempDir
    static Path gameDir;
    /**
     * Collects every line the host prints, so checks search or end-match the whole log so far.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;
    private static ServerPlayer alex;

    @BeforeAll
    static void start() throws Exception {
        Path story = gameDir.resolve("saves/world/narrativecraft");
        for (String name : List.of("Steve", "Ann")) {
            // Each character gets a fresh random id.
            write(story.resolve("characters/" + name + "/character.json"), "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"" + name
                    + "\", \"description\": \"\", \"type\": \"CHARACTER\", \"model\": \"WIDE\", \"main\": true}");
        }
        write(story.resolve("chapters/chapter_1/chapter.json"), "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"One\", \"description\": \"\", \"index\": 1}");
        write(story.resolve("chapters/chapter_1/scenes/village/scene.json"), "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"Village\", \"description\": \"\", \"index\": 0}");
        // Backslashes are doubled so a Windows path stays a valid JSON string, e.g. C:\x is
        // written as C:\\x.
        write(gameDir.resolve("config/narrativecraft-server.json"), "{\"inkCompilerCommand\": \"" + InkCompilerTest.COMPILER.replace("\\", "\\\\") + "\"}");
        host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(OUT, true, StandardCharsets.UTF_8));
        // Each line is drawn whole at once.
        NarrativeClientSettings.get().TEXT_SPEED = 0;
        write(InkFileGenerator.resolveInkFile("chapter_1/village.ink").toPath(),
                "=== chapter_1_village ===\n# on_enter\nSteve: Which way?\n+ [Right] Steve: Right it is.\n  -> END\n+ [Left] Steve: Left it is.\n  -> END\n");
        // Compiles the ink just written, before any player but the host's own joins.
        host.handle("/nc story reload");
        alex = join("Alex");
    }

    private static ServerPlayer join(String name) {
        // Each joined player gets a fresh random UUID.
        ServerPlayer player = new ServerPlayer(host.server, host.server.m_129783_(), new GameProfile(UUID.randomUUID(), name));
        host.server.getPlayers().add(player);
        // The player is already in the server's list when the logged-in event reaches its
        // listeners.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private static NarrativeParty party() {
        return NarrativeCraftMod.getInstance().getPartyManager().getParty();
    }

    private static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** Each choice's label and whether it may be clicked, as the story screen shows them. */
    private static List<String> choices() {
        // Fails, with the whole log as its message, unless the open screen is a StoryScreen. Each
        // child widget is cast to AbstractWidget and labelled " (no vote)" when its f_93623_ flag
        // is false.
        return assertInstanceOf(StoryScreen.class, host.client.f_91080_, output()).m_6702_().stream().map(w -> (AbstractWidget) w)
                .map(w -> w.m_6035_().getString() + (w.f_93623_ ? "" : " (no vote)")).toList();
    }

    @Test
    void aVoterSeesTheTimeLeftAndMayChangeTheirMarkedChoiceUntilTheVoteIsWon() {
        // The narrator takes Steve, gives Ann to Alex, starts, and reads the line before the choice.
        for (String input : List.of("/nc story party", "click Steve", "click Alex", "click Ann", "click Start", "click", "tick")) {
            host.handle(input);
        }
        // Before any click, both choices show a count of 0.
        assertEquals(List.of("Right (0)", "Left (0)"), choices(), output());
        assertTrue(output().contains("[text] Vote: 30s left"), output());
        host.handle("click Right (0)");
        // Labels are matched by their full text, count included, so the click names "Left (0)".
        host.handle("click Left (0)");
        // The second click moved this player's mark: Left shows ✔ and a count of 1, and Right is
        // back at 0.
        assertEquals(List.of("Right (0)", "✔ Left (1)"), choices());
        // Alex's ballot for Left, the last one, wins the vote.
        ServerPacketHandler.choiceSelected(new C2SChoiceSelected(1), alex);
        host.handle("tick");
        // endsWith proves Steve's Left line is the last thing printed after the tick.
        assertTrue(output().endsWith("[text] Steve\n[text] Left it is.\n"), output());
    }
}
