package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/* Stand-in for Forge's PlayerContainerEvent: the members the mod calls, in their plainest working form. */
public class PlayerContainerEvent extends PlayerEvent {
    public PlayerContainerEvent(Player player) {
        super(player);
    }

    public static class Close extends PlayerContainerEvent {
        public Close(Player player) {
            super(player);
        }
    }
}
