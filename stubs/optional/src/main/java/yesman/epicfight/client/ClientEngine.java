package yesman.epicfight.client;

import yesman.epicfight.client.events.engine.RenderEngine;

/* Stand-in for Epic Fight's ClientEngine: the members the mod calls, in their plainest working form. */
public class ClientEngine {
    private static final ClientEngine INSTANCE = new ClientEngine();
    public final RenderEngine renderEngine = new RenderEngine();

    public static ClientEngine getInstance() {
        return INSTANCE;
    }
}
