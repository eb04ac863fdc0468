package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/* Stand-in for Minecraft's Player: the members the mod calls, in their plainest working form. */
public abstract class Player extends LivingEntity {
    protected static final EntityDataAccessor<Byte> DATA_PLAYER_MODE_CUSTOMISATION = new EntityDataAccessor<>(17);
    private final GameProfile gameProfile;

    public Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        // The profile's id is copied as it is, so a null id stays null; Minecraft instead derives
        // an offline id from the name.
        this.f_19820_ = profile.getId();
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    /** isSpectator */
    public abstract boolean m_5833_();

    /** isCreative */
    public abstract boolean m_7500_();

    /** DATA_PLAYER_MODE_CUSTOMISATION */
    protected static final EntityDataAccessor<Byte> f_36089_ = DATA_PLAYER_MODE_CUSTOMISATION;
}
