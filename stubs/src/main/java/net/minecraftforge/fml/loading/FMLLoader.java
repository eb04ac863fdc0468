package net.minecraftforge.fml.loading;

/* Stand-in for Forge's FMLLoader: the members the mod calls, in their plainest working form. */
public class FMLLoader {
    public static boolean isProduction() {
        return FMLEnvironment.production;
    }
}
