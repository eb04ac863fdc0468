package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/* Stand-in for Minecraft's Boat: the members the mod calls, in their plainest working form. */
public class Boat extends Entity {
    private final boolean[] paddles = new boolean[2];

    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    /** getPaddleState */
    public boolean m_38313_(int side) {
        return paddles[side];
    }

    /** setPaddleState */
    public void m_38339_(boolean left, boolean right) {
        paddles[0] = left;
        paddles[1] = right;
    }
}
