/*
 * Sends each rendered frame to an MjpegAviWriter, and before each frame checks whether the current
 * part is full. If it is, that part is closed and the next numbered file is opened with the same
 * size and frame rate. Only one writer is open at a time, and close finishes just the last part,
 * since earlier parts were closed when rolling over.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import java.io.File;
import java.io.IOException;

/**
 * {@link MjpegAviWriter} with automatic rollover – when a part reaches {@link MjpegAviWriter#isFull},
 * the next frames go into {@code <base>_part2.avi}, {@code <base>_part3.avi} and so on.
 */
public final class SplitAviSink implements FrameSink {

    private final File directory;
    private final String baseName;
    private final int width;
    private final int height;
    private final int fps;

    private MjpegAviWriter writer;
    private File current;
    private int part = 1;

    public SplitAviSink(File directory, String baseName, int width, int height, int fps) throws IOException {
        this.directory = directory;
        this.baseName = baseName;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.current = new File(directory, baseName + ".avi");
        this.writer = new MjpegAviWriter(current, width, height, fps);
    }

    @Override
    public void writeFrame(byte[] jpeg) throws IOException {
        // The check runs before the write, so a frame is never split across parts, and a part can
        // pass the threshold by one frame plus its index.
        if (writer.isFull()) roll();
        writer.writeFrame(jpeg);
    }

    private void roll() throws IOException {
        writer.close();
        // The first file has no suffix, so the second file becomes <base>_part2.avi and numbering
        // continues from there.
        part++;
        current = new File(directory, baseName + "_part" + part + ".avi");
        writer = new MjpegAviWriter(current, width, height, fps);
        NarrativeCraftMod.LOGGER.info("[NC-RENDER] AVI size limit reached, continuing in {}", current);
    }

    @Override
    public void close() throws IOException {
        writer.close();
    }

    @Override
    public File output() {
        // After a rollover this returns only the newest part, not the first file.
        return current;
    }

    @Override
    public String describe() {
        return part > 1 ? "AVI (" + part + " parts)" : "AVI (mjpeg)";
    }
}
