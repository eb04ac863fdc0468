package com.mojang.authlib;

import java.util.UUID;

/* Stand-in for Minecraft's GameProfile: the members the mod calls, in their plainest working form. */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
