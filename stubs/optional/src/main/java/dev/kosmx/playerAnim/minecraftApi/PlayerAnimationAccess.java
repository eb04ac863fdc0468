package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;

/* Stand-in for PlayerAnimator's PlayerAnimationAccess: the members the mod calls, in their plainest working form. */
public class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, AnimationStack> STACKS = new WeakHashMap<>();

    public static synchronized AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        return STACKS.computeIfAbsent(player, p -> new AnimationStack());
    }
}
