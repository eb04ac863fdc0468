package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/* Stand-in for Forge's FMLEnvironment: the members the mod calls, in their plainest working form. */
/** The stand-in host is a client with its integrated server, run from a development workspace. */
public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;
}
