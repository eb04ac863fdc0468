/*
 * Reads Player's static data key for the player's model customisation byte.
 */
package fr.evvirel.narrativecraft.mixin.accessor;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Player.class)
public interface PlayerAccessor {
    /**
     * With no name given, Mixin takes the field name from the getter, so this targets the static
     * DATA_PLAYER_MODE_CUSTOMISATION.
     */
    @Accessor
    static EntityDataAccessor<Byte> getDATA_PLAYER_MODE_CUSTOMISATION() {
        return null;
    }
}
