package net.minecraftforge.eventbus.api;

/* Stand-in for Forge's EventPriority: the members the mod calls, in their plainest working form. */
/** In the order the bus calls them. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
