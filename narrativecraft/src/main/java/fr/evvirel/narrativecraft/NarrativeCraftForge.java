/*
 * Forge constructs this entry point, and it runs the shared common init, registers networking and
 * then attaches each optional integration only if its classes can be found. The gun handler is
 * registered outside the client block, so it is registered on either side. The Epic Fight and
 * GeckoLib handlers run inside a DistExecutor client-only block. Client settings are initialised
 * last, from the config directory.
 */
package fr.evvirel.narrativecraft;

import fr.evvirel.narrativecraft.client.compat.epicfight.EpicFightBridge;
import fr.evvirel.narrativecraft.client.settings.NarrativeClientSettings;
import fr.evvirel.narrativecraft.compat.epicfight.EpicFightRenderEventHandler;
import fr.evvirel.narrativecraft.compat.geckolib.GeckoLibCompat;
import fr.evvirel.narrativecraft.compat.gun.GunBridge;
import fr.evvirel.narrativecraft.compat.gun.GunEventHandler;
import fr.evvirel.narrativecraft.network.ForgeNetwork;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod("narrativecraft")
public class NarrativeCraftForge {

    public NarrativeCraftForge() {

        NarrativeCraftMod.commonInit();

        ForgeNetwork.register();
        if (GunBridge.AVAILABLE) {
            GunEventHandler.register();
        }
        // The render hooks of Epic Fight and GeckoLib exist on the client only.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (EpicFightBridge.AVAILABLE) {
                EpicFightRenderEventHandler.register();
            }
            if (isPresent("software.bernie.geckolib.event.GeoRenderEvent")) {
                GeckoLibCompat.register();
            }
        });
        NarrativeClientSettings.init(FMLPaths.CONFIGDIR.get());
    }

    /**
     * Passing initialize=false finds the class without running its static initialisers; any
     * Throwable, linkage errors included, counts as absent.
     */
    private static boolean isPresent(String className) {
        try {
            Class.forName(className, false, NarrativeCraftForge.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
