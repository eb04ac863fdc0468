package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import java.util.EnumSet;
import java.util.Set;

/* Stand-in for Minecraft's Style: the members the mod calls, in their plainest working form. */
public final class Style {
    public static final Style f_131099_ = new Style(EnumSet.noneOf(ChatFormatting.class));
    private final Set<ChatFormatting> formats;

    private Style(Set<ChatFormatting> formats) {
        this.formats = formats;
    }

    /** applyFormat */
    public Style m_131157_(ChatFormatting format) {
        EnumSet<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        next.add(format);
        return new Style(next);
    }

    public Set<ChatFormatting> formats() {
        return formats;
    }
}
