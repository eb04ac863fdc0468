package fr.evvirel.narrativecraft.utils;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * A server-side player that no client drives: what playbacks and offline party members show as a
 * player. Its advancements are never loaded or saved.
 */
public class FakePlayer extends ServerPlayer {

    public FakePlayer(ServerLevel level, GameProfile profile, boolean invulnerable) {
        super(level.m_7654_(), level, profile);
        m_20331_(invulnerable);
    }
}
