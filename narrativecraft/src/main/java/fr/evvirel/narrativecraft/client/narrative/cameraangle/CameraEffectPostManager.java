/*
 * Runs post-processing shader chains for shader-type camera effects, keeping one lazily built
 * PostChain per CameraEffectType in a single shared instance. process collects the camera view's
 * effects and the cutscene's impact effects. It passes any new size to every cached chain, then
 * for each effect sets the Intensity and Time uniforms before handing partialTick to that chain. A
 * type whose chain fails to load is marked in failed and skipped until reset. reset closes all
 * chains and forgets the size, so chains are built again when next needed.
 */
package fr.evvirel.narrativecraft.client.narrative.cameraangle;

import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.session.ClientPlayerSession;
import fr.evvirel.narrativecraft.mixin.accessor.PostChainAccessor;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffect;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffectType;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraView;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CameraEffectPostManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("NarrativeCraft/CameraEffects");
    private static final CameraEffectPostManager INSTANCE = new CameraEffectPostManager();

    /**
     * Built chains by effect type; they stay here until reset even after their effect stops being
     * active.
     */
    private final Map<CameraEffectType, PostChain> chains = new EnumMap<>(CameraEffectType.class);
    /**
     * Types whose shader failed to load. Only TRUE is ever stored.
     */
    private final Map<CameraEffectType, Boolean> failed = new EnumMap<>(CameraEffectType.class);
    /**
     * -1 means no size has been seen yet, so the first frame after reset counts as a resize.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;

    private CameraEffectPostManager() {}

    public static CameraEffectPostManager getInstance() {
        return INSTANCE;
    }

    public void process(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns early when f_91073_ is null, which also guards the tick read further down.
        if (mc.f_91073_ == null) {
            return;
        }
        ClientPlayerSession session = ClientNarrativeCraftMod.getInstance().getPlayerSession();
        if (session == null) {
            return;
        }
        CameraView cameraView = session.getCameraView();
        List<CameraEffect> impactEffects = session.getCutsceneDataSession().getActiveImpactEffects();
        boolean hasCamera = cameraView != null && cameraView.hasEffects();
        boolean hasImpact = !impactEffects.isEmpty();
        if (!hasCamera && !hasImpact) {
            return;
        }

        int width = mc.m_91268_().m_85441_();
        int height = mc.m_91268_().m_85442_();
        // Skips a frame with a zero or negative size, so no chain is ever resized to it.
        if (width <= 0 || height <= 0) {
            return;
        }

        // The size is recorded every frame, and a new size reaches every chain, idle ones too.
        // Chains created later are sized when they are built.
        boolean resized = width != lastWidth || height != lastHeight;
        lastWidth = width;
        lastHeight = height;
        if (resized) {
            for (PostChain existing : chains.values()) {
                existing.m_110025_(width, height);
            }
        }

        if (hasCamera) {
            float time = (float) session.getCameraViewElapsedSeconds(partialTick);
            for (CameraEffect effect : cameraView.getEffects()) {
                applyShader(effect, time, width, height, partialTick);
            }
        }
        if (hasImpact) {
            // Impact effects animate on the world tick clock.
            float time = (float) (((double) mc.f_91073_.m_46467_() + partialTick) / 20.0);
            for (CameraEffect effect : impactEffects) {
                applyShader(effect, time, width, height, partialTick);
            }
        }
    }

    /**
     * Overlay-only types and types already marked failed return at once. The first use of a type
     * builds its chain and sizes it. Intensity is clamped to 0..1 before it is set as a uniform.
     */
    private void applyShader(CameraEffect effect, float time, int width, int height, float partialTick) {
        CameraEffectType type = effect.getType();
        if (!type.isShader()) {
            return;
        }
        if (Boolean.TRUE.equals(failed.get(type))) {
            return;
        }

        PostChain chain = chains.get(type);
        if (chain == null) {
            chain = load(type);
            if (chain == null) {
                // The failure is recorded so the shader is not loaded again, and the warning is
                // not logged again, on every frame.
                failed.put(type, Boolean.TRUE);
                return;
            }
            chains.put(type, chain);
            // A new chain must be sized here because the resize loop in process runs only when the
            // size changes.
            chain.m_110025_(width, height);
        }

        float intensity = Math.max(0f, Math.min(1f, effect.getIntensity()));
        trySetUniform(chain, "Intensity", intensity);
        trySetUniform(chain, "Time", time);

        chain.m_110023_(partialTick);
    }

    private PostChain load(CameraEffectType type) {
        Minecraft mc = Minecraft.m_91087_();
        // The shader definition is read from narrativecraft:shaders/post/ plus the type's shader
        // name plus .json.
        ResourceLocation location = new ResourceLocation("narrativecraft",
                "shaders/post/" + type.getShaderName() + ".json");
        try {
            return new PostChain(mc.m_91097_(), mc.m_91098_(), mc.m_91385_(), location);
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Failed to load camera effect shader '{}': {}", type.getShaderName(), exception.getMessage());
            return null;
        }
    }

    /**
     * Sets the uniform on each pass of the chain. A pass where the lookup or the set throws a
     * RuntimeException is skipped, so passes may use Intensity, Time, both or neither.
     */
    private static void trySetUniform(PostChain chain, String name, float value) {
        for (PostPass pass : ((PostChainAccessor) chain).getPasses()) {
            try {
                pass.m_110074_().m_108960_(name).m_5985_(value);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Close errors are ignored so every chain is still visited. Clearing failed lets broken
     * shaders be tried again.
     */
    public void reset() {
        for (PostChain chain : chains.values()) {
            try {
                chain.close();
            } catch (RuntimeException ignored) {
            }
        }
        chains.clear();
        failed.clear();
        lastWidth = -1;
        lastHeight = -1;
    }
}
