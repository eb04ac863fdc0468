/*
 * Client-to-server payload for copying or pasting eye keyframes that packs three values into one
 * UTF-8 string: a clipboard delta, a paste flag and a list of source ticks. encode builds that
 * string on the sending side, and delta, paste and sourceTicks split it apart again on every call.
 * delta needs only the first field, but paste throws ArrayIndexOutOfBoundsException when data has
 * no semicolon, and sourceTicks throws it when data has fewer than two.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server in cutscene-editor mode: copy or paste eye keyframes.
 * {@code data} = {@code "<delta>;<paste 0|1>;<sourceTicks csv>"}.
 */
public record C2SCutsceneCopyEyeKeyframes(String data) implements CustomPacketPayload {
    public static final Type<C2SCutsceneCopyEyeKeyframes> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "cutscene_copy_eye_keyframes"));
    public static final StreamCodec<ByteBuf, C2SCutsceneCopyEyeKeyframes> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SCutsceneCopyEyeKeyframes::data,
            C2SCutsceneCopyEyeKeyframes::new
    );

    /** Encode the action into the data field. */
    public static String encode(int clipboardDelta, boolean paste, int[] sourceCutsceneTicks) {
        StringBuilder sb = new StringBuilder();
        // Example: encode(5, true, {10, 20}) gives "5;1;10,20"; with an empty tick array the
        // result is "5;1;", which ends in the separator so a third field still exists.
        sb.append(clipboardDelta).append(';').append(paste ? 1 : 0).append(';');
        for (int i = 0; i < sourceCutsceneTicks.length; i++) {
            // Commas go only between ticks, never after the last one.
            if (i > 0) sb.append(',');
            sb.append(sourceCutsceneTicks[i]);
        }
        return sb.toString();
    }

    /**
     * parseInt throws NumberFormatException if the first field is not an integer.
     */
    public int delta() { return Integer.parseInt(data.split(";", -1)[0]); }
    /**
     * Only the exact text "1" means paste; "0" or anything else reads as false.
     */
    public boolean paste() { return "1".equals(data.split(";", -1)[1]); }
    public int[] sourceTicks() {
        // The -1 limit matters here: for "5;0;" a plain split would drop the empty last field and
        // index 2 would be out of bounds.
        String csv = data.split(";", -1)[2];
        // No ticks gives an empty array rather than an error.
        if (csv.isBlank()) return new int[0];
        String[] parts = csv.split(",");
        int[] ticks = new int[parts.length];
        // n counts the entries parsed so far and is also the next write index.
        int n = 0;
        for (String part : parts) {
            // n++ is evaluated before parseInt runs, so on failure the catch undoes the increment
            // and the slot is reused by the next good value. For example, "10,x,20" stores 10,
            // skips x and stores 20 at index 1, leaving n = 2; empty parts such as in "10,,20" are
            // skipped the same way.
            try { ticks[n++] = Integer.parseInt(part.trim()); } catch (NumberFormatException ignored) { n--; }
        }
        // Trims the array to the parsed count, giving {10, 20} in that example.
        return Arrays.copyOf(ticks, n);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
