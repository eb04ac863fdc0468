package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for Minecraft's SynchedEntityData: the members the mod calls, in their plainest working form. */
/** An entity's synced values, by accessor. */
public class SynchedEntityData {
    private final Map<Integer, Object> values = new HashMap<>();

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        values.put(accessor.m_135015_(), value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return (T) values.get(accessor.m_135015_());
    }

    /** getNonDefaultValues: the values set, or null when none is. */
    public java.util.List<Object> m_252804_() {
        return values.isEmpty() ? null : new java.util.ArrayList<>(values.values());
    }
}
