package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/* Stand-in for Minecraft's ClientboundSoundPacket: the members the mod calls, in their plainest working form. */
public class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private final double x;
    private final double y;
    private final double z;
    private final float volume;
    private final float pitch;
    private final long seed;

    /**
     * Keeps the exact double coordinates, unlike Minecraft, which stores each coordinate times
     * eight as an int.
     */
    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z, float volume, float pitch, long seed) {
        this.sound = sound;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    /** getSound */
    public Holder<SoundEvent> m_263229_() {
        return sound;
    }

    /** getSource */
    public SoundSource m_12799_() {
        return source;
    }
}
