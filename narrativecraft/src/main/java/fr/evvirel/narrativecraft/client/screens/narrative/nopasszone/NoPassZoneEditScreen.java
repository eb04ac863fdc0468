/*
 * Edits one NoPassZone's name, type, message and stitch name through widgets built in m_7856_, and
 * writes them back into the zone only through applyFields. applyFields runs before every action
 * that rebuilds or leaves the screen: cycling the type, entering corner placement, and sending.
 * The close path through m_7379_ skips it. The type lives in a field rather than a widget, so it
 * survives rebuild, which clears every widget and reruns m_7856_. Corners are shown read-only and
 * change only through the editor's corner placement mode, which is handed this screen.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.nopasszone;

import fr.evvirel.narrativecraft.client.editors.nopasszone.ClientNoPassZoneMakerEditorMaker;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZone;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneType;
import fr.evvirel.narrativecraft.utils.Translation;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class NoPassZoneEditScreen extends Screen {

    private static final int FIELD_WIDTH = 200;
    private static final int FIELD_HEIGHT = 20;
    private static final int GAP = 6;

    private final ClientNoPassZoneMakerEditorMaker editor;
    private final NoPassZone zone;
    private final Screen lastScreen;

    private EditBox nameBox;
    private EditBox messageBox;
    private EditBox stitchNameBox;
    /**
     * Working copy of the zone's type, seeded from the zone in the constructor and written back
     * only by applyFields.
     */
    private NoPassZoneType type;

    public NoPassZoneEditScreen(ClientNoPassZoneMakerEditorMaker editor, NoPassZone zone, Screen lastScreen) {
        super(Translation.message("screen.nopasszone.zones"));
        this.editor = editor;
        this.zone = zone;
        this.lastScreen = lastScreen;
        this.type = zone.getType();
    }

    @Override
    protected void m_7856_() {
        // Every widget shares this left edge (half of f_96543_ minus 100), while y walks downward
        // from a sixth of f_96544_.
        int x = this.f_96543_ / 2 - FIELD_WIDTH / 2;
        int y = this.f_96544_ / 6;

        // Nom
        StringWidget nameLabel = new StringWidget(Translation.message("name"), this.f_96547_);
        nameLabel.m_264152_(x, y);
        m_142416_(nameLabel);
        // A label advances y by FIELD_HEIGHT - 8 = 12 so its box sits just below it, and each box
        // then advances by 20 + 6 = 26.
        y += FIELD_HEIGHT - 8;
        nameBox = new EditBox(this.f_96547_, x, y, FIELD_WIDTH, FIELD_HEIGHT, Component.m_237119_());
        nameBox.m_94144_(zone.getName());
        m_142416_(nameBox);
        y += FIELD_HEIGHT + GAP;

        // Type (bouton cyclique)
        Button typeButton = Button
                .m_253074_(
                        typeLabel(),
                        b -> {
                            // Fields must be applied before rebuild, because rebuild recreates
                            // every edit box from the zone's stored values, and unsaved typing
                            // would otherwise be lost.
                            applyFields();
                            type = type.next();
                            rebuild();
                        })
                .m_252987_(x, y, FIELD_WIDTH, FIELD_HEIGHT)
                .m_253136_();
        m_142416_(typeButton);
        y += FIELD_HEIGHT + GAP;

        // Message
        StringWidget messageLabel =
                new StringWidget(Translation.message("screen.nopasszone.message"), this.f_96547_);
        messageLabel.m_264152_(x, y);
        m_142416_(messageLabel);
        y += FIELD_HEIGHT - 8;
        messageBox = new EditBox(this.f_96547_, x, y, FIELD_WIDTH, FIELD_HEIGHT, Component.m_237119_());
        // Caps the message at 256 characters.
        messageBox.m_94199_(256);
        messageBox.m_94144_(zone.getMessage());
        messageBox.m_257771_(Translation.message("screen.nopasszone.message_hint"));
        m_142416_(messageBox);
        y += FIELD_HEIGHT + GAP;

        // Nom du stitch
        StringWidget stitchNameLabel =
                new StringWidget(Translation.message("screen.nopasszone.stitch_name"), this.f_96547_);
        stitchNameLabel.m_264152_(x, y);
        m_142416_(stitchNameLabel);
        y += FIELD_HEIGHT - 8;
        stitchNameBox = new EditBox(this.f_96547_, x, y, FIELD_WIDTH, FIELD_HEIGHT, Component.m_237119_());
        stitchNameBox.m_94144_(zone.getStitchName());
        stitchNameBox.m_257771_(Translation.message("screen.nopasszone.stitch_hint"));
        m_142416_(stitchNameBox);
        y += FIELD_HEIGHT + GAP;

        // Corners (lecture seule)
        StringWidget corner1Label = new StringWidget(
                Component.m_237113_("C1: " + formatVec(zone.getCorner1())), this.f_96547_);
        corner1Label.m_264152_(x, y);
        m_142416_(corner1Label);
        y += FIELD_HEIGHT - 8;

        StringWidget corner2Label = new StringWidget(
                Component.m_237113_("C2: " + formatVec(zone.getCorner2())), this.f_96547_);
        corner2Label.m_264152_(x, y);
        m_142416_(corner2Label);
        // A shorter step of 18 separates the second corner line from the placement button.
        y += FIELD_HEIGHT - 2;

        // Bouton définir les corners
        m_142416_(Button
                .m_253074_(
                        Translation.message("screen.nopasszone.place_corners"),
                        b -> {
                            // Typed values are stored on the zone before the editor takes over,
                            // and the editor receives this screen so it has a screen to come back
                            // to.
                            applyFields();
                            editor.enterCornerPlacementMode(zone, this);
                        })
                .m_252987_(x, y, FIELD_WIDTH, FIELD_HEIGHT)
                .m_253136_());
        y += FIELD_HEIGHT + GAP;

        // Boutons Save / Close
        m_142416_(Button
                .m_253074_(Translation.message("send"), b -> saveAndClose())
                .m_252987_(x, y, FIELD_WIDTH / 2 - 2, FIELD_HEIGHT)
                .m_253136_());
        m_142416_(Button
                .m_253074_(Translation.message("close"), b -> m_7379_())
                .m_252987_(x + FIELD_WIDTH / 2 + 2, y, FIELD_WIDTH / 2 - 2, FIELD_HEIGHT)
                .m_253136_());
    }

    private Component typeLabel() {
        // Both translations are flattened to plain strings, giving "<type label>: <translated type
        // name>".
        return Component.m_237113_(Translation.message("screen.nopasszone.type").getString() + ": "
                + Translation.message(type.translationKey()).getString());
    }

    private void rebuild() {
        // After the widgets are cleared, m_7856_ refills every box from the zone, so callers apply
        // fields first.
        this.m_169413_();
        m_7856_();
    }

    private void applyFields() {
        // A name that is blank after trimming is ignored so the zone keeps its old name, whereas
        // message and stitch name accept empty strings.
        String name = nameBox.m_94155_().trim();
        if (!name.isEmpty()) {
            zone.setName(name);
        }
        if (messageBox != null) zone.setMessage(messageBox.m_94155_().trim());
        if (stitchNameBox != null) zone.setStitchName(stitchNameBox.m_94155_().trim());
        zone.setType(type);
    }

    private void saveAndClose() {
        applyFields();
        this.f_96541_.m_91152_(lastScreen);
    }

    private static String formatVec(Vec3 vec) {
        // A null or zero vector counts as an unset corner and shows a dash. Otherwise each axis
        // gets one decimal, e.g. (12.34, 64, -3.06) becomes "12.3, 64.0, -3.1".
        if (vec == null || vec.equals(Vec3.f_82478_)) return "\u2014";
        return String.format("%.1f, %.1f, %.1f", vec.f_82479_, vec.f_82480_, vec.f_82481_);
    }

    @Override
    public void m_7379_() {
        // Unlike saveAndClose this never calls applyFields, so text typed since the last type
        // cycle or corner placement is dropped. Values applied earlier stay on the zone.
        this.f_96541_.m_91152_(lastScreen);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
