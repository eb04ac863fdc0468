package yesman.epicfight.world.capabilities.entitypatch.player;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import net.minecraft.world.entity.player.Player;

/* Stand-in for Epic Fight's PlayerPatch: the members the mod calls, in their plainest working form. */
public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    /** In battle mode Epic Fight draws the player with its own model. */
    public boolean battleMode;

    public PlayerPatch(T original) {
        super(original);
    }

    public boolean overrideRender() {
        return battleMode;
    }
}
