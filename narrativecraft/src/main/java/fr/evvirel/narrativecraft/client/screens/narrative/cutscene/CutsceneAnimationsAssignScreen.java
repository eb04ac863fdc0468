/*
 * Toggles which of a scene's animations are assigned, keeping its own list of ticked animations.
 * The base screen lists every animation of the scene. A click adds or removes one and rebuilds the
 * widgets so its tick mark follows. Closing hands the list to a callback. The cutscene
 * constructor's callback stores the list on the cutscene, sends the edited cutscene to the server,
 * checks for shared characters and returns to the previous screen. The general constructor leaves
 * all of that to its caller.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.screens.PaginationsItemsScreen;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.BiSyncNarrativeEntryPacket;
import fr.evvirel.narrativecraft.platform.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The scene's animations, each ticked when the cutscene plays it; a click assigns or unassigns
 * it. Closing saves the cutscene and warns when templates share a character.
 */
public class CutsceneAnimationsAssignScreen extends PaginationsItemsScreen<Animation> {

    private final List<Animation> assigned;
    private final Consumer<List<Animation>> onClose;

    public CutsceneAnimationsAssignScreen(Cutscene cutscene, Screen lastScreen) {
        this(cutscene.getName(), cutscene.getScene(), cutscene.getAnimations(), assigned -> {
            // Stored before the payload is built, so the packet and the conflict check both see
            // the new list.
            cutscene.setAnimations(assigned);
            Services.PACKET.sendToServer(BiSyncNarrativeEntryPacket.edit(cutscene.getId(), cutscene.toPayload()));
            CutsceneAssignConflicts.warnIfSharedCharacters(cutscene.getAnimations(), cutscene.getSubscenes());
            Minecraft.m_91087_().m_91152_(lastScreen);
        });
    }

    /** The animations of {@code scene} that something named {@code name} plays; closing hands the ticked ones on. */
    public CutsceneAnimationsAssignScreen(String name, Scene scene, List<Animation> assigned, Consumer<List<Animation>> onClose) {
        super(Component.m_237113_("Animations of " + name), scene.getManager(Animation.class, NarrativeManager::new).getList());
        // A copy, so toggling leaves the caller's list alone until close hands this one on.
        this.assigned = new ArrayList<>(assigned);
        this.onClose = onClose;
    }

    @Override
    protected String getItemName(Animation item) {
        // Membership is decided by contains, and so by the animations' equals.
        return (assigned.contains(item) ? "✔ " : "") + item.getName();
    }

    @Override
    protected void onItemClicked(Animation item) {
        // One call toggles: remove returns false when the animation is absent, and then it is
        // added. When an animation appears twice, only one occurrence goes.
        if (!assigned.remove(item)) assigned.add(item);
        m_232761_();
    }

    @Override
    protected boolean isItemClickable(Animation item) {
        return true;
    }

    @Override
    public void m_7379_() {
        // Every close commits the current list, and this screen does not switch away itself, so
        // the callback must.
        onClose.accept(assigned);
    }
}
