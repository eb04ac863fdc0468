package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for Minecraft's ServerChunkCache: the members the mod calls, in their plainest working form. */
/** The level's chunks: the tickets that keep chunks loaded, and the chunks asked for. No world is generated. */
public class ServerChunkCache {
    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value) {}

    public final List<Ticket> tickets = new ArrayList<>();
    public final List<ChunkPos> loaded = new ArrayList<>();

    /** addRegionTicket */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Ticket(type, pos, distance, value));
    }

    /** removeRegionTicket */
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.remove(new Ticket(type, pos, distance, value));
    }

    /** getChunk(x, z, status, load): loads the chunk when asked to. */
    public void m_7587_(int x, int z, ChunkStatus status, boolean load) {
        if (load && !loaded.contains(new ChunkPos(x, z))) loaded.add(new ChunkPos(x, z));
    }
}
