/*
 * Lists cutscenes through the shared entry-list base screen and adds a gear button to each row,
 * placed between the edit and delete buttons. The gear opens either the animations-assign or the
 * subscenes-assign screen, and both return to this list.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.screens.NarrativeEntryListScreen;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CutsceneEntryListScreen extends NarrativeEntryListScreen<Cutscene> {

    public CutsceneEntryListScreen(Component title, List<Cutscene> entries, Screen lastScreen, NarrativeEntry<?> parentEntry, String breadCrumb) {
        super(title, entries, lastScreen, Cutscene.class, parentEntry, breadCrumb);
    }

    @Override
    public void addWidgetsForItem(int x, int y, Cutscene item) {
        // The main button is shifted 30px left and edit is anchored to buttonWidth; assign and
        // delete each start 5px past the previous button's right edge, found from its x plus its
        // width.
        addMainButton(x - 30, y, item);
        Button editButton = addEditButton(x + buttonWidth - 25, y, item);
        Button assignButton = addAssignButton(editButton.m_252754_() + editButton.m_5711_() + 5, y, item);
        addDeleteButton(assignButton.m_252754_() + assignButton.m_5711_() + 5, y, item);
    }

    protected Button addAssignButton(int x, int y, Cutscene item) {
        Button assignButton = Button.m_253074_(Component.m_237113_("⚙"), button -> {
            // When Screen.m_96638_() is true the animations screen opens, otherwise the subscenes
            // screen.
            Screen assignScreen = Screen.m_96638_()
                    ? new CutsceneAnimationsAssignScreen(item, this)
                    : new CutsceneSubscenesAssignScreen(item, this);
            this.f_96541_.m_91152_(assignScreen);
        }).m_252987_(x, y, 20, 20).m_253136_();
        // The button is both registered and returned, so addWidgetsForItem can place the delete
        // button from its position.
        this.m_142416_(assignButton);
        return assignButton;
    }
}
