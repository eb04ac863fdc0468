package fr.evvirel.narrativecraft.client.editors.cutscene;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import java.io.File;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;

/**
 * Resolves an ffmpeg binary for video export – optional; without one the mjpeg-avi sink is used.
 */
public final class FfmpegLocator {

    /**
     * Environment variable naming an ffmpeg path. It is checked before any other location.
     */
    private static final String ENVIRONMENT_KEY = "NC_FFMPEG";

    private static final long PROBE_TIMEOUT_SECONDS = 8;

    /**
     * find caches its answer, a null one included, until forget is called. The probe processes
     * therefore run once per cache.
     */
    private static boolean probed;
    private static String executable;

    private FfmpegLocator() {}

    /**
     * Path to a working ffmpeg executable, or {@code null} when none can be found –
     * video export then writes the AVI container with the MJPEG codec.
     */
    public static String find() {
        if (probed) return executable;
        // Set before locating so a null result is cached too, and later calls don't launch the
        // probes again.
        probed = true;
        executable = locate();
        if (executable == null) {
            NarrativeCraftMod.LOGGER.info("[NC-RENDER] no ffmpeg found, video export will write AVI");
        } else {
            NarrativeCraftMod.LOGGER.info("[NC-RENDER] using ffmpeg at {}", executable);
        }
        return executable;
    }

    public static boolean isAvailable() {
        return find() != null;
    }

    /** Drops the cached result so the next {@link #find()} probes again. */
    public static void forget() {
        probed = false;
        executable = null;
    }

    /**
     * Lookup order is the environment override, then ffmpeg.exe and ffmpeg in the
     * narrativecraft_render folder, then a bare "ffmpeg" resolved through the system path. Every
     * candidate must pass probe, so a file that exists but won't run is skipped.
     */
    private static String locate() {
        String override = System.getenv(ENVIRONMENT_KEY);
        if (override != null && !override.isBlank() && probe(override)) {
            return override;
        }

        File bundled = new File(Minecraft.m_91087_().f_91069_, "narrativecraft_render");
        for (String name : new String[] {"ffmpeg.exe", "ffmpeg"}) {
            File candidate = new File(bundled, name);
            if (candidate.isFile() && probe(candidate.getAbsolutePath())) {
                return candidate.getAbsolutePath();
            }
        }

        return probe("ffmpeg") ? "ffmpeg" : null;
    }

    private static boolean probe(String candidate) {
        Process process = null;
        try {
            process = new ProcessBuilder(candidate, "-version").redirectErrorStream(true).start();
            // drain the output, then give the process a bounded time to exit and destroy it
            // afterwards if it is still running
            process.getInputStream().readAllBytes();
            // A probe that outlives the timeout counts as no ffmpeg. The finally block then
            // destroys it.
            if (!process.waitFor(PROBE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                return false;
            }
            return process.exitValue() == 0;
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        } catch (Throwable failure) {
            // ProcessBuilder reports a missing binary as an IOException, but an unloadable one
            // can surface as an Error – treat every failure as "no ffmpeg".
            return false;
        } finally {
            if (process != null && process.isAlive()) {
                process.destroyForcibly();
            }
        }
    }

}
