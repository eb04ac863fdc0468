package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/* Stand-in for Minecraft's ClientLevel: the members the mod calls, in their plainest working form. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }
}
