package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;

/* Stand-in for Epic Fight's EntityPatch: the members the mod calls, in their plainest working form. */
public abstract class EntityPatch<T extends Entity> {
    protected final T original;

    protected EntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() {
        return original;
    }
}
