package fr.evvirel.narrativecraft.client.editors.cutscene;

import java.io.File;
import java.io.IOException;

/**
 * Anything that accepts rendered frames and eventually turns them into a file.
 *
 * <p>Implementations receive the encoded image of each frame and own everything behind it
 * – muxing, compression, file lifetime.
 */
public interface FrameSink {

    /** @param jpeg complete, already-encoded image data for one frame */
    void writeFrame(byte[] jpeg) throws IOException;

    /** Finalises the output. */
    void close() throws IOException;

    /** The output file the player should open. */
    File output();

    /** Short label for status/toasts, e.g. "AVI (mjpeg)". */
    String describe();
}
