package fr.evvirel.narrativecraft.client.editors.eyes;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A small square RGBA pixel grid (1×1 … 16×16) that holds a custom eye
 * texture. It can be turned into a {@link NativeImage} and saved to or loaded
 * from a PNG file.
 *
 * <p>Pixels are stored internally as <b>ARGB</b> ({@code 0xAARRGGBB}); PNG and
 * {@link NativeImage} use <b>ABGR</b>, converted on import/export.
 */
public final class EyeGrid {

    public static final int MIN = 1;
    public static final int MAX = 16;

    private int size;
    private int[] cells;

    public EyeGrid(int size) {
        // Out-of-range sizes are clamped, not rejected: 0 becomes 1 and 40 becomes 16.
        this.size = clampSize(size);
        this.cells = new int[this.size * this.size];
    }

    public int getSize() {
        return size;
    }

    /** Resizes the grid, discarding any pixels. */
    public void setSize(int newSize) {
        int s = clampSize(newSize);
        // The same size keeps the pixels. Any other size replaces the array, so every pixel
        // becomes transparent.
        if (s == size) {
            return;
        }
        size = s;
        cells = new int[size * size];
    }

    public int get(int x, int y) {
        // Out-of-bounds reads return 0, which is fully transparent.
        if (x < 0 || y < 0 || x >= size || y >= size) {
            return 0;
        }
        // Row-major: on a 16×16 grid, (3, 2) is index 2*16+3 = 35.
        return cells[y * size + x];
    }

    public void set(int x, int y, int argb) {
        // Out-of-bounds writes are silently ignored.
        if (x < 0 || y < 0 || x >= size || y >= size) {
            return;
        }
        cells[y * size + x] = argb;
    }

    public void clear() {
        Arrays.fill(cells, 0);
    }

    /** {@code true} when every pixel is fully transparent. */
    public boolean isEmpty() {
        for (int c : cells) {
            // Only alpha counts, so 0x00FF0000 has colour bits but still reads as empty.
            if ((c >>> 24) != 0) {
                return false;
            }
        }
        return true;
    }

    /** Builds a {@link NativeImage} carrying the grid's content. */
    public NativeImage toImage() {
        NativeImage image = new NativeImage(size, size, false);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.m_84988_(x, y, argbToAbgr(cells[y * size + x]));
            }
        }
        return image;
    }

    /** Saves the grid to {@code file} as an RGBA PNG (parent dirs created). */
    public void saveTo(File file) throws Exception {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        NativeImage image = toImage();
        // The image is closed even when the write throws, and the exception still reaches the
        // caller.
        try {
            image.m_85056_(file);
        } finally {
            image.close();
        }
    }

    /**
     * Loads a grid from a PNG {@code file}, or {@code null} when the file is
     * missing or isn't a square RGBA image within {@code 1..16} on each side.
     */
    public static EyeGrid loadFrom(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // Any read or decode failure returns null, and the stream is closed either way.
        try (InputStream in = new FileInputStream(file)) {
            return loadFrom(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads a grid from a PNG {@code input}, or {@code null} when not a square RGBA
     * image within {@code 1..16}.
     */
    public static EyeGrid loadFrom(InputStream input) {
        // This overload never closes input; the caller owns it.
        if (input == null) {
            return null;
        }
        try {
            NativeImage image = NativeImage.m_85058_(input);
            int w = image.m_84982_();
            int h = image.m_85084_();
            // Non-square or oversized images are refused rather than clamped, unlike the
            // constructor.
            if (w != h || w < MIN || w > MAX) {
                image.close();
                return null;
            }
            EyeGrid grid = new EyeGrid(w);
            for (int y = 0; y < w; y++) {
                for (int x = 0; x < w; x++) {
                    grid.cells[y * w + x] = abgrToArgb(image.m_84985_(x, y));
                }
            }
            image.close();
            return grid;
        } catch (Exception e) {
            return null;
        }
    }

    private static int clampSize(int s) {
        return Math.max(MIN, Math.min(MAX, s));
    }

    private static int argbToAbgr(int argb) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Red and blue swap while alpha and green stay put, so 0x80FF2010 becomes 0x801020FF.
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    private static int abgrToArgb(int abgr) {
        int a = (abgr >>> 24) & 0xFF;
        int b = (abgr >> 16) & 0xFF;
        int g = (abgr >> 8) & 0xFF;
        int r = abgr & 0xFF;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
