package fr.evvirel.narrativecraft;

import fr.evvirel.narrativecraft.client.settings.NarrativeClientSettings;
import fr.evvirel.narrativecraft.compat.gun.GunBridge;
import fr.evvirel.narrativecraft.compat.gun.GunEventHandler;
import fr.evvirel.narrativecraft.network.ForgeNetwork;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Forge entry point. The constructor runs once at mod load, doing common init before the
 * Forge-specific network, compat and settings setup.
 */
@Mod("narrativecraft")
public class NarrativeCraftForge {

    public NarrativeCraftForge() {

        NarrativeCraftMod.commonInit();

        ForgeNetwork.register();
        if (GunBridge.AVAILABLE) {
            GunEventHandler.register();
        }
        NarrativeClientSettings.init(FMLPaths.CONFIGDIR.get());
    }
}
