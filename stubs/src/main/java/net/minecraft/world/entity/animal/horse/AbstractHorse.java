package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/* Stand-in for Minecraft's AbstractHorse: the members the mod calls, in their plainest working form. */
public abstract class AbstractHorse extends LivingEntity {
    private boolean tamed;
    private boolean eating;
    private boolean standing;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /** isTamed */
    public boolean m_30614_() {
        return tamed;
    }

    /** isEating */
    public boolean m_30616_() {
        return eating;
    }

    /** isStanding */
    public boolean m_30622_() {
        return standing;
    }

    /** setTamed */
    public void m_30651_(boolean tamed) {
        this.tamed = tamed;
    }

    /** setEating */
    public void m_30661_(boolean eating) {
        this.eating = eating;
    }

    /** setStanding */
    public void m_30665_(boolean standing) {
        this.standing = standing;
    }
}
