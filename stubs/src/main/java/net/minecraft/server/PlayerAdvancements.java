package net.minecraft.server;

import net.minecraft.server.level.ServerPlayer;

/* Stand-in for Minecraft's PlayerAdvancements: the members the mod calls, in their plainest working form. */
public class PlayerAdvancements {
    /** player */
    private ServerPlayer f_135968_;
}
