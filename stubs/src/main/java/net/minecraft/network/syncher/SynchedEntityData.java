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
}
