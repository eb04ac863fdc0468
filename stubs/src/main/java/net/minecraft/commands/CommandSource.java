package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's CommandSource: the members the mod calls, in their plainest working form. */
/** Where a command's output goes. */
@FunctionalInterface
public interface CommandSource {
    /** NULL */
    CommandSource f_80164_ = message -> {
    };

    /** sendSystemMessage */
    void m_213846_(Component message);
}
