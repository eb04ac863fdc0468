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

    private final java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> blocks = new java.util.HashMap<>();
    private final net.minecraft.util.RandomSource random = new net.minecraft.util.RandomSource();

    /** getBlockState: air where nothing was set. */
    public net.minecraft.world.level.block.state.BlockState m_8055_(net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState state = blocks.get(pos);
        return state != null ? state : net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
    }

    /** clip: the first block that is not air on the line, each taken as a whole cube, looked for a twentieth of a block apart. */
    public net.minecraft.world.phys.BlockHitResult m_45547_(ClipContext context) {
        net.minecraft.world.phys.Vec3 line = context.to.m_82546_(context.from);
        double length = context.from.m_82554_(context.to);
        for (double along = 0; along < length; along += 0.05) {
            net.minecraft.world.phys.Vec3 at = context.from.m_82549_(line.m_82490_(along / length));
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
            if (!m_8055_(pos).m_60795_()) return new net.minecraft.world.phys.BlockHitResult(at, net.minecraft.core.Direction.UP, pos, false);
        }
        return net.minecraft.world.phys.BlockHitResult.m_82426_(context.to, net.minecraft.core.Direction.UP,
                net.minecraft.core.BlockPos.m_274561_(context.to.f_82479_, context.to.f_82480_, context.to.f_82481_));
    }

    /** setBlock(BlockPos, BlockState, int) */
    public boolean m_7731_(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        return blocks.put(pos, state) != state;
    }

    /** destroyBlock(BlockPos, boolean) */
    public boolean m_46961_(net.minecraft.core.BlockPos pos, boolean dropBlock) {
        return m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
    }

    /** isLoaded(BlockPos) */
    public boolean m_46805_(net.minecraft.core.BlockPos pos) {
        return true;
    }

    /** getRandom */
    public net.minecraft.util.RandomSource m_213780_() {
        return random;
    }

    /** playSound(Player, BlockPos, SoundEvent, SoundSource, float, float): heard by nobody here. */
    public void m_245803_(net.minecraft.world.entity.Entity entity, net.minecraft.core.BlockPos pos, net.minecraft.sounds.SoundEvent sound,
                          net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    /** getServer: a client level has none. */
    public net.minecraft.server.MinecraftServer m_7654_() {
        return null;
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
