package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/* Stand-in for Minecraft's ClientLevel: the members the mod calls, in their plainest working form. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    private final java.util.Map<Integer, net.minecraft.world.entity.Entity> entities = new java.util.HashMap<>();

    /** addEntity */
    public void m_104627_(int id, net.minecraft.world.entity.Entity entity) {
        entities.put(id, entity);
    }

    /** getEntity */
    public net.minecraft.world.entity.Entity m_6815_(int id) {
        return entities.get(id);
    }
}
