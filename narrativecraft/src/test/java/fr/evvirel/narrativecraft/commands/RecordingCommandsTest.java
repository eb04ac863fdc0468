/*
 * Registers the record and playback commands on a fresh Brigadier dispatcher and runs four wrong
 * inputs as player Alex on a bare server. Each must return 0 and send exactly one message, and the
 * four messages must arrive in the order the commands ran.
 */
package fr.evvirel.narrativecraft.commands;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Wrong input to the record and playback commands is answered with a message, not thrown.
 */
class RecordingCommandsTest {

    @Test
    void wrongInputIsAnsweredWithAMessage(@TempDir Path worldFolder) throws Exception {
        // An empty anonymous subclass of MinecraftServer, given the temp folder as its world path.
        MinecraftServer server = new MinecraftServer() {
        };
        server.setWorldPath(worldFolder);
        ServerLevel level = new ServerLevel(server);
        // The mod instance gets this server before any command is executed.
        NarrativeCraftMod.getInstance().setServer(server);
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Alex"));
        List<String> messages = new ArrayList<>();
        // Every message sent to the source is turned into plain text and appended to messages,
        // which is how the replies are read back.
        CommandSourceStack source = new CommandSourceStack(message -> messages.add(message.getString()),
                Vec3.f_82478_, level, 2, "Alex", server, player, false);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        RecordCommand.register(dispatcher);
        PlaybackCommand.register(dispatcher);

        // Brigadier's execute returns the command's int result; 0 here marks each refused input.
        assertEquals(0, dispatcher.execute("nc playback play missing", source));
        assertEquals(0, dispatcher.execute("nc record stop", source));
        assertEquals(0, dispatcher.execute("nc playback stop", source));
        // '..' breaks the name rule, so the save is refused with the last message below.
        assertEquals(0, dispatcher.execute("nc record save ..", source));
        // One message per command, in the order the four commands ran.
        assertEquals(List.of("There is no recording named 'missing'.", "No recording is running.",
                "No playback is running.",
                "A recording name takes letters, digits, '_' and '-' only."), messages);
    }
}
