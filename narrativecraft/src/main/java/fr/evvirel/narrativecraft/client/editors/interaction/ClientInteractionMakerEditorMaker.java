package fr.evvirel.narrativecraft.client.editors.interaction;

import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.GizmoMath;
import fr.evvirel.narrativecraft.client.screens.narrative.interaction.InteractionEditorScreen;
import fr.evvirel.narrativecraft.compat.DeltaTracker;
import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;
import fr.evvirel.narrativecraft.narrative.interaction.InteractionIcon;
import fr.evvirel.narrativecraft.narrative.interaction.InteractionPoint;
import fr.evvirel.narrativecraft.network.BiStopEditorMaker;
import fr.evvirel.narrativecraft.network.interaction.C2SInteractionSave;
import fr.evvirel.narrativecraft.network.story.C2SPlayStitchStory;
import fr.evvirel.narrativecraft.platform.Services;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client half of an interaction. Its points show their icons over their places. In its editor (DEVELOPMENT) the
 * narrator places points where they stand and gives each its stitch, icon and one-time flag on the editor's screen,
 * which the use key opens again; in play (PRODUCTION) the use key plays the stitch of the point in reach.
 */
public class ClientInteractionMakerEditorMaker implements EditorMaker {

    /** How near, in blocks, a player stands to a point to use it. */
    private static final double REACH = 3;

    private final Minecraft minecraft;
    private final Interaction interaction;
    private final NarrativeEnvironment environment;
    private List<InteractionPoint> points = new ArrayList<>();

    public ClientInteractionMakerEditorMaker(Interaction interaction, NarrativeEnvironment environment) {
        this.minecraft = Minecraft.m_91087_();
        this.interaction = interaction;
        this.environment = environment;
    }

    /** The points come with the server's editor data, just after the editor opens. */
    @Override
    public void init() {
    }

    /** The points as the server keeps them; unsaved changes are dropped. */
    public void loadData(String dataJson) {
        points = InteractionPoint.listFromJson(dataJson);
    }

    @Override
    public void stop() {
    }

    @Override
    public void tick() {
    }

    @Override
    public void teleportToEditorOrigin() {
    }

    @Override
    public NarrativeEnvironment getEnvironment() {
        return environment;
    }

    /**
     * Each point's icon where its place is on screen, within the icon's distance and, unless it shows through walls,
     * in sight of the camera; beyond reach it shrinks unless it keeps its size.
     */
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return;
        for (InteractionPoint point : points) {
            InteractionIcon icon = point.getIcon();
            Vec3 position = point.getPosition();
            double distance = player.m_20182_().m_82554_(position);
            double[] screen = GizmoMath.worldToScreen(position.f_82479_, position.f_82480_, position.f_82481_);
            if (distance > icon.getMaxDistance() || screen == null || !icon.isThroughWalls() && behindBlock(position)) continue;
            int size = (int) (16 * icon.getScale() * (icon.isConstantSize() ? 1 : Math.min(1, REACH / distance)));
            guiGraphics.blit(ClientInteractionIcons.resolve(icon), (int) screen[0] - size / 2, (int) screen[1] - size / 2,
                    0, 0, size, size, size, size);
        }
    }

    private boolean behindBlock(Vec3 position) {
        ClipContext sight = new ClipContext(minecraft.f_91063_.m_109153_().m_90583_(), position, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, minecraft.f_91074_);
        return minecraft.f_91073_.m_45547_(sight).m_6662_() == HitResult.Type.BLOCK;
    }

    /**
     * The use key: in the editor it opens the editor's screen; in play it plays the nearest point in reach.
     * False when there is nothing to use, so the key does what it does in the world.
     */
    public boolean use() {
        if (environment == NarrativeEnvironment.DEVELOPMENT) {
            minecraft.m_91152_(new InteractionEditorScreen(this));
            return true;
        }
        LocalPlayer player = minecraft.f_91074_;
        InteractionPoint nearest = null;
        for (InteractionPoint point : points) {
            double distance = player.m_20182_().m_82554_(point.getPosition());
            if (distance <= REACH && (nearest == null || distance < player.m_20182_().m_82554_(nearest.getPosition()))) {
                nearest = point;
            }
        }
        if (nearest == null) return false;
        // A one-time point goes once: it shows no more, and the next use reaches the points behind it.
        if (nearest.isOneTime()) points.remove(nearest);
        Services.PACKET.sendToServer(new C2SPlayStitchStory(nearest.getStitch(), nearest.getId(), nearest.isOneTime()));
        return true;
    }

    /** A new point where the player stands. */
    public InteractionPoint addPointHere() {
        InteractionPoint point = new InteractionPoint(minecraft.f_91074_.m_20182_());
        points.add(point);
        return point;
    }

    public void save() {
        Services.PACKET.sendToServer(new C2SInteractionSave(interaction.getScene().getChapter().getId(),
                interaction.getScene().getId(), interaction.getId(), InteractionPoint.listToJson(points)));
    }

    /** Leaves the editor; the server stops its half and tells this client to close. */
    public void quit() {
        Services.PACKET.sendToServer(BiStopEditorMaker.INSTANCE);
    }

    public Interaction getInteraction() {
        return interaction;
    }

    public List<InteractionPoint> getPoints() {
        return points;
    }
}
