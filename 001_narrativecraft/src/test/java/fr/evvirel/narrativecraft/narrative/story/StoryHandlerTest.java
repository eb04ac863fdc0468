package fr.evvirel.narrativecraft.narrative.story;

import com.mojang.authlib.GameProfile;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.network.story.S2CShowChoices;
import fr.evvirel.narrativecraft.network.story.S2CShowDialogue;
import fr.evvirel.narrativecraft.network.story.S2CStopStory;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.session.PlayerSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A compiled story plays for a player: its lines, choices and tags, in order, the chosen branch after the choice. */
class StoryHandlerTest {

    private static final String STORY = """
            === chapter_1_start ===
            Steve: Hello.
            # weather thunder
            Steve: Which way?
            + [Left] -> chapter_1_left
            + [Right] -> chapter_1_right

            === chapter_1_left ===
            # dance wildly
            Steve: Left it is.
            -> END

            === chapter_1_right ===
            Steve: Right it is.
            -> END
            """;

    private final List<Object> sent = Services.PACKET.sent;

    /** What reached the client of the story: its lines, its choices and its end. */
    private List<String> story() {
        List<String> story = new java.util.ArrayList<>();
        for (Object packet : sent) {
            if (packet instanceof S2CShowDialogue dialogue) story.add(dialogue.characterName() + ": " + dialogue.text());
            if (packet instanceof S2CShowChoices choices) story.add("choices " + choices.texts());
            if (packet instanceof S2CStopStory) story.add("stop");
        }
        return story;
    }

    @Test
    void linesChoicesAndTagsPlayInOrderAndAnUnknownTagIsReported(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("main.ink"), STORY);
        InkCompiler.Result compiled = InkCompiler.compile(InkCompilerTest.COMPILER, dir.resolve("main.ink").toFile());
        NarrativeCraftMod.getInstance().setCompiledStoryJson(compiled.json());
        MinecraftServer server = new MinecraftServer() {};
        ServerLevel level = new ServerLevel(server);
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Alex"));
        server.getPlayers().add(player);
        PlayerSession session = new PlayerSession(player);
        NarrativeCraftMod.getInstance().getPlayerSessionManager().add(session);
        sent.clear();

        StoryHandler storyHandler = new StoryHandler(session);
        storyHandler.start("chapter_1_start");
        assertEquals(List.of("Steve: Hello."), story());
        storyHandler.onDialogueFinished();
        assertTrue(level.m_46470_(), "the weather tag made it thunder");
        storyHandler.onDialogueFinished();
        storyHandler.onChoiceSelected(0);
        assertEquals(List.of("Steve: Hello.", "Steve: Which way?", "choices [Left, Right]", "Steve: Left it is."), story());
        assertTrue(player.messages.get(0).getString().contains("Unknown ink tag '#dance wildly'"), player.messages.toString());

        storyHandler.onDialogueFinished();
        assertTrue(storyHandler.isEnded() && storyHandler.hasFinishedStory());
        assertEquals("stop", story().get(4));
        assertEquals(null, session.getStoryHandler());
    }
}
