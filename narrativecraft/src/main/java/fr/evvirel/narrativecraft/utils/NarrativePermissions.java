package fr.evvirel.narrativecraft.utils;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.server.settings.NarrativeServerSettings;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;

/**
 * Access control for the narrative editing tools.
 */
public final class NarrativePermissions {

    /** Permission level that makes a player a narrator. */
    public static final int NARRATOR_LEVEL = 2;

    private NarrativePermissions() {
    }

    /**
     * Whether the player is a narrator: players with the narrator permission level count, as do
     * players whose UUID is listed as a narrator in the server settings.
     */
    public static boolean isNarrator(Player player) {
        // Player checks use the permission level first, then the UUID list in the server settings.
        if (player == null) return false;
        if (player.m_20310_(NARRATOR_LEVEL)) return true;
        return NarrativeServerSettings.isNarratorUuid(player.m_20148_());
    }

    public static boolean isNarrator(CommandSourceStack source) {
        // Sources not backed by a player, such as the console, qualify only through the permission
        // level.
        if (source.m_6761_(NARRATOR_LEVEL)) return true;
        return source.m_81373_() instanceof Player player
                && NarrativeServerSettings.isNarratorUuid(player.m_20148_());
    }

    /**
     * Whether the player may edit: only narrators, and only while the story isn't running.
     */
    public static boolean canEdit(Player player) {
        if (!isNarrator(player)) return false;
        // While a story runs, even narrators cannot edit.
        return !NarrativeCraftMod.getInstance().getPartyManager().isStoryRunning();
    }
}
