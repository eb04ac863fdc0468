package fr.evvirel.narrativecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.network.S2COpenStoryEditor;
import fr.evvirel.narrativecraft.network.ink.S2COpenInkEditor;
import fr.evvirel.narrativecraft.platform.Services;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /nc open <file>} – opens the ink editor on the player for the given ink file; {@code /nc open} opens the
 * story's lists (chapters, characters, main screen), the way into the editors.
 *
 * <p>Paths that {@link InkFileGenerator#resolveInkFile} cannot resolve are reported as invalid.
 */
public class OpenCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("nc")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("open")
                                .executes(OpenCommand::openStoryEditor)
                                .then(Commands.m_82129_("file", StringArgumentType.greedyString())
                                        .suggests(OpenCommand::suggest)
                                        .executes(ctx -> open(ctx)))));
    }

    private static int openStoryEditor(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) return 0;
        Services.PACKET.sendToPlayer(player, S2COpenStoryEditor.INSTANCE);
        return 1;
    }

    private static int open(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        // Non-player sources such as the console get return value 0 and no error message.
        if (player == null) return 0;

        String file = StringArgumentType.getString(ctx, "file").trim();
        java.io.File ink = InkFileGenerator.resolveInkFile(file);
        if (ink == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Invalid ink path: " + file));
            return 0;
        }
        if (!ink.exists()) {
            ctx.getSource().m_81352_(Component.m_237113_("Ink file not found: " + file));
            return 0;
        }
        // openFor resolves the path and checks existence again. Here a false result means the read
        // failed or the file disappeared after the checks above.
        if (!openFor(player, file)) {
            ctx.getSource().m_81352_(Component.m_237113_("Failed to read " + file));
            return 0;
        }
        return 1;
    }

    /**
     * Opens the ink editor on {@code player} for {@code fileName}, sending the file content
     * along with the list of known ink files.
     *
     * @return {@code true} if the editor was opened, {@code false} if the file is missing or could not be read.
     */
    public static boolean openFor(ServerPlayer player, String fileName) {
        // This is a public entry point, so it validates on its own instead of relying on the
        // checks in open.
        java.io.File ink = InkFileGenerator.resolveInkFile(fileName);
        if (ink == null || !ink.exists()) return false;

        String content;
        try {
            // readString decodes as UTF-8. Malformed input raises an IOException subclass and is
            // reported as a read failure.
            content = java.nio.file.Files.readString(ink.toPath());
        } catch (IOException e) {
            return false;
        }

        // File names are sent one per line in a single string.
        String filenames = String.join("\n", InkFileGenerator.listInkFiles());
        // The name as typed is sent, not the resolved path.
        Services.PACKET.sendToPlayer(player, new S2COpenInkEditor(filenames, fileName, content));
        return true;
    }

    private static CompletableFuture<Suggestions> suggest(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        String remaining = b.getRemaining().toLowerCase();
        // main.ink is the only suggestion, offered when the typed prefix matches it
        // case-insensitively. An empty prefix always matches.
        if ("main.ink".startsWith(remaining)) {
            b.suggest("main.ink");
        }
        return b.buildFuture();
    }
}
