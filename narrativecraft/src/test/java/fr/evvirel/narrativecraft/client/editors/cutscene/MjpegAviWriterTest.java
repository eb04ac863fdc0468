/*
 * Writes two frames with the writer and then walks the bytes of the AVI file it produced,
 * little-endian, the way a RIFF reader does. The checks cover the RIFF and hdrl headers and the
 * frame rate and frame count. They also cover the movi list with its word padding and the idx1
 * index, whose offsets must point at the matching chunks.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MjpegAviWriterTest {

    private static String fourcc(ByteBuffer b, int at) {
        return new String(b.array(), at, 4, StandardCharsets.US_ASCII);
    }

    @Test
    void writesAnIndexedRiffThatReadersCanWalk(@TempDir File dir) throws Exception {
        File out = new File(dir, "part.avi");
        // Three bytes, an odd length, to test that the chunk gets padded to a word.
        byte[] odd = {1, 2, 3};
        byte[] even = {4, 5, 6, 7};
        // The file is read only after this block closes the writer.
        try (MjpegAviWriter writer = new MjpegAviWriter(out, 64, 32, 30)) {
            writer.writeFrame(odd);
            writer.writeFrame(even);
            assertEquals(4, writer.getLargestFrame());
        }
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", fourcc(b, 0));
        // The RIFF size does not count the 8 bytes of the "RIFF" tag and the size field.
        assertEquals(b.capacity() - 8, b.getInt(4));
        assertEquals("AVI ", fourcc(b, 8));

        // hdrl: its size spans the list type through the end of strl, where movi starts.
        int hdrlSize = b.getInt(16);
        int movi = 20 + hdrlSize;
        assertEquals("hdrl", fourcc(b, 20));
        assertEquals("avih", fourcc(b, 24));
        // Microseconds per frame at 30 fps: 1,000,000 / 30 = 33,333, rounded down.
        assertEquals(33_333, b.getInt(32));
        // The total frame count, in the avih field four ints after its first one.
        assertEquals(2, b.getInt(48));
        assertEquals("LIST", fourcc(b, movi));
        assertEquals("movi", fourcc(b, movi + 8));

        // movi's size covers both chunks, the odd one padded to a word.
        int moviSize = b.getInt(movi + 4);
        assertEquals(4 + (8 + 4) + (8 + 4), moviSize);
        int idx1 = movi + 8 + moviSize;
        assertEquals("idx1", fourcc(b, idx1));
        // Two index entries of 16 bytes each: 2 × 16 = 32.
        assertEquals(32, b.getInt(idx1 + 4));

        // Each index entry's offset, from the 'movi' fourcc, lands on its chunk.
        int[] lengths = {3, 4};
        for (int i = 0; i < 2; i++) {
            // Each entry is four ints: chunk id, flags, offset and size.
            int entry = idx1 + 8 + i * 16;
            int chunk = movi + 8 + b.getInt(entry + 8);
            assertEquals("00dc", fourcc(b, chunk));
            assertEquals(lengths[i], b.getInt(chunk + 4));
            assertEquals(lengths[i], b.getInt(entry + 12));
            // Flag 0x10 marks the chunk as a keyframe in the AVI index.
            assertTrue((b.getInt(entry + 4) & 0x10) != 0);
        }
    }
}
