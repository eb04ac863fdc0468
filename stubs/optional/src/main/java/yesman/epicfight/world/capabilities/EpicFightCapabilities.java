package yesman.epicfight.world.capabilities;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

/* Stand-in for Epic Fight's EpicFightCapabilities: the members the mod calls, in their plainest working form. */
public class EpicFightCapabilities {
    private static final Map<Player, PlayerPatch<?>> PATCHES = new WeakHashMap<>();

    /** Every player carries a patch. */
    public static synchronized PlayerPatch<?> getPlayerPatch(Player player) {
        return player == null ? null : PATCHES.computeIfAbsent(player, PlayerPatch::new);
    }
}
