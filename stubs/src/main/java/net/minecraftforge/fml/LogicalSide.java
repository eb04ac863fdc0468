package net.minecraftforge.fml;

/* Stand-in for Forge's LogicalSide: the members the mod calls, in their plainest working form. */
public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isServer() {
        return this == SERVER;
    }
}
