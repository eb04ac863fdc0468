package net.minecraft.nbt;

/* Stand-in for Minecraft's TagParser: the members the mod calls, in their plainest working form. */
/** Reads a compound tag back from the text that {@link CompoundTag#toString()} writes: {key=value, ...}, whole numbers as ints. */
public class TagParser {

    /** parseTag */
    public static CompoundTag m_129359_(String text) {
        String body = text.trim();
        if (!body.startsWith("{") || !body.endsWith("}")) {
            throw new IllegalArgumentException("Not a compound tag: " + text);
        }
        CompoundTag tag = new CompoundTag();
        body = body.substring(1, body.length() - 1);
        if (body.isEmpty()) {
            return tag;
        }
        for (String entry : body.split(", ")) {
            int equals = entry.indexOf('=');
            if (equals < 0) {
                throw new IllegalArgumentException("Not a compound tag: " + text);
            }
            String key = entry.substring(0, equals);
            String value = entry.substring(equals + 1);
            if (value.matches("-?\\d+")) {
                tag.m_128405_(key, Integer.parseInt(value));
            } else {
                tag.m_128359_(key, value);
            }
        }
        return tag;
    }
}
