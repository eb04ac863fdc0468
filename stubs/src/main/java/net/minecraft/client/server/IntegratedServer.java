package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/* Stand-in for Minecraft's IntegratedServer: the members the mod calls, in their plainest working form. */
public class IntegratedServer extends MinecraftServer {

    /** isSingleplayer */
    @Override
    public boolean m_129792_() {
        return true;
    }
}
