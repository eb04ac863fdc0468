package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/* Stand-in for Forge's MinecraftForge: the members the mod calls, in their plainest working form. */
public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus();
}
