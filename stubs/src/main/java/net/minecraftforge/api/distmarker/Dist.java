package net.minecraftforge.api.distmarker;

/* Stand-in for Forge's Dist: the members the mod calls, in their plainest working form. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isDedicatedServer() {
        return this == DEDICATED_SERVER;
    }
}
