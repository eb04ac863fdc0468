/*
 * Paints a 4-by-3 TextureCanvas, checks that a flood fill from (0, 0) stays on its side of a
 * one-pixel column of another colour, then round-trips the pixels through a PNG file and through
 * PNG bytes. It ends by checking that a canvas of another size is refused by copyFrom and that a
 * file holding text loads as null.
 */
package fr.evvirel.narrativecraft.client.editors.texture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TextureCanvasTest {

    @Test
    void fillStopsAtOtherColoursAndTheImageSurvivesPng(@TempDir File dir) throws Exception {
        TextureCanvas canvas = new TextureCanvas(4, 3);
        assertTrue(canvas.isBlank());
        // A wall at x = 2 splits the image in two.
        for (int y = 0; y < 3; y++) canvas.set(2, y, 0xFF000000);
        // The point (9, 9) lies outside the 4-by-3 canvas; the test only needs this write not to
        // throw.
        canvas.set(9, 9, 0xFFFFFFFF);
        canvas.fill(0, 0, 0xFFFF0000);
        assertEquals(0xFFFF0000, canvas.get(1, 2));
        assertEquals(0xFF000000, canvas.get(2, 1));
        // Column 3 lies beyond the wall from the seed (0, 0), so the fill never reaches it and it
        // keeps 0, the value of an untouched pixel.
        assertEquals(0, canvas.get(3, 0));

        // The eyes folder does not exist yet in the fresh temp dir, so saveTo has to create it
        // before writing.
        File png = new File(dir, "eyes/skin.png");
        canvas.saveTo(png);
        assertArrayEquals(canvas.snapshot(), TextureCanvas.loadFrom(png).snapshot());
        assertArrayEquals(canvas.snapshot(), TextureCanvas.loadFrom(new ByteArrayInputStream(canvas.toPngBytes())).snapshot());

        // A 3-by-3 canvas differs in width from this 4-by-3 one, and copyFrom reports the mismatch
        // with false.
        assertFalse(canvas.copyFrom(new TextureCanvas(3, 3)));
        Files.writeString(png.toPath(), "not an image");
        // loadFrom answers null, rather than throwing, for a file that is not an image.
        assertNull(TextureCanvas.loadFrom(png));
    }
}
