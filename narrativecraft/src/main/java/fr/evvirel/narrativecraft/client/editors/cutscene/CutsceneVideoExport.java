/*
 * Records a playing cutscene to a video file. start opens one of two outputs and sets up encoder
 * and writer thread pools: an ffmpeg MP4 sink fed raw ARGB frames plus prepared audio, or a split
 * AVI of JPEG frames. captureFrame runs on the render thread. It works out from the playback tick
 * how many video frames are due, takes a screenshot and hands it to an encoder thread. A future
 * chain on the single writer thread then writes frames in capture order, repeating one image for
 * each missed frame. When the timeline is locked, the render clock is slowed to what the machine
 * can capture. stop restores the client state and hands draining and closing to a background
 * thread.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene;

import com.mojang.blaze3d.platform.NativeImage;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.editors.cutscene.RenderClock;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

public final class CutsceneVideoExport {

    /**
     * Permits of the budget semaphore: once five frames are captured but not yet written,
     * captureFrame blocks the render thread until the writer catches up.
     */
    private static final int MAX_PENDING_FRAMES = 5;

    // Encoder threads for the AVI output; the ffmpeg output uses at most 2
    private static final int MAX_ENCODER_THREADS = 3;

    // Fraction of the measured real frame rate that the render clock aims for
    private static final double SCALE_HEADROOM = 0.85;
    // Lowest time scale the render clock can be slowed down to
    private static final float MIN_RENDER_SCALE = 0.02F;

    // Weight of the latest inter-frame time in the moving average
    private static final double FRAME_TIME_SMOOTHING = 0.25;
    // Blending weight of the adapted scale with regards to its previous value. Asymmetric: when the
    // render is too slow the scale drops quickly, when it is fast enough the scale rises slowly so it
    // does not oscillate
    private static final float SCALE_FALL_BLEND = 0.8F;
    private static final float SCALE_RISE_BLEND = 0.03F;

    // Up to this many missed frames are filled by repeating the captured one; beyond it they are skipped
    private static final int MAX_BACKFILL_FRAMES = 30;

    /**
     * Minimum wall time between two diagnostic log lines, two seconds in nanoseconds.
     */
    private static final long DIAGNOSTIC_INTERVAL_NANOS = 2_000_000_000L;

    // Drift during the first seconds of the export is not reported
    private static final long DESYNC_GRACE_NANOS = 5_000_000_000L;
    // Only every Nth desync event is logged
    private static final int DESYNC_EVENTS_BEFORE_GIVING_UP = 3;

    /**
     * Converts playback ticks to seconds, both for frame scheduling here and for the video frame
     * count.
     */
    private static final float TICKS_PER_SECOND = 20.0F;

    // Quality of the h264 output
    private static final int H264_CRF = 18;
    // JPEG quality used when frames are encoded as JPEG
    private static final float JPEG_QUALITY_DIRECT = 0.92F;
    private static final float JPEG_QUALITY_PIPED = 0.85F;

    /**
     * Every public entry point checks this flag, and start refuses to run while it is true, so
     * only one export exists at a time.
     */
    private static boolean active;
    private static boolean smoothRender = true;
    private static boolean preferMp4 = true;
    private static boolean deterministic;
    private static int fps = 30;
    /**
     * Counts scheduled video frames, repeats included; it advances before the frame is encoded or
     * written.
     */
    private static int frameIndex;
    private static int duplicatedFrames;
    private static File outputFile;
    /**
     * The current output; stop nulls it and hands the old one to finish, so queued tasks hold
     * their own reference.
     */
    private static FrameSink sink;
    // Set by the writer thread when the output fails, checked on the render thread
    private static volatile boolean sinkFailed;
    /**
     * Value of the client option saved by start, which forces it to false, and restored by stop.
     */
    private static boolean previousHideGui;

    // Timing and diagnostics state
    private static long lastFrameWallNanos;
    private static long lastDiagnosticNanos;
    private static long startWallNanos;
    private static int desyncEvents;
    /**
     * Exponential moving average of the wall time between captured frames, seeded with a 60 fps
     * guess.
     */
    private static double realFrameSeconds = 1.0 / 60.0;
    // Latest raw frame time; adaptTimeScale uses the slower of it and the smoothed average
    private static double lastMeasuredFrameSeconds = 1.0 / 60.0;
    /**
     * Current render clock scale, kept in the range MIN_RENDER_SCALE to 1.
     */
    private static float renderScale = 1.0F;
    private static float jpegQuality = JPEG_QUALITY_DIRECT;
    // Raw ARGB frames are piped to ffmpeg; otherwise frames are JPEG encoded
    private static boolean rawFrames;
    private static int frameWidth;
    private static int frameHeight;

    // Single thread that writes the frames to the sink
    private static ExecutorService writer;

    // Threads that encode the captured frames
    private static ExecutorService encoders;
    // Chain on the previous encode on the single writer so the output keeps frame order.
    private static CompletableFuture<Void> writeChain;
    // Limits the number of frames in flight
    private static Semaphore budget;

    private CutsceneVideoExport() {
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isSmoothRender() {
        return smoothRender;
    }

    public static void setSmoothRender(boolean value) {
        smoothRender = value;
    }

    public static boolean isPreferMp4() {
        return preferMp4;
    }

    public static void setPreferMp4(boolean value) {
        preferMp4 = value;
    }

    /**
     * While an export runs, reports the open sink; otherwise it predicts the format from the
     * preference and whether ffmpeg can be found.
     */
    public static String getFormatName() {
        FrameSink current = sink;
        if (current != null) {
            return current.describe();
        }
        return preferMp4 && FfmpegLocator.isAvailable() ? "MP4 (h264)" : "AVI (mjpeg)";
    }

    public static boolean isDeterministic() {
        return deterministic;
    }

    public static float getTimeScale() {
        return RenderClock.getScale();
    }

    /**
     * Counts server-ahead drift events once the grace period has passed, while a locked-timeline
     * export runs.
     */
    public static void onTimelineDesync(float driftTicks) {
        if (!active || !deterministic) {
            return;
        }
        // Only drift where the server is ahead is reported
        if (driftTicks <= 0.0F) {
            return;
        }
        if (System.nanoTime() - startWallNanos < DESYNC_GRACE_NANOS) {
            return;
        }

        desyncEvents++;
        // With a divisor of 3, events 1 and 2 are silent and events 3, 6, 9 and so on are logged.
        if (desyncEvents % DESYNC_EVENTS_BEFORE_GIVING_UP != 0) {
            return;
        }

        NarrativeCraftMod.LOGGER.warn("[NC-RENDER] server is {} ticks ahead of the render clock ({} times)", Math.round(driftTicks), desyncEvents);
    }

    public static int getFps() {
        return fps;
    }

    public static int getFrameIndex() {
        return frameIndex;
    }

    public static int getDuplicatedFrames() {
        return duplicatedFrames;
    }

    public static File getOutputFile() {
        return outputFile;
    }

    /**
     * Returns false and leaves the export inactive if one is already running, the folder cannot be
     * created, or the sink cannot be opened.
     */
    public static boolean start(String cutsceneName, int framesPerSecond, Cutscene cutscene) {
        if (active) {
            return false;
        }

        Minecraft mc = Minecraft.m_91087_();

        // Clamped to 1..240, so 0 becomes 1 and 500 becomes 240.
        fps = Math.max(1, Math.min(240, framesPerSecond));
        frameIndex = 0;
        duplicatedFrames = 0;
        sinkFailed = false;
        lastFrameWallNanos = 0L;

        lastDiagnosticNanos = 0L;
        startWallNanos = System.nanoTime();
        desyncEvents = 0;
        realFrameSeconds = 1.0 / 60.0;

        lastMeasuredFrameSeconds = 1.0 / 60.0;

        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
        // Every character outside letters, digits, underscore and dash becomes an underscore, so
        // "My Scene!" gives "My_Scene_".
        String safeName = cutsceneName == null ? "cutscene" : cutsceneName.replaceAll("[^A-Za-z0-9_-]", "_");
        File directory = new File(mc.f_91069_, "narrativecraft_render");
        // mkdirs returns false when the folder already exists, so isDirectory decides whether that
        // is a real failure.
        if (!directory.mkdirs() && !directory.isDirectory()) {
            NarrativeCraftMod.LOGGER.error("[NC-RENDER] could not create {}", directory);
            return false;
        }

        String baseName = safeName + "_" + stamp;

        // The window size is fixed here; the ffmpeg sink is opened with it, which is why
        // captureFrame stops on a resize in raw mode.
        int width = mc.m_91385_().f_83915_;
        int height = mc.m_91385_().f_83916_;

        // Prefer ffmpeg when available, otherwise fall back to AVI
        String ffmpeg = preferMp4 ? FfmpegLocator.find() : null;
        jpegQuality = ffmpeg != null ? JPEG_QUALITY_PIPED : JPEG_QUALITY_DIRECT;
        rawFrames = ffmpeg != null;
        frameWidth = width;
        frameHeight = height;

        try {
            if (ffmpeg != null) {
                // Prepared audio is written to a temporary folder next to the output
                File tempDir = new File(directory, "tmp");
                if (!tempDir.mkdirs() && !tempDir.isDirectory()) {
                    // If the temp folder cannot be made, prepared audio goes straight into the
                    // output folder.
                    tempDir = directory;
                }
                List<ExportAudioTrack> audio = ExportAudioTrack.prepareAll(ffmpeg, tempDir, ExportAudioTrack.collect(cutscene));
                sink = FfmpegFrameSink.open(ffmpeg, new File(directory, baseName + ".mp4"), fps, H264_CRF, audio, width, height, "argb");
            } else {
                sink = new SplitAviSink(directory, baseName, width, height, fps);
            }
            outputFile = sink.output();
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.error("[NC-RENDER] could not open the output for {}", baseName, t);
            sink = null;
            outputFile = null;
            return false;
        }

        writer = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "narrativecraft-render-writer");
            thread.setDaemon(true);
            return thread;
        });
        // Fewer encoder threads when piping to ffmpeg
        int encoderBudget = ffmpeg != null ? 2 : MAX_ENCODER_THREADS;
        // Keeps two cores free. With 8 processors AVI gets min(3, 6) = 3 threads and ffmpeg 2;
        // with 2 processors max(1, 0) gives 1.
        int encoderThreads = Math.max(1, Math.min(encoderBudget, Runtime.getRuntime().availableProcessors() - 2));
        AtomicInteger encoderIndex = new AtomicInteger();
        encoders = Executors.newFixedThreadPool(encoderThreads, runnable -> {
            Thread thread = new Thread(runnable, "narrativecraft-render-encoder-" + encoderIndex.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        // A completed future seeds the chain, so the first write waits only for its own encode.
        writeChain = CompletableFuture.completedFuture(null);
        budget = new Semaphore(MAX_PENDING_FRAMES);

        // The render clock is engaged, and later adapted, only when smooth render is on and this
        // client check passes.
        deterministic = smoothRender && mc.m_91091_();

        renderScale = 1.0F;
        if (deterministic) {
            RenderClock.engage(1.0F);
        }

        previousHideGui = mc.f_91066_.f_92062_;
        mc.f_91066_.f_92062_ = false;

        // Set last, so every early return above leaves the export inactive.
        active = true;

        NarrativeCraftMod.LOGGER.info("[NC-RENDER] exporting at {} fps into {} as {} (locked timeline: {})", fps, outputFile, sink.describe(), deterministic);
        return true;
    }

    /**
     * Called once per rendered frame. It stops the export if the editor is not a cutscene editor,
     * the output failed, playback ended with no cinematic active, or the window was resized in raw
     * mode.
     */
    public static void captureFrame() {
        if (!active) {
            return;
        }

        // Runs on every call while active, even when no frame ends up captured.
        RenderClock.heartbeat();

        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91385_() == null) {
            return;
        }

        if (rawFrames && (mc.m_91385_().f_83915_ != frameWidth || mc.m_91385_().f_83916_ != frameHeight)) {
            NarrativeCraftMod.LOGGER.error("[NC-RENDER] the window was resized during the export, stopping");
            stop();
            return;
        }

        if (ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor() instanceof ClientCutsceneMakerEditorMaker cutsceneEditor) {
            if (sinkFailed) {
                NarrativeCraftMod.LOGGER.error("[NC-RENDER] output failed, stopping after {} frames", frameIndex);
                stop();
                return;
            }
            // Playback paused but the cinematic still active: nothing is captured and the clock
            // returns to full speed.
            if (!cutsceneEditor.getPlayback().isPlaying()) {
                if (!cutsceneEditor.getPlayback().isCinematicActive()) {
                    stop();
                    return;
                }
                // Back to normal speed while the playback is not playing
                if (deterministic) {
                    renderScale = 1.0F;
                    RenderClock.setScale(1.0F);
                }
                return;
            }

            long wall = System.nanoTime();
            // The first captured frame has no previous timestamp, so it only records one.
            if (lastFrameWallNanos != 0L) {
                // Wall clock delta since the previous frame; outliers are ignored
                double elapsedSeconds = (wall - lastFrameWallNanos) / 1_000_000_000.0;
                if (elapsedSeconds > 0.0 && elapsedSeconds < 10.0) {
                    // Smoothing example: average 0.0167 s and a new 0.05 s gap give 0.0167 + (0.05
                    // - 0.0167) * 0.25 ≈ 0.025 s.
                    realFrameSeconds = realFrameSeconds + (elapsedSeconds - realFrameSeconds) * FRAME_TIME_SMOOTHING;
                    lastMeasuredFrameSeconds = elapsedSeconds;
                }
            }
            lastFrameWallNanos = wall;

            if (deterministic) {
                RenderClock.ensureEngaged(renderScale);
                adaptTimeScale();
            }

            logDiagnostics(wall, cutsceneEditor);

            // Number of video frames the current tick should have produced; frame 0 is captured at tick 0
            int wanted = (int) (cutsceneEditor.getPlayback().getCurrentTick() * (float) fps / TICKS_PER_SECOND) + 1;
            int missing = wanted - frameIndex;
            if (missing <= 0) {
                return;
            }

            // With missing 40, frameIndex jumps to wanted - 1 and a single frame is written,
            // logging the other 39 as skipped.
            if (missing > MAX_BACKFILL_FRAMES) {
                NarrativeCraftMod.LOGGER.warn("[NC-RENDER] {} frames were never captured, skipping them instead of repeating", missing - 1);
                frameIndex = wanted - 1;
                missing = 1;
            }

            // Taken before the screenshot and released by the writer after the write, or below if
            // capture fails, so at most MAX_PENDING_FRAMES images are alive.
            budget.acquireUninterruptibly();
            NativeImage image;
            try {
                image = Screenshot.m_92279_(mc.m_91385_());
            } catch (Throwable t) {
                // Nothing was queued, so the permit goes back at once.
                budget.release();
                NarrativeCraftMod.LOGGER.error("[NC-RENDER] frame capture failed", t);
                return;
            }

            // Frame indices advance before the frame is encoded and written
            frameIndex += missing;
            duplicatedFrames += missing - 1;
            int repeat = missing;

            // Copied into locals so the queued tasks keep this export's sink and mode even after
            // stop clears the fields or a new start replaces them.
            FrameSink target = sink;
            Semaphore permits = budget;
            boolean frameRaw = rawFrames;
            float frameQuality = jpegQuality;
            // Runs on an encoder thread and closes the image whether encoding worked or not; it
            // yields null on failure.
            CompletableFuture<byte[]> encoded = CompletableFuture.supplyAsync(() -> {
                byte[] jpeg = null;
                try {
                    jpeg = encodeFrame(image, frameRaw, frameQuality);
                } catch (Throwable encodeFailure) {
                    NarrativeCraftMod.LOGGER.error("[NC-RENDER] could not encode a frame", encodeFailure);
                }
                try {
                    image.close();
                } catch (Throwable ignored) {
                }
                return jpeg;
            }, encoders);

            // Waits for both the previous write and this encode, then runs on the single writer
            // thread, so frames reach the sink in capture order though encodes run in parallel. A
            // null result drops the frame but still frees its permit.
            writeChain = writeChain.thenAcceptBothAsync(encoded, (ignored, jpeg) -> {
                try {
                    if (target != null && jpeg != null) {
                        for (int i = 0; i < repeat; i++) {
                            target.writeFrame(jpeg);
                        }
                    }
                } catch (Throwable writeFailure) {
                    // Read by the render thread on the next capture, which then stops the export.
                    sinkFailed = true;
                    NarrativeCraftMod.LOGGER.error("[NC-RENDER] could not write a frame", writeFailure);
                } finally {
                    // Released in finally so a failing write cannot shrink the budget and stall
                    // captureFrame.
                    permits.release();
                }
            }, writer);
            return;
        }
        // The current editor is not a cutscene editor, so the export ends.
        stop();
    }

    /**
     * Logs the client tick, server tick, clock scale and counters at most once per diagnostic
     * interval.
     */
    private static void logDiagnostics(long wall, ClientCutsceneMakerEditorMaker editor) {
        if (wall - lastDiagnosticNanos < DIAGNOSTIC_INTERVAL_NANOS) {
            return;
        }
        lastDiagnosticNanos = wall;

        // Client = playback client side clock, Server = last server-reported tick.
        NarrativeCraftMod.LOGGER.info("[NC-RENDER] client={} server={} scale={} granted={} denied={} realFps={} frames={} repeated={}",
                Math.round(editor.getPlayback().getCurrentTick()),
                editor.getPlayback().getLastServerTick(),
                String.format(Locale.ROOT, "%.3f", RenderClock.getScale()),
                RenderClock.getGrantedTicks(),
                RenderClock.getDeniedTicks(),
                String.format(Locale.ROOT, "%.1f", 1.0 / Math.max(1.0E-4, realFrameSeconds)),
                frameIndex,
                duplicatedFrames);
    }

    /**
     * Sets the clock scale to the fraction of real time the machine can capture at the target fps.
     * At fps 30 with frames taking 0.05 s (20 fps): 20 / 30 * 0.85 ≈ 0.567. From scale 1 the fall
     * blend gives 1 + (0.567 - 1) * 0.8 ≈ 0.653. Rising toward a higher target moves only 3% of
     * the gap per frame.
     */
    private static void adaptTimeScale() {
        // Taking the slower of the average and the latest frame lets one slow frame pull the scale
        // down at once.
        double realFps = 1.0 / Math.max(1.0E-4, Math.max(realFrameSeconds, lastMeasuredFrameSeconds));
        double needed = realFps / fps * SCALE_HEADROOM;
        float target = (float) Math.max(MIN_RENDER_SCALE, Math.min(1.0, needed));
        // Slow down quickly, speed up slowly
        float blend = target < renderScale ? SCALE_FALL_BLEND : SCALE_RISE_BLEND;
        renderScale = renderScale + (target - renderScale) * blend;
        renderScale = Math.max(MIN_RENDER_SCALE, Math.min(1.0F, renderScale));
        RenderClock.setScale(renderScale);
    }

    // Encodes one frame off the render thread, with the output mode of the export that captured it
    private static byte[] encodeFrame(NativeImage image, boolean raw, float quality) throws IOException {
        int width = image.m_84982_();
        int height = image.m_85084_();
        int[] pixels = image.m_85118_();

        if (raw) {
            // Pixels are written as big-endian ints
            ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4);
            // A ByteBuffer is big-endian by default, so each int is written most significant byte
            // first; the result is width * height * 4 bytes.
            buffer.asIntBuffer().put(pixels);
            return buffer.array();
        }

        // TYPE_INT_RGB ignores the top byte of each int, so any alpha is dropped.
        BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] target = ((DataBufferInt) buffered.getRaster().getDataBuffer()).getData();
        // The min guards against a pixel array that differs in size from the raster.
        System.arraycopy(pixels, 0, target, 0, Math.min(pixels.length, target.length));

        // Initial capacity of one byte per eight pixels, only a sizing guess for the stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream(width * height / 8);
        // A new writer per call keeps encoder threads from sharing one; it is disposed in finally.
        ImageWriter jpegWriter = ImageIO.getImageWritersByFormatName("jpg").next();
        ImageWriteParam params = jpegWriter.getDefaultWriteParam();
        params.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        params.setCompressionQuality(quality);
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            jpegWriter.setOutput(stream);
            jpegWriter.write(null, new IIOImage(buffered, null, null), params);
        } finally {
            jpegWriter.dispose();
        }
        return out.toByteArray();
    }

    /**
     * Does nothing if no export is running. It restores the render clock and client option right
     * away, then clears the fields so a new export can start while finish drains the old one off
     * the render thread.
     */
    public static void stop() {
        if (!active) {
            return;
        }
        active = false;
        deterministic = false;

        RenderClock.release();

        Minecraft.m_91087_().f_91066_.f_92062_ = previousHideGui;

        CompletableFuture<Void> pending = writeChain;
        ExecutorService encoderPool = encoders;
        ExecutorService writerPool = writer;
        FrameSink target = sink;
        File file = outputFile;
        // Counters are copied because a new start resets the fields before finish logs them.
        int frames = frameIndex;
        int repeated = duplicatedFrames;
        int desyncs = desyncEvents;
        writeChain = null;
        encoders = null;
        writer = null;
        sink = null;

        Thread finisher = new Thread(
                () -> finish(pending, encoderPool, writerPool, target, file, frames, repeated, desyncs),
                "narrativecraft-render-finish");
        finisher.setDaemon(true);
        finisher.start();
    }

    /**
     * Waits up to 300 seconds for the last write, then shuts down both pools and closes the sink.
     * The sink is closed even if the wait failed or timed out.
     */
    private static void finish(CompletableFuture<Void> pending,
                               ExecutorService encoderPool,
                               ExecutorService writerPool,
                               FrameSink target,
                               File file,
                               int frames,
                               int repeated,
                               int desyncs) {
        if (pending != null) {
            try {
                pending.get(300, TimeUnit.SECONDS);
            } catch (Throwable t) {
                NarrativeCraftMod.LOGGER.warn("[NC-RENDER] pending frames did not finish cleanly", t);
            }
        }
        shutdown(encoderPool);
        shutdown(writerPool);
        if (target != null) {
            try {
                target.close();
            } catch (Throwable t) {
                NarrativeCraftMod.LOGGER.error("[NC-RENDER] could not finalise {}", file, t);
            }
        }
        NarrativeCraftMod.LOGGER.info("[NC-RENDER] wrote {} frames ({} repeated, {} desyncs) to {}", frames, repeated, desyncs, file);
    }

    /**
     * Stops accepting tasks and waits up to 300 seconds; on interrupt the flag is restored and
     * waiting ends.
     */
    private static void shutdown(ExecutorService pool) {
        if (pool == null) {
            return;
        }
        pool.shutdown();
        try {
            pool.awaitTermination(300, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
