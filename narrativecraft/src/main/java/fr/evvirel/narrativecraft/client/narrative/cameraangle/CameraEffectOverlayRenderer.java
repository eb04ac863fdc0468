/*
 * Draws the flat overlay parts of camera effects in three layers: effects of the session's
 * CameraView, then impact effects from the cutscene session, then the active fade on top. Each
 * effect goes through renderOverlay, which skips types not flagged as overlays and clamps
 * intensity to 0..1. It then fills the screen, or bands of it, with colors whose alpha comes from
 * the intensity. Each layer uses its own time: the camera view's elapsed seconds, game ticks
 * divided by 20, or 0 for the fade.
 */
package fr.evvirel.narrativecraft.client.narrative.cameraangle;

import fr.evvirel.narrativecraft.client.session.ClientPlayerSession;
import fr.evvirel.narrativecraft.compat.DeltaTracker;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffect;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraView;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class CameraEffectOverlayRenderer {

    private CameraEffectOverlayRenderer() {}

    public static void render(GuiGraphics guiGraphics, ClientPlayerSession playerSession, DeltaTracker deltaTracker) {
        int width = Minecraft.m_91087_().m_91268_().m_85445_();
        int height = Minecraft.m_91087_().m_91268_().m_85446_();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);

        CameraView cameraView = playerSession.getCameraView();
        if (cameraView != null && cameraView.hasEffects()) {
            // Seconds from the session's camera view clock, including partialTick. Only
            // COLOR_FLASH uses this time.
            double elapsed = playerSession.getCameraViewElapsedSeconds(partialTick);
            for (CameraEffect effect : cameraView.getEffects()) {
                renderOverlay(guiGraphics, effect, width, height, elapsed);
            }
        }

        // Cutscene-triggered timed effects use the world tick clock.
        List<CameraEffect> impactEffects = playerSession.getCutsceneDataSession().getActiveImpactEffects();
        if (!impactEffects.isEmpty()) {
            // With no f_91073_ the clock falls back to 0. Otherwise it is ticks plus partialTick
            // over 20, so tick 400 with partialTick 0.5 gives 20.025 seconds.
            double elapsed = Minecraft.m_91087_().f_91073_ != null
                    ? ((double) Minecraft.m_91087_().f_91073_.m_46467_() + partialTick) / 20.0
                    : 0.0;
            for (CameraEffect effect : impactEffects) {
                renderOverlay(guiGraphics, effect, width, height, elapsed);
            }
        }

        // The active fade is drawn last, without animation time.
        CameraEffect fade = playerSession.getCutsceneDataSession().getActiveFadeEffect();
        if (fade != null) {
            renderOverlay(guiGraphics, fade, width, height, 0.0);
        }
    }

    private static void renderOverlay(GuiGraphics guiGraphics, CameraEffect effect, int width, int height, double elapsed) {
        // Non-overlay types are ignored here. Intensity is clamped before use, and zero skips
        // drawing entirely.
        if (!effect.getType().isOverlay()) {
            return;
        }
        float intensity = Math.max(0f, Math.min(1f, effect.getIntensity()));
        if (intensity <= 0f) {
            return;
        }

        switch (effect.getType()) {
            case LETTERBOX -> {
                // Each bar is up to 12% of the height. For height 480 and intensity 0.5 the bars
                // are (int) 28.8 = 28 pixels. The fills take corner coordinates, as the bottom bar
                // running from height - barHeight to height shows.
                int barHeight = (int) (height * 0.12f * intensity);
                if (barHeight <= 0) {
                    return;
                }
                guiGraphics.m_280509_(0, 0, width, barHeight, 0xFF000000);
                guiGraphics.m_280509_(0, height - barHeight, width, height, 0xFF000000);
            }
            case FADE_BLACK ->
                    guiGraphics.m_280509_(0, 0, width, height, alpha(0x000000, intensity));
            case FADE_WHITE ->
                    guiGraphics.m_280509_(0, 0, width, height, alpha(0xFFFFFF, intensity));
            // Caps the darkening at 55% opacity when intensity is 1.
            case DARKEN ->
                    guiGraphics.m_280509_(0, 0, width, height, alpha(0x000000, intensity * 0.55f));
            // Masking drops any alpha bits in the color, so only intensity × 0.6 sets opacity.
            case COLOR_TINT ->
                    guiGraphics.m_280509_(0, 0, width, height,
                            alpha(effect.getColor() & 0xFFFFFF, intensity * 0.6f));
            case COLOR_FLASH -> {
                // The pulse swings between 0 and 1 at 1.5 cycles per second. At elapsed 1/6 the
                // sine is sin(π/2) = 1, so the fill reaches intensity × 0.7.
                float pulse = 0.5f + 0.5f * (float) Math.sin(elapsed * 2 * Math.PI * 1.5);
                guiGraphics.m_280509_(0, 0, width, height,
                        alpha(effect.getColor() & 0xFFFFFF, intensity * pulse * 0.7f));
            }
            case VIGNETTE_SOFT -> renderVignette(guiGraphics, width, height, intensity * 0.6f);
            default -> {
            }
        }
    }

    /**
     * Top and bottom bands cover 30% of the height. m_280024_ receives dark and clear colors,
     * swapped for the bottom band, so both bands are darkest at the outer edge. The sides use 16
     * strips each across 22% of the width, with alpha stepping from maxAlpha down to maxAlpha /
     * 16. The corners receive both layers.
     */
    private static void renderVignette(GuiGraphics guiGraphics, int width, int height, float maxAlpha) {
        int edgeY = (int) (height * 0.30f);
        int edgeX = (int) (width * 0.22f);
        int dark = alpha(0x000000, maxAlpha);
        int clear = 0x00000000;

        guiGraphics.m_280024_(0, 0, width, edgeY, dark, clear);
        guiGraphics.m_280024_(0, height - edgeY, width, height, clear, dark);

        int strips = 16;
        for (int s = 0; s < strips; s++) {
            float f = 1f - (float) s / strips;
            int color = alpha(0x000000, maxAlpha * f);
            // Strip edges are integers, and each strip's x1 is the next strip's x0, so strips
            // neither overlap nor leave gaps. Width 800 gives edgeX 176 and strips 11 pixels wide.
            int x0 = s * edgeX / strips;
            int x1 = (s + 1) * edgeX / strips;
            guiGraphics.m_280509_(x0, 0, x1, height, color);
            guiGraphics.m_280509_(width - x1, 0, width - x0, height, color);
        }
    }

    /**
     * Puts the opacity in the top byte and keeps only the low 24 bits of rgb. For a = 0.5,
     * round(127.5) = 128, so black becomes 0x80000000.
     */
    private static int alpha(int rgb, float a) {
        int alphaByte = Math.max(0, Math.min(255, Math.round(a * 255f)));
        return (alphaByte << 24) | (rgb & 0xFFFFFF);
    }
}
