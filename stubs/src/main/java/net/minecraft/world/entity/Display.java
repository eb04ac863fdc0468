package net.minecraft.world.entity;

import com.mojang.math.Transformation;
import net.minecraft.world.level.Level;

/* Stand-in for Minecraft's Display: the members the mod calls, in their plainest working form. */
public abstract class Display extends Entity {
    private Transformation transformation = new Transformation(null);

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    private void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }
}
