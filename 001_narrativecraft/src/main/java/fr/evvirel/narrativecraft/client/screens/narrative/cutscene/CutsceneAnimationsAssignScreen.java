package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.screens.PaginationsItemsScreen;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.network.BiSyncNarrativeEntryPacket;
import fr.evvirel.narrativecraft.platform.Services;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The scene's animations, each ticked when the cutscene plays it; a click assigns or unassigns
 * it. Closing saves the cutscene and warns when templates share a character.
 */
public class CutsceneAnimationsAssignScreen extends PaginationsItemsScreen<Animation> {

    private final Cutscene cutscene;
    private final Screen lastScreen;
    private final List<Animation> assigned;

    public CutsceneAnimationsAssignScreen(Cutscene cutscene, Screen lastScreen) {
        super(Component.m_237113_("Animations of " + cutscene.getName()),
                cutscene.getScene().getManager(Animation.class, NarrativeManager::new).getList());
        this.cutscene = cutscene;
        this.lastScreen = lastScreen;
        this.assigned = new ArrayList<>(cutscene.getAnimations());
    }

    @Override
    protected String getItemName(Animation item) {
        return (assigned.contains(item) ? "✔ " : "") + item.getName();
    }

    @Override
    protected void onItemClicked(Animation item) {
        if (!assigned.remove(item)) assigned.add(item);
        m_232761_();
    }

    @Override
    protected boolean isItemClickable(Animation item) {
        return true;
    }

    @Override
    public void m_7379_() {
        cutscene.setAnimations(assigned);
        Services.PACKET.sendToServer(BiSyncNarrativeEntryPacket.edit(cutscene.getId(), cutscene.toPayload()));
        CutsceneAssignConflicts.warnIfSharedCharacters(cutscene.getAnimations(), cutscene.getSubscenes());
        f_96541_.m_91152_(lastScreen);
    }
}
