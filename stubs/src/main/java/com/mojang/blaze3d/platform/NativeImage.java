package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/* Stand-in for Minecraft's NativeImage: the members the mod calls, in their plainest working form. */
/** An RGBA image held in memory (pixels as ABGR ints), read from and written to PNG. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) {
            throw new IOException("Bad PNG");
        }
        NativeImage image = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                image.m_84988_(x, y, argbToAbgr(img.getRGB(x, y)));
            }
        }
        return image;
    }

    /** getWidth */
    public int m_84982_() {
        return width;
    }

    /** getHeight */
    public int m_85084_() {
        return height;
    }

    /** getPixelRGBA (ABGR order) */
    public int m_84985_(int x, int y) {
        return pixels[y * width + x];
    }

    /** setPixelRGBA (ABGR order) */
    public void m_84988_(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** writeToFile */
    public void m_85056_(File file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                img.setRGB(x, y, argbToAbgr(m_84985_(x, y)));
            }
        }
        ImageIO.write(img, "png", file);
    }

    private static int argbToAbgr(int c) {
        return (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF);
    }

    @Override
    public void close() {
    }

    /** getPixelsRGBA: a copy of the pixels, as ABGR ints */
    public int[] m_85118_() {
        return pixels.clone();
    }
}
