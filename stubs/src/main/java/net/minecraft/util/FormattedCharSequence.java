package net.minecraft.util;

/* Stand-in for Minecraft's FormattedCharSequence: the members the mod calls, in their plainest working form. */
/** One line of laid-out text; the stand-in keeps it as its plain string. */
@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
