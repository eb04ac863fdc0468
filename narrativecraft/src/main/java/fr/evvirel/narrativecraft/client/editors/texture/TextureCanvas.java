package fr.evvirel.narrativecraft.client.editors.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import javax.imageio.ImageIO;

/**
 * An image being painted, as ARGB pixels: read from and written to PNG, and handed to the game
 * as a {@link NativeImage}. Writes outside the image are ignored.
 */
public class TextureCanvas {

    private final int width;
    private final int height;
    private final int[] pixels;

    public TextureCanvas(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** The PNG in {@code file}, or null when it can't be read as an image. */
    public static TextureCanvas loadFrom(File file) {
        try {
            return fromImage(ImageIO.read(file));
        } catch (IOException e) {
            return null;
        }
    }

    /** The PNG read from {@code in}, or null when there is none or it isn't an image. */
    public static TextureCanvas loadFrom(InputStream in) throws IOException {
        return in == null ? null : fromImage(ImageIO.read(in));
    }

    private static TextureCanvas fromImage(BufferedImage image) {
        if (image == null) return null;
        TextureCanvas canvas = new TextureCanvas(image.getWidth(), image.getHeight());
        image.getRGB(0, 0, canvas.width, canvas.height, canvas.pixels, 0, canvas.width);
        return canvas;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int get(int x, int y) {
        return pixels[y * width + x];
    }

    public void set(int x, int y, int argb) {
        if (x >= 0 && y >= 0 && x < width && y < height) {
            pixels[y * width + x] = argb;
        }
    }

    public void fillAll(int argb) {
        Arrays.fill(pixels, argb);
    }

    /** Flood fill: the area of the same colour as (x, y), joined by its sides, takes the new colour. */
    public void fill(int x, int y, int argb) {
        int target = get(x, y);
        if (target == argb) return;
        Deque<int[]> todo = new ArrayDeque<>();
        todo.push(new int[]{x, y});
        while (!todo.isEmpty()) {
            int[] p = todo.pop();
            if (p[0] < 0 || p[1] < 0 || p[0] >= width || p[1] >= height || get(p[0], p[1]) != target) continue;
            pixels[p[1] * width + p[0]] = argb;
            todo.push(new int[]{p[0] + 1, p[1]});
            todo.push(new int[]{p[0] - 1, p[1]});
            todo.push(new int[]{p[0], p[1] + 1});
            todo.push(new int[]{p[0], p[1] - 1});
        }
    }

    /** True when every pixel is fully transparent. */
    public boolean isBlank() {
        for (int pixel : pixels) {
            if ((pixel >>> 24) != 0) return false;
        }
        return true;
    }

    public int[] snapshot() {
        return pixels.clone();
    }

    public void restore(int[] snapshot) {
        System.arraycopy(snapshot, 0, pixels, 0, pixels.length);
    }

    /** Copies the pixels of an image of the same size; false, and nothing copied, otherwise. */
    public boolean copyFrom(TextureCanvas other) {
        if (other.width != width || other.height != height) return false;
        restore(other.pixels);
        return true;
    }

    public NativeImage toImage() {
        NativeImage image = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = get(x, y);
                // NativeImage holds ABGR: red and blue swap places.
                image.m_84988_(x, y, (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF));
            }
        }
        return image;
    }

    private BufferedImage toBufferedImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return image;
    }

    public byte[] toPngBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(toBufferedImage(), "png", out);
        return out.toByteArray();
    }

    public void saveTo(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        ImageIO.write(toBufferedImage(), "png", file);
    }
}
