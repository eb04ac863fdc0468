package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/* Stand-in for Minecraft's ServerLevel: the members the mod calls, in their plainest working form. */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    private final java.util.List<net.minecraft.world.entity.Entity> entities = new java.util.ArrayList<>();

    /** addFreshEntity */
    public boolean m_7967_(net.minecraft.world.entity.Entity entity) {
        entity.m_284535_(this);
        entities.add(entity);
        return true;
    }

    /** getAllEntities: the entities added and not removed. */
    public Iterable<net.minecraft.world.entity.Entity> m_8583_() {
        entities.removeIf(net.minecraft.world.entity.Entity::m_213877_);
        return new java.util.ArrayList<>(entities);
    }

    /** players */
    public java.util.List<ServerPlayer> m_6907_() {
        java.util.List<ServerPlayer> players = new java.util.ArrayList<>();
        for (net.minecraft.world.entity.Entity entity : m_8583_()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    /** broadcastEntityEvent: the status byte goes to the viewers of the entity. */
    public void m_7605_(net.minecraft.world.entity.Entity entity, byte status) {
    }

    /** setWeatherParameters(clearTime, weatherTime, raining, thundering) */
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    private final ServerChunkCache chunkSource = new ServerChunkCache();

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** sendParticles: the particles go to the viewers; 0 reach no one here, as nothing is drawn. */
    public <T extends net.minecraft.core.particles.ParticleOptions> int m_8767_(T type, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        return 0;
    }
}
