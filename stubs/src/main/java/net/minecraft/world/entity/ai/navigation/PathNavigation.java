package net.minecraft.world.entity.ai.navigation;

/* Stand-in for Minecraft's PathNavigation: the members the mod calls, in their plainest working form. */
/** A mob's path; no path finding runs here. */
public class PathNavigation {
    /** stop */
    public void m_26573_() {
    }
}
