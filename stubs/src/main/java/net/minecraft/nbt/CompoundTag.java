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
        // Prints the map's own form, {key=value, ...}, without quotes. Minecraft's tag prints SNBT
        // such as {key:"value",n:1}.
        return tags.toString();
    }

    /** put(String, Tag) */
    public void m_128365_(String key, CompoundTag value) {
        tags.put(key, value);
    }

    /** getCompound */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    /** write(DataOutput): each entry as a type byte, its key and its value; 0 ends. */
    public void m_6434_(java.io.DataOutput out) throws java.io.IOException {
        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            Object value = entry.getValue();
            out.writeByte(value instanceof String ? 8 : value instanceof CompoundTag ? 10 : 3);
            out.writeUTF(entry.getKey());
            if (value instanceof String s) out.writeUTF(s);
            else if (value instanceof CompoundTag t) t.m_6434_(out);
            else out.writeInt(((Number) value).intValue());
        }
        out.writeByte(0);
    }

    public static CompoundTag read(java.io.DataInput in) throws java.io.IOException {
        CompoundTag tag = new CompoundTag();
        // Only type bytes 8 and 10 are read as text and compound. Any other nonzero type is read
        // as an int.
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            tag.tags.put(key, type == 8 ? in.readUTF() : type == 10 ? read(in) : (Object) in.readInt());
        }
        return tag;
    }
}
