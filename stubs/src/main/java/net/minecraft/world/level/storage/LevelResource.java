package net.minecraft.world.level.storage;

/* Stand-in for Minecraft's LevelResource: the members the mod calls, in their plainest working form. */
/** A place inside the world's folder. */
public class LevelResource {
    /** ROOT */
    public static final LevelResource f_78182_ = new LevelResource(".");
    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    /** getId */
    public String m_78187_() {
        return id;
    }
}
