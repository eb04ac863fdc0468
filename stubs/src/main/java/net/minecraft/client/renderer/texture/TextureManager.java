package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for Minecraft's TextureManager: the members the mod calls, in their plainest working form. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        byPath.put(location, texture);
    }

    /** release */
    public void m_118513_(ResourceLocation location) {
        AbstractTexture texture = byPath.remove(location);
        if (texture != null) {
            texture.close();
        }
    }

    /** getTexture */
    public AbstractTexture m_118506_(ResourceLocation location) {
        return byPath.get(location);
    }

    /** getTexture(location, default) */
    public AbstractTexture m_174786_(ResourceLocation location, AbstractTexture defaultTexture) {
        return byPath.getOrDefault(location, defaultTexture);
    }

    private final Map<String, Integer> dynamicCounts = new HashMap<>();

    /** register(name, DynamicTexture): under a fresh "dynamic/name_n" location, which it returns */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int n = dynamicCounts.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + name + "_" + n);
        m_118495_(location, texture);
        return location;
    }
}
