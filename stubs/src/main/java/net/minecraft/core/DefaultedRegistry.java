package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for Minecraft's DefaultedRegistry: the members the mod calls, in their plainest working form. */
/** A registry of values by id; an unknown id gives the default value. */
public class DefaultedRegistry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();
    private final ResourceLocation defaultId;

    public DefaultedRegistry(String defaultId) {
        this.defaultId = new ResourceLocation(defaultId);
    }

    public <V extends T> V register(String id, V value) {
        byId.put(new ResourceLocation(id), value);
        byValue.put(value, new ResourceLocation(id));
        return value;
    }

    /** getKey */
    public ResourceLocation m_7981_(T value) {
        return byValue.getOrDefault(value, defaultId);
    }

    /** get */
    public T m_7745_(ResourceLocation id) {
        T value = byId.get(id);
        return value != null ? value : byId.get(defaultId);
    }

    /** wrapAsHolder */
    public Holder<T> m_263177_(T value) {
        return Holder.m_205709_(value);
    }

    /** getOptional: empty for an unknown id. */
    public java.util.Optional<T> m_6612_(ResourceLocation id) {
        return java.util.Optional.ofNullable(byId.get(id));
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return java.util.List.copyOf(byId.values()).iterator();
    }
}
