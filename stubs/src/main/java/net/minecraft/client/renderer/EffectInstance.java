package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for Minecraft's EffectInstance: the members the mod calls, in their plainest working form. */
/** A post pass's shader and its uniforms. */
public class EffectInstance {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    /** getUniform: the stand-in makes each named uniform on first use */
    public Uniform m_108960_(String name) {
        return uniforms.computeIfAbsent(name, Uniform::new);
    }
}
