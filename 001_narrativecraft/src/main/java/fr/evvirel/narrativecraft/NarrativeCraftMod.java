package fr.evvirel.narrativecraft;

import fr.evvirel.narrativecraft.editors.cutscene.CutsceneLayerRegistry;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's common side: its logger, the running server and the managers the rest of the code reaches through
 * {@link #getInstance()}.
 */
public class NarrativeCraftMod {

    public static final Logger LOGGER = LoggerFactory.getLogger("narrativecraft");
    private static final NarrativeCraftMod INSTANCE = new NarrativeCraftMod();

    private MinecraftServer server;
    private final CutsceneLayerRegistry cutsceneLayerRegistry = new CutsceneLayerRegistry();

    public static NarrativeCraftMod getInstance() {
        return INSTANCE;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void setServer(MinecraftServer server) {
        this.server = server;
    }

    public CutsceneLayerRegistry getCutsceneLayerRegistry() {
        return cutsceneLayerRegistry;
    }
}
