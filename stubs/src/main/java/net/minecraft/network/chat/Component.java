package net.minecraft.network.chat;

import java.util.List;

/* Stand-in for Minecraft's Component: the members the mod calls, in their plainest working form. */
public interface Component {

    /** getString: the plain text of this component and its siblings. */
    String getString();

    List<Component> m_7360_();

    Style m_7383_();

    /** plainCopy */
    MutableComponent m_6879_();

    /** copy */
    default MutableComponent m_6881_() {
        MutableComponent copy = m_6879_().m_6270_(m_7383_());
        m_7360_().forEach(copy::m_7220_);
        return copy;
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent literal(String text) {
        return m_237113_(text);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }

    static MutableComponent empty() {
        return m_237119_();
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return m_237110_(key);
    }

    /** translatable with arguments: resolved from the mod's en_us.json, %s filled in turn. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(Language.format(key, args));
    }
}
