/*
 * Replays a recorded sound by id. execute resolves the stored id through ResourceLocation and the
 * sound registry and maps the stored int to a SoundSource. It then sends one
 * ClientboundSoundPacket, carrying the recorded position, volume, pitch and seed, to each player
 * in the audience. The audience is the session's targeted players, or else the players returned by
 * m_6907_ on the playback entity's ServerLevel. An unknown id or sound returns OK without sending
 * anything.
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

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public class PlaySoundAction extends AbstractAction {

    public static final String ID = "play_sound";

    private String soundId;
    /**
     * An index into SoundSource.values(), not a name, so its meaning depends on that enum's order.
     */
    private int source;
    private double x, y, z;
    private float volume, pitch;
    /**
     * Passed unchanged to the packet, so each replay sends the recorded value.
     */
    private long seed;

    public PlaySoundAction(int tick, String soundId, int source,
                           double x, double y, double z,
                           float volume, float pitch, long seed) {
        super(tick);
        this.soundId = soundId != null ? soundId : "";
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    public PlaySoundAction(int tick) {
        super(tick);
        this.soundId = "";
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        // An empty id is treated as nothing to play, and the action still reports OK.
        if (soundId == null || soundId.isEmpty()) return ActionResult.OK;

        // Rebuild the recorded event + source by id.
        ResourceLocation soundLocation = ResourceLocation.m_135820_(soundId);
        if (soundLocation == null) return ActionResult.OK;
        SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(soundLocation);
        if (sound == null) return ActionResult.OK;
        SoundSource[] category = SoundSource.values();
        // With source 2 the third constant is used, while -1 or any value at or beyond
        // values().length falls back to MASTER.
        SoundSource broadcastSource = source >= 0 && source < category.length ? category[source] : SoundSource.MASTER;

        // Send the packet directly to the playback audience.
        ClientboundSoundPacket packet = new ClientboundSoundPacket(
                Holder.m_205709_(sound), broadcastSource, x, y, z, volume, pitch, seed);
        // One packet instance is built and sent to each player in the audience.
        for (ServerPlayer player : audience(context, session)) {
            player.f_8906_.m_9829_(packet);
        }
        return ActionResult.OK;
    }

    /**
     * With no entity, or an entity outside a ServerLevel, the list is empty and the sound is
     * skipped without error.
     */
    private Collection<ServerPlayer> audience(IPlaybackContext context, IPlaybackSession session) {
        if (session.forSpecificPlayers()) {
            return session.getTargetedPlayers();
        }
        Entity entity = context.getEntity();
        if (entity != null && entity.m_9236_() instanceof ServerLevel level) {
            return level.m_6907_();
        }
        return List.of();
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // read must consume the same eight values in this order.
        writer.addString(soundId);
        writer.addInt(source);
        writer.addDouble(x);
        writer.addDouble(y);
        writer.addDouble(z);
        writer.addFloat(volume);
        writer.addFloat(pitch);
        writer.addLong(seed);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        this.soundId = reader.readString();
        this.source = reader.readInt();
        this.x = reader.readDouble();
        this.y = reader.readDouble();
        this.z = reader.readDouble();
        this.volume = reader.readFloat();
        this.pitch = reader.readFloat();
        this.seed = reader.readLong();
    }

    @Override
    public String getId() {
        return ID;
    }
}
