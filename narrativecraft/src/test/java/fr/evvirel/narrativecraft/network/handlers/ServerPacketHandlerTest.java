/*
 * A minimal server is built with one operator player whose session is registered, and the file
 * registry is pointed at a temporary folder. The handler methods are then called directly, as if
 * their packets had arrived. The list of regular files is taken before the two bad saves and
 * compared after them. A final valid save shows that the same player and setup do write, and that
 * this save adds no message.
 */
package fr.evvirel.narrativecraft.network.handlers;

import com.mojang.authlib.GameProfile;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleSave;
import fr.evvirel.narrativecraft.network.eyes.C2SSaveEyePreset;
import fr.evvirel.narrativecraft.session.PlayerSession;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** An editor's save with an unknown id or an empty name is refused with a message, and the story folder stays as it was. */
class ServerPacketHandlerTest {

    @Test
    void badSavesAreRefusedAndWriteNothing(@TempDir Path dir) throws IOException {
        // The registry loads from the temporary folder before any handler runs, so every write the
        // handlers make lands there and the file snapshots see it.
        NarrativeCraftFileRegistry.getInstance().load(dir.toFile());
        MinecraftServer server = new MinecraftServer() {};
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Alex");
        ServerPlayer player = new ServerPlayer(server, new ServerLevel(server), profile);
        // The later good save succeeds with this same operator, which shows the two refusals come
        // from the data and not from missing permissions.
        server.setOperator(profile, 2);
        NarrativeCraftMod.getInstance().getPlayerSessionManager().add(new PlayerSession(player));
        String eyes = EyesConfig.DISABLED.toJson().toString();
        // Regular files only, in sorted order, so the before and after lists compare the same way
        // whatever order the walk yields.
        List<Path> before = files(dir);

        // The three random UUIDs match nothing in the freshly loaded folder, while the JSON itself
        // is well formed with empty lists, which leaves the ids as the fault.
        ServerPacketHandler.cameraAngleSave(new C2SCameraAngleSave(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID(),
                "{\"cameras\":[],\"placements\":[],\"templates\":[]}"), player);
        // A name made of one space counts as empty.
        ServerPacketHandler.saveEyePreset(new C2SSaveEyePreset(" ", eyes), player);
        // One message for each refused save: 2. The message list is shown if the count differs.
        assertEquals(2, player.messages.size(), player.messages.toString());
        assertEquals(before, files(dir));

        ServerPacketHandler.saveEyePreset(new C2SSaveEyePreset("Calm", eyes), player);
        assertEquals(2, player.messages.size(), player.messages.toString());
        // The name "Calm" becomes the lowercase file calm.json under eyes_presets.
        assertTrue(Files.isRegularFile(dir.resolve("eyes_presets").resolve("calm.json")));
    }

    /**
     * Files.walk holds the directory open, so its stream is closed by the try-with-resources
     * block.
     */
    private static List<Path> files(Path dir) throws IOException {
        try (Stream<Path> paths = Files.walk(dir)) {
            return paths.filter(Files::isRegularFile).sorted().toList();
        }
    }
}
