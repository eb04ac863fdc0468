package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/* Stand-in for Minecraft's ClientboundStopSoundPacket: the members the mod calls, in their plainest working form. */
public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation name;
    private final SoundSource source;

    public ClientboundStopSoundPacket(ResourceLocation name, SoundSource source) {
        this.name = name;
        this.source = source;
    }

    /** getName */
    public ResourceLocation m_133468_() {
        return name;
    }

    /** getSource */
    public SoundSource m_133471_() {
        return source;
    }
}
