package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/* Stand-in for Minecraft's CompoundTag: the members the mod calls, in their plainest working form. */
public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    /** putString */
    public void m_128359_(String key, String value) {
        tags.put(key, value);
    }

    /** getString */
    public String m_128461_(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, value);
    }

    /** getInt */
    public int m_128451_(String key) {
        return tags.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
