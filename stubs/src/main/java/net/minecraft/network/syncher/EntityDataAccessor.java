package net.minecraft.network.syncher;

/* Stand-in for Minecraft's EntityDataAccessor: the members the mod calls, in their plainest working form. */
public class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id) {
        this.id = id;
    }

    /** getId */
    public int m_135015_() {
        return id;
    }
}
