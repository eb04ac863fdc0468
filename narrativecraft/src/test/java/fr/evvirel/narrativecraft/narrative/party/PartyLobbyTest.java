/*
 * Runs the co-op party lobby in one host shared by both tests, built once with a single main
 * character Steve and a one-line scene. Both tests open the lobby with /nc story party, act
 * through its clicks and end with the party back to IDLE. The tests have no set order, so each
 * must finish in that state for the other to open the lobby again. The host's player is the
 * narrator, and a second ServerPlayer plays the other member.
 */
package fr.evvirel.narrativecraft.narrative.party;

import com.mojang.authlib.GameProfile;

import fr.evvirel.narrativecraft.NarrativeCraftForge;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.screens.party.PartyLobbyScreen;
import fr.evvirel.narrativecraft.client.screens.story.StoryScreen;
import fr.evvirel.narrativecraft.client.settings.NarrativeClientSettings;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.narrative.story.InkCompilerTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.evvirel.narrativecraft.StoryFiles.character;
import static fr.evvirel.narrativecraft.StoryFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The co-op party in the stand-in host: {@code /nc story party} opens the lobby screen, whose clicks a member and a
 * narrator act through; {@code /nc story stop} ends the lobby or the party's story.
 */
class PartyLobbyTest {

    /**
     * Written as the story's main character and expected as the claimed character id.
     */
    private static final UUID STEVE = UUID.randomUUID();

    @TempDir
    static Path gameDir;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;

    @BeforeAll
    static void start() throws Exception {
        Path story = gameDir.resolve("saves/world/narrativecraft");
        // The final true makes Steve the main character.
        character(story, STEVE, "Steve", "WIDE", true);
        write(story.resolve("chapters/chapter_1/chapter.json"), "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"One\", \"description\": \"\", \"index\": 1}");
        write(story.resolve("chapters/chapter_1/scenes/village/scene.json"), "{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"Village\", \"description\": \"\", \"index\": 0}");
        write(gameDir.resolve("config/narrativecraft-server.json"), "{\"inkCompilerCommand\": \"" + InkCompilerTest.COMPILER.replace("\\", "\\\\") + "\"}");
        host = new Main(gameDir, NarrativeCraftForge.class.getName(), new PrintStream(OUT, true, StandardCharsets.UTF_8));
        // Each line is drawn whole at once.
        NarrativeClientSettings.get().TEXT_SPEED = 0;
        // The scene shows one line as soon as it is entered.
        write(InkFileGenerator.resolveInkFile("chapter_1/village.ink").toPath(), "=== chapter_1_village ===\n# on_enter\nSteve: Hello, party.\n-> END\n");
        // Compiled once here, for both tests.
        host.handle("/nc story reload");
    }

    private static NarrativeParty party() {
        return NarrativeCraftMod.getInstance().getPartyManager().getParty();
    }

    private static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** The text the story screen draws. */
    private static String shown() {
        StringBuilder text = new StringBuilder();
        assertInstanceOf(StoryScreen.class, host.client.f_91080_).m_88315_(new GuiGraphics() {
            @Override
            public int m_280056_(Font font, String string, int x, int y, int color, boolean shadow) {
                text.append(string);
                return x;
            }
        }, 0, 0, 0);
        return text.toString();
    }

    @Test
    void aNarratorOpensTheLobbyClaimsReadiesAndStartsAndASecondOpenIsRefused() {
        host.handle("/nc story party");
        assertInstanceOf(PartyLobbyScreen.class, host.client.f_91080_);
        // The lobby lists the members (Steve, Player) and then its buttons, in this order.
        assertTrue(output().contains("[screen] PartyLobbyScreen \"Party lobby\" [Steve, Player, Colour, Ready, Leave, Start, Kick, Make leader, Theme, Cancel]"), output());
        // The narrator claims Steve and marks themself ready.
        host.handle("click Steve");
        host.handle("click Ready");
        PartyMember me = party().getMember(host.player);
        assertEquals(STEVE, me.getCharacterId());
        assertTrue(me.isReady());

        // Starting plays the story, so its first line is on the story screen.
        host.handle("click Start");
        assertTrue(party().isPlaying());
        assertTrue(shown().contains("Hello, party."), shown());
        // A second open while playing is refused in chat and leaves the party playing.
        host.handle("/nc story party");
        assertTrue(output().endsWith("[chat] A story or lobby is already active. Stop it first with /nc story stop.\n"), output());
        assertTrue(party().isPlaying());

        // Stopping returns the party to IDLE and closes the screen.
        host.handle("/nc story stop");
        assertEquals(PartyState.IDLE, party().getState());
        assertNull(host.client.f_91080_);
    }

    @Test
    void theNarratorAssignsHandsOverKicksAndCancelsAndAMemberRecoloursAndLeaves() {
        // Alex joins the server's player list so the lobby lists him, and leaves it again after
        // the kick.
        ServerPlayer alex = new ServerPlayer(host.server, host.server.m_129783_(), new GameProfile(UUID.randomUUID(), "Alex"));
        host.server.getPlayers().add(alex);
        host.handle("/nc story party");
        // Clicking Alex and then Steve gives Steve to Alex.
        host.handle("click Alex");
        host.handle("click Steve");
        assertEquals(STEVE, party().getMember(alex).getCharacterId());
        // The following clicks act on Alex: he is made leader here and kicked below.
        host.handle("click Make leader");
        assertTrue(party().isLeader(alex));
        int color = party().getMember(host.player).getColor();
        // A recolour gives the narrator a new colour that also differs from Alex's.
        host.handle("click Colour");
        assertNotEquals(color, party().getMember(host.player).getColor());
        assertNotEquals(party().getMember(alex).getColor(), party().getMember(host.player).getColor());
        host.handle("click Theme");
        // One Theme click moves the lobby theme to 1.
        assertEquals(1, party().getLobbyTheme());
        host.handle("click Kick");
        assertNull(party().getMember(alex));
        host.server.getPlayers().remove(alex);

        // Cancelling the lobby returns to IDLE and closes the screen.
        host.handle("click Cancel");
        assertEquals(PartyState.IDLE, party().getState());
        assertNull(host.client.f_91080_);

        host.handle("/nc story party");
        // Leaving removes the narrator and closes the screen; the stop after it still leaves the
        // party IDLE.
        host.handle("click Leave");
        assertNull(party().getMember(host.player));
        assertNull(host.client.f_91080_);
        host.handle("/nc story stop");
        assertEquals(PartyState.IDLE, party().getState());
    }
}
