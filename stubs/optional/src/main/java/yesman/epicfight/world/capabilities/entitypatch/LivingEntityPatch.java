package yesman.epicfight.world.capabilities.entitypatch;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.model.Armature;

import net.minecraft.world.entity.LivingEntity;

/* Stand-in for Epic Fight's LivingEntityPatch: the members the mod calls, in their plainest working form. */
public abstract class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    private final Animator animator = new ClientAnimator(this);
    private final Armature armature = new Armature("Root", "Torso", "Chest", "Head");

    protected LivingEntityPatch(T original) {
        super(original);
    }

    public Animator getAnimator() {
        return animator;
    }

    public Armature getArmature() {
        return armature;
    }
}
