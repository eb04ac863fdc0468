/*
 * Stops sounds for viewers during playback by sending one ClientboundStopSoundPacket to each
 * player in the audience. The sound id is stored as a string and the source as a SoundSource
 * ordinal; an empty id or an out-of-range ordinal each becomes null in the packet. The audience is
 * the session's targeted players in a player-specific session, otherwise the ServerPlayer
 * collection that m_6907_ returns for the entity's ServerLevel.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public class StopSoundAction extends AbstractAction {
    public static final String ID = "stop_sound";

    private String soundId;
    /**
     * Ordinal into SoundSource.values(); the tick-only constructor sets -1, which maps to a null
     * source.
     */
    private int source;

    public StopSoundAction(int tick, String soundId, int source) {
        super(tick);
        // Null ids are stored as empty, so write never receives a null string.
        this.soundId = soundId == null ? "" : soundId;
        this.source = source;
    }

    public StopSoundAction(int tick) {
        super(tick);
        soundId = "";
        source = -1;
    }

    @Override
    public ActionResult execute(IPlaybackContext ctx, IPlaybackSession session) {
        // Example: soundId "" gives a null id; any non-empty id goes through m_135820_.
        ResourceLocation id = soundId == null || soundId.isEmpty()
                ? null
                : ResourceLocation.m_135820_(soundId);
        SoundSource[] sources = SoundSource.values();
        // Example: source -1, or any value equal to or above the number of SoundSource constants,
        // yields null instead of indexing out of bounds.
        SoundSource src = source >= 0 && source < sources.length ? sources[source] : null;
        ClientboundStopSoundPacket packet = new ClientboundStopSoundPacket(id, src);
        for (ServerPlayer viewer : audience(ctx, session)) {
            viewer.f_8906_.m_9829_(packet);
        }
        return ActionResult.OK;
    }

    private Collection<ServerPlayer> audience(IPlaybackContext ctx, IPlaybackSession session) {
        if (session.forSpecificPlayers()) {
            return session.getTargetedPlayers();
        }
        Entity entity = ctx.getEntity();
        // With no entity, or an entity not in a ServerLevel, the audience is empty and no packet
        // is sent.
        if (entity == null || !(entity.m_9236_() instanceof ServerLevel level)) {
            return List.of();
        }
        return level.m_6907_();
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // Field order here must match read: string first, then int.
        writer.addString(soundId);
        writer.addInt(source);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        soundId = reader.readString();
        source = reader.readInt();
    }

    @Override
    public String getId() {
        return ID;
    }
}
