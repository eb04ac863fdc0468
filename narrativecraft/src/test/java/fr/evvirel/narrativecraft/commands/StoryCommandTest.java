package fr.evvirel.narrativecraft.commands;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry;
import fr.evvirel.narrativecraft.narrative.inkTag.InkTagDispatcherImpl.InkActionHelp;
import fr.evvirel.narrativecraft.narrative.story.InkCompilerTest;
import fr.evvirel.narrativecraft.server.settings.NarrativeServerSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** {@code /nc story reload} reports the ink compiler's errors; {@code /nc help} lists the registered tags. */
class StoryCommandTest {

    @Test
    void reloadReportsInkErrorsAndHelpListsTheTags(@TempDir Path dir) throws Exception {
        NarrativeCraftFileRegistry.getInstance().load(dir.toFile());
        MinecraftServer server = new MinecraftServer() {};
        ServerLevel level = new ServerLevel(server);
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Alex");
        ServerPlayer player = new ServerPlayer(server, level, profile);
        // Alex is made an operator before the command source is taken from the player.
        server.setOperator(profile, 2);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        StoryCommand.register(dispatcher);
        HelpCommand.register(dispatcher);
        CommandSourceStack source = player.m_20203_();

        // The same compiler command the ink compiler tests use, set as a static server setting.
        NarrativeServerSettings.inkCompilerCommand = InkCompilerTest.COMPILER;
        File mainInk = InkFileGenerator.resolveInkFile("main.ink");
        Files.writeString(mainInk.toPath(), "=== chapter_1_start ===\nSteve: Hello\n-> nowhere\n");
        // reload answers 0 when the compile fails; the error text goes to the player's messages.
        assertEquals(0, dispatcher.execute("nc story reload", source));
        // player.messages holds the Components sent to the player, flattened here to strings to
        // search.
        List<String> messages = player.messages.stream().map(Component::getString).toList();
        assertTrue(messages.stream().anyMatch(m -> m.contains("line 3: Divert target not found")), messages.toString());

        // Cleared so that the help text is read on its own.
        player.messages.clear();
        // help answers 1.
        assertEquals(1, dispatcher.execute("nc help", source));
        String help = String.join("\n", player.messages.stream().map(Component::getString).toList());
        List<InkActionHelp> entries = NarrativeCraftMod.getInstance().getInkTagDispatcher().getHelpEntries();
        // The list is compared in order, so a change in the order of the tags fails the test.
        assertEquals(List.of("on_enter", "cutscene", "camera", "interaction", "gameplay", "subscene", "weather"),
                entries.stream().map(InkActionHelp::keyword).toList());
        for (InkActionHelp entry : entries) {
            // The keyword carries a '#' and is joined to its description by an em dash.
            assertTrue(help.contains("#" + entry.keyword() + " — " + entry.description()), help);
        }
    }
}
