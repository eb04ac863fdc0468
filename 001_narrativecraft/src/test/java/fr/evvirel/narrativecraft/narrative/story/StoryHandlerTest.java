package fr.evvirel.narrativecraft.narrative.story;

import com.mojang.authlib.GameProfile;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.story.S2CShowChoices;
import fr.evvirel.narrativecraft.network.story.S2CShowDialogue;
import fr.evvirel.narrativecraft.network.story.S2CStopStory;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.session.PlayerSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A compiled two-scene story plays for a player from the session's scene: its lines, choices and tags in order,
 * the chosen branch after the choice, the next scene entered; an unknown tag is reported and the story goes on.
 */
class StoryHandlerTest {

    private static final String STORY = """
            === chapter_1_village ===
            # on_enter
            Steve: Hello.
            # weather thunder
            Steve: Which way?
            + [Left] -> chapter_1_forest
            + [Right] -> END

            === chapter_1_forest ===
            # on_enter
            # dance wildly
            Steve: The forest.
            -> END
            """;

    private final List<Object> sent = Services.PACKET.sent;

    /** What reached the client of the story: its lines, its choices and its end. */
    private List<String> story() {
        List<String> story = new ArrayList<>();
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
        NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
        mod.setCompiledStoryJson(InkCompiler.compile(InkCompilerTest.COMPILER, dir.resolve("main.ink").toFile()).json());
        Chapter chapter = new Chapter(UUID.randomUUID(), "One", "", 1);
        Scene village = new Scene(UUID.randomUUID(), "Village", "", chapter);
        Scene forest = new Scene(UUID.randomUUID(), "Forest", "", chapter);
        chapter.getSceneManager().add(village);
        chapter.getSceneManager().add(forest);
        mod.getChapterManager().add(chapter);
        MinecraftServer server = new MinecraftServer() {};
        ServerLevel level = new ServerLevel(server);
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Alex"));
        PlayerSession session = new PlayerSession(player);
        mod.getPlayerSessionManager().add(session);
        session.apply(chapter, village);
        sent.clear();

        StoryHandler storyHandler = new StoryHandler(session);
        storyHandler.start();
        assertEquals(List.of("Steve: Hello."), story());
        storyHandler.onDialogueFinished();
        assertTrue(level.m_46470_(), "the weather tag made it thunder");
        storyHandler.onDialogueFinished();
        storyHandler.onChoiceSelected(0);
        assertEquals(List.of("Steve: Hello.", "Steve: Which way?", "choices [Left, Right]", "Steve: The forest."), story());
        assertSame(forest, session.getScene());
        assertTrue(player.messages.get(0).getString().contains("Unknown ink tag '#dance wildly'"), player.messages.toString());

        storyHandler.onDialogueFinished();
        assertTrue(storyHandler.isEnded() && storyHandler.hasFinishedStory());
        assertEquals("stop", story().get(4));
        assertNull(session.getStoryHandler());
    }
}
