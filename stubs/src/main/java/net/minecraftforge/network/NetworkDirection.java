package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

/* Stand-in for Forge's NetworkDirection: the members the mod calls, in their plainest working form. */
public enum NetworkDirection {
    PLAY_TO_SERVER(LogicalSide.SERVER), PLAY_TO_CLIENT(LogicalSide.CLIENT);

    private final LogicalSide receptionSide;

    NetworkDirection(LogicalSide receptionSide) {
        this.receptionSide = receptionSide;
    }

    public LogicalSide getReceptionSide() {
        return receptionSide;
    }
}
