package net.minecraft.core;

/* Stand-in for Minecraft's Holder: the members the mod calls, in their plainest working form. */
public interface Holder<T> {

    /** value */
    T m_203334_();

    /** direct */
    static <T> Holder<T> m_205709_(T value) {
        return () -> value;
    }
}
