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
        // Formats pile up in one set, so a second colour sits beside the first. In Minecraft a new
        // colour replaces the earlier one, and RESET clears the style.
        EnumSet<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        next.add(format);
        return new Style(next);
    }

    public Set<ChatFormatting> formats() {
        return formats;
    }

    private ClickEvent clickEvent;
    private HoverEvent hoverEvent;

    private Style copy() {
        Style copy = new Style(formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats));
        copy.clickEvent = clickEvent;
        copy.hoverEvent = hoverEvent;
        return copy;
    }

    /** withColor(ChatFormatting) */
    public Style m_131140_(ChatFormatting color) {
        Style copy = copy();
        copy.formats.add(color);
        return copy;
    }

    /** withBold */
    public Style m_131136_(Boolean bold) {
        Style copy = copy();
        if (Boolean.TRUE.equals(bold)) copy.formats.add(ChatFormatting.BOLD);
        else copy.formats.remove(ChatFormatting.BOLD);
        return copy;
    }

    /** withClickEvent */
    public Style m_131142_(ClickEvent clickEvent) {
        Style copy = copy();
        copy.clickEvent = clickEvent;
        return copy;
    }

    /** withHoverEvent */
    public Style m_131144_(HoverEvent hoverEvent) {
        Style copy = copy();
        copy.hoverEvent = hoverEvent;
        return copy;
    }

    /** getClickEvent */
    public ClickEvent m_131182_() {
        return clickEvent;
    }

    /** getHoverEvent */
    public HoverEvent m_131186_() {
        return hoverEvent;
    }
}
