package fr.evvirel.narrativecraft.client.editors.cutscene;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a minimal AVI container carrying one MJPEG video stream.
 */
public final class MjpegAviWriter implements AutoCloseable {

    /**
     * AVIF_HASINDEX tells readers an idx1 index exists, which close writes. Every index entry is
     * flagged as a keyframe because each MJPEG frame decodes on its own.
     */
    private static final int AVIF_HASINDEX = 0x10;
    private static final int AVIIF_KEYFRAME = 0x10;
    /**
     * AVI stores every length as a 32-bit field. Rolling over well before 2 GiB keeps
     * every part decodable.
     */
    private static final long MAX_BYTES = 1_900_000_000L;

    private final RandomAccessFile file;
    private final int width;
    private final int height;
    private final int fps;

    /**
     * One entry per frame: the chunk offset relative to the 'movi' fourcc, and the unpadded data
     * length. The entries stay in memory until close writes idx1.
     */
    private final List<long[]> index = new ArrayList<>();

    /**
     * Offsets of size and count fields that are first written as 0 and patched once their values
     * are known.
     */
    private long riffSizePos;
    private long hdrlSizePos;
    private long hdrlDataPos;
    private long strlSizePos;
    private long strlDataPos;
    private long totalFramesPos;
    private long streamLengthPos;
    private long moviListPos;
    private long moviSizePos;
    private int largestFrame;

    /** approximate because the index is only flushed at close, which is fine for rolling over */
    private volatile long bytesWritten;

    public MjpegAviWriter(File target, int width, int height, int fps) throws IOException {
        this.file = new RandomAccessFile(target, "rw");
        this.width = width;
        this.height = height;
        // Clamped to at least 1 so 1_000_000 / fps never divides by zero.
        this.fps = Math.max(1, fps);
        // Truncates an existing file so stale bytes can't trail the new container.
        this.file.setLength(0L);
        writeHeaders();
    }

    private void writeFourcc(String value) throws IOException {
        file.writeBytes(value);
    }

    /**
     * RIFF fields are little-endian, but RandomAccessFile.writeInt writes big-endian, so the bytes
     * are written one by one.
     */
    private void writeInt(int value) throws IOException {
        file.write(value & 0xFF);
        file.write((value >>> 8) & 0xFF);
        file.write((value >>> 16) & 0xFF);
        file.write((value >>> 24) & 0xFF);
    }

    private void writeShort(int value) throws IOException {
        file.write(value & 0xFF);
        file.write((value >>> 8) & 0xFF);
    }

    /**
     * Restores the file pointer so later writes keep appending where they left off.
     */
    private void patchInt(long position, int value) throws IOException {
        long mark = file.getFilePointer();
        file.seek(position);
        writeInt(value);
        file.seek(mark);
    }

    private void writeHeaders() throws IOException {
        writeFourcc("RIFF");
        riffSizePos = file.getFilePointer();
        writeInt(0); // patched in close
        writeFourcc("AVI ");

        // hdrl list
        writeFourcc("LIST");
        hdrlSizePos = file.getFilePointer();
        writeInt(0);
        hdrlDataPos = file.getFilePointer();
        writeFourcc("hdrl");

        // avih – main header
        writeFourcc("avih");
        writeInt(56);
        // For example, 30 fps gives 33_333 microseconds per frame.
        writeInt(1_000_000 / fps); // microseconds per frame
        writeInt(width * height * 3 * fps); // dwMaxBytesPerSec (approx)
        writeInt(0);
        writeInt(AVIF_HASINDEX);
        totalFramesPos = file.getFilePointer();
        writeInt(0); // total frames, patched in close
        writeInt(0);
        writeInt(1); // streams
        writeInt(width * height * 3); // suggested buffer
        writeInt(width);
        writeInt(height);
        for (int i = 0; i < 4; i++) writeInt(0); // reserved

        // strl list
        writeFourcc("LIST");
        strlSizePos = file.getFilePointer();
        writeInt(0);
        strlDataPos = file.getFilePointer();
        writeFourcc("strl");

        // strh – stream header
        writeFourcc("strh");
        writeInt(56);
        writeFourcc("vids");
        writeFourcc("MJPG");
        writeInt(0); // flags
        writeShort(0); writeShort(0); // priority, language
        writeInt(0); // initial frames
        writeInt(1); writeInt(fps); // scale / rate
        writeInt(0); // start
        streamLengthPos = file.getFilePointer();
        writeInt(0); // length in frames, patched in close
        writeInt(width * height * 3); // suggested buffer
        writeInt(-1); // quality, default
        writeInt(0); // sample size (variable)
        writeShort(0); writeShort(0); writeShort(width); writeShort(height); // rcFrame

        // strf – BITMAPINFOHEADER
        writeFourcc("strf");
        writeInt(40);
        writeInt(40);
        writeInt(width);
        writeInt(height);
        writeShort(1); // planes
        writeShort(24); // bits per pixel
        writeFourcc("MJPG");
        writeInt(width * height * 3); // image size
        writeInt(0); // x ppm
        writeInt(0); // y ppm
        writeInt(0); // colors used
        writeInt(0); // colors important

        long headerEnd = file.getFilePointer();
        // A list size counts from the list-type fourcc to the list end, so it is measured from
        // just after the size field. Both lists end here because strl is the last thing inside
        // hdrl.
        patchInt(strlSizePos, (int) (headerEnd - strlDataPos));
        patchInt(hdrlSizePos, (int) (headerEnd - hdrlDataPos));

        // movi list
        moviListPos = file.getFilePointer();
        writeFourcc("LIST");
        moviSizePos = file.getFilePointer();
        writeInt(0);
        writeFourcc("movi");
    }

    public void writeFrame(byte[] jpeg) throws IOException {
        long chunkPos = file.getFilePointer();
        writeFourcc("00dc");
        writeInt(jpeg.length);
        file.write(jpeg);
        if ((jpeg.length & 1) == 1) file.write(0); // RIFF chunks are word-aligned
        // moviListPos + 8 is the 'movi' fourcc (LIST plus size field), which idx1 offsets are
        // relative to. The first chunk therefore gets offset 4.
        index.add(new long[] {chunkPos - (moviListPos + 8), jpeg.length});
        // Adds 16 bytes per idx1 entry so the size check includes the index that close will
        // append.
        bytesWritten = file.getFilePointer() + (long) index.size() * 16L;
        if (jpeg.length > largestFrame) largestFrame = jpeg.length;
    }

    @Override
    public void close() throws IOException {
        try {
            // The movi list ends here, and idx1 follows it inside RIFF.
            long moviEnd = file.getFilePointer();
            writeFourcc("idx1");
            writeInt(index.size() * 16);
            for (long[] entry : index) {
                writeFourcc("00dc");
                writeInt(AVIIF_KEYFRAME);
                writeInt((int) entry[0]);
                writeInt((int) entry[1]);
            }

            long fileEnd = file.getFilePointer();
            // A RIFF size excludes its own fourcc and size field. For example, riffSizePos 4 and a
            // file end of 1004 give 996.
            patchInt(riffSizePos, (int) (fileEnd - riffSizePos - 4));
            patchInt(moviSizePos, (int) (moviEnd - moviSizePos - 4));
            patchInt(totalFramesPos, index.size());
            patchInt(streamLengthPos, index.size());
        } finally {
            file.close();
        }
    }

    /** Largest single JPEG written so far. */
    public int getLargestFrame() {
        return largestFrame;
    }

    /** {@code true} once the part is near {@link #MAX_BYTES} and the caller should roll over. */
    public boolean isFull() {
        return bytesWritten > MAX_BYTES;
    }
}
