package fr.evvirel.narrativecraft.server.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The server's settings, read from {@code narrativecraft-server.json} in the config folder. A missing file is
 * written with the defaults; a missing key keeps its default.
 */
public final class NarrativeServerSettings {

    public static final String FILE_NAME = "narrativecraft-server.json";

    /** Open the main screen for a joining player, when it has cameras. */
    public static boolean showMainScreenOnJoin;
    /** Longest wait, in seconds, for the viewers' chunks before a cutscene plays on. */
    public static int chunkWaitTimeoutSeconds;
    /** Length of a party vote on a choice, in seconds. */
    public static int voteSeconds;
    /** Close a vote as soon as every member voted, without waiting for the timer. */
    public static boolean voteEndsWhenAllVoted;
    /** Distance, in blocks, that an offline member's NPC keeps from the party leader. */
    public static double offlineNpcFollowDistance;
    /** The ink compiler command, in inklecate's form ({@code <command> -o out.json in.ink}), found on the PATH. */
    public static String inkCompilerCommand;
    /** Players who are narrators without the narrator permission level. */
    public static List<UUID> narrators;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    static {
        apply(new Values());
    }

    private NarrativeServerSettings() {}

    public static boolean isNarratorUuid(UUID uuid) {
        return narrators.contains(uuid);
    }

    /** Reads the file in {@code configDir}, or writes it with the defaults when there is none. */
    public static void load(Path configDir) {
        Path file = configDir.resolve(FILE_NAME);
        try {
            if (!Files.exists(file)) {
                Files.writeString(file, GSON.toJson(new Values()), StandardCharsets.UTF_8);
            }
            Values values = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Values.class);
            if (values != null) apply(values);
        } catch (IOException | JsonParseException e) {
            NarrativeCraftMod.LOGGER.error("Could not read {}, keeping the current settings", file, e);
        }
    }

    private static void apply(Values values) {
        showMainScreenOnJoin = values.showMainScreenOnJoin;
        chunkWaitTimeoutSeconds = values.chunkWaitTimeoutSeconds;
        voteSeconds = values.voteSeconds;
        voteEndsWhenAllVoted = values.voteEndsWhenAllVoted;
        offlineNpcFollowDistance = values.offlineNpcFollowDistance;
        inkCompilerCommand = values.inkCompilerCommand;
        narrators = values.narrators == null ? new ArrayList<>() : new ArrayList<>(values.narrators);
    }

    /** The file's form; its field values are the defaults. */
    private static final class Values {
        boolean showMainScreenOnJoin = true;
        int chunkWaitTimeoutSeconds = 10;
        int voteSeconds = 30;
        boolean voteEndsWhenAllVoted = true;
        double offlineNpcFollowDistance = 3.0;
        String inkCompilerCommand = "inklecate";
        List<UUID> narrators = new ArrayList<>();
    }
}
