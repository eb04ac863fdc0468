/*
 * Specializes the generic NarrativeEntryListScreen for Interaction entries by passing
 * Interaction.class along with the entries, the screen to return to, the owning narrative entry
 * and the breadcrumb text.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.interaction;

import fr.evvirel.narrativecraft.client.screens.NarrativeEntryListScreen;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class InteractionEntryListScreen extends NarrativeEntryListScreen<Interaction> {

    public InteractionEntryListScreen(Component title, List<Interaction> entries, Screen lastScreen, NarrativeEntry<?> narrativeEntry, String breadCrumb) {
        super(title, entries, lastScreen, Interaction.class, narrativeEntry, breadCrumb);
    }
}
