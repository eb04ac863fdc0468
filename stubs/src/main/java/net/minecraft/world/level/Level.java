package net.minecraft.world.level;

/* Stand-in for Minecraft's Level: the members the mod calls, in their plainest working form. */
public abstract class Level {
    public final boolean f_46443_;
    private long gameTime;

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return f_46443_;
    }

    public void tickTime() {
        gameTime++;
    }

    protected boolean raining;
    protected boolean thundering;

    /** isRaining */
    public boolean m_46471_() {
        return raining;
    }

    /** isThundering */
    public boolean m_46470_() {
        return thundering;
    }
}
