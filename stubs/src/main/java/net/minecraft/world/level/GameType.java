package net.minecraft.world.level;

/* Stand-in for Minecraft's GameType: the members the mod calls, in their plainest working form. */
public enum GameType {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** getId */
    public int m_46392_() {
        return id;
    }

    /** getName */
    public String m_46405_() {
        return name;
    }

    /** byId: survival for an unknown id */
    public static GameType m_46393_(int id) {
        for (GameType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return SURVIVAL;
    }
}
