/*
 * Warns the author with a toast when one character is used by more than one of the templates
 * assigned to a cutscene. Each standalone animation adds one use for its character. Each subscene
 * adds at most one use per character, however many of its own animations use that character.
 * Characters with two or more uses are joined into a single message; if there are none, no toast
 * is sent.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.narrative.subscene.Subscene;
import fr.evvirel.narrativecraft.utils.UtilsClient;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

public final class CutsceneAssignConflicts {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private CutsceneAssignConflicts() {}

    /**
     * Warns (toast) when the assigned templates would share a character, so the
     * author knows they will play in sequence (reorder via drag).
     */
    public static void warnIfSharedCharacters(List<Animation> animations, List<Subscene> subscenes) {
        // Insertion order is kept, so the toast lists names as first met: standalone animations
        // first, then subscenes.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Animation animation : animations) {
            addCharacter(counts, animation);
        }
        for (Subscene subscene : subscenes) {
            // dedupe within a subscene: its own animations may reuse a character
            Set<String> inSubscene = new LinkedHashSet<>();
            for (Animation animation : subscene.getAnimations()) {
                ICharacterStory character = animation.getCharacterStory();
                if (character != null) {
                    inSubscene.add(character.getName());
                }
            }
            // Example: subscene S has two animations with Alice and a standalone animation also
            // uses Alice; the set holds Alice once, so her count is 2 and she is reported. S on
            // its own would give 1 and no toast.
            for (String name : inSubscene) {
                counts.merge(name, 1, Integer::sum);
            }
        }

        StringBuilder shared = new StringBuilder();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // A count of 1 means a single template uses the character, so there is nothing to warn
            // about.
            if (entry.getValue() >= 2) {
                if (shared.length() > 0) {
                    shared.append(", ");
                }
                shared.append(entry.getKey());
            }
        }
        if (shared.length() == 0) {
            return;
        }
        UtilsClient.sendToast(
                Component.m_237113_("Cutscene templates"),
                Component.m_237113_(
                        "Shared character(s): " + shared + ". These templates will play "
                                + "in sequence (drag them in the editor to reorder)."));
    }

    /**
     * Animations with no character are skipped and never count toward a conflict.
     */
    private static void addCharacter(Map<String, Integer> counts, Animation animation) {
        ICharacterStory character = animation.getCharacterStory();
        if (character != null) {
            counts.merge(character.getName(), 1, Integer::sum);
        }
    }
}
