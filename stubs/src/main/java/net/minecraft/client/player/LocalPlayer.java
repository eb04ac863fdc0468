package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

/* Stand-in for Minecraft's LocalPlayer: the members the mod calls, in their plainest working form. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** connection */
    public final net.minecraft.client.multiplayer.ClientPacketListener f_108617_ = new net.minecraft.client.multiplayer.ClientPacketListener();

    /** The messages shown in this client's chat, in order. */
    public final java.util.List<net.minecraft.network.chat.Component> messages = new java.util.ArrayList<>();

    /** displayClientMessage */
    @Override
    public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) {
        messages.add(message);
    }

    /** playSound(sound, volume, pitch): the client's player hears it, through the sound manager. */
    @Override
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        net.minecraft.client.Minecraft.m_91087_().m_91106_().play(sound.m_11660_());
    }
}
