/*
 * Provides an in-game editor for a main-screen layout held in a MainScreenConfig. The right-hand
 * panel is a column of buttons built by m_7856_, and each press changes config or the selection
 * state and then calls rebuild so that every label shows the new value; picker screens opened from
 * it write back through callbacks. The canvas draws the background, image layers, logo and the
 * BUTTON_IDS buttons from config. Mouse and key handlers select one element through hitTest, then
 * move or resize it through selectedRect and setSelectedRect. Saving writes config and sends the
 * main-screen camera angle, with its animation applied, to the server.
 */
package fr.evvirel.narrativecraft.client.screens.mainScreen;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.mainScreen.MainScreenAnimations;
import fr.evvirel.narrativecraft.client.mainScreen.MainScreenAssets;
import fr.evvirel.narrativecraft.client.mainScreen.MainScreenConfig;
import fr.evvirel.narrativecraft.client.mainScreen.MainScreenPresets;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneCharacterPickerScreen;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngleSerializer;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAnimation;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAnimationType;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraView;
import fr.evvirel.narrativecraft.network.mainScreen.C2SMainScreenCaptureCharacter;
import fr.evvirel.narrativecraft.network.mainScreen.C2SMainScreenSave;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Edits go into config in memory and only the save button calls config.save(); camera placement
 * and character capture are sent to the server at once, whether or not the layout is saved later.
 */
public class MainScreenLayoutEditorScreen extends Screen {

    /**
     * Panel buttons are inset 6 on each side, so they are 138 wide. A click or scroll with mouseX
     * at or right of f_96543_ minus this value belongs to the panel while it is open.
     */
    private static final int PANEL_WIDTH = 150;
    /**
     * Side of the square handle at an element's bottom-right corner. A press inside it resizes the
     * element instead of moving it, and drawSelection paints it.
     */
    private static final int HANDLE = 6;

    private final Screen parent;
    /**
     * Working copy that every control writes into. It is loaded once in the constructor, so a
     * rebuild keeps unsaved edits.
     */
    private MainScreenConfig config;

    /**
     * Only one element is selected at a time; selButtonId or selImage tell which one for BUTTON or
     * IMAGE, while LOGO needs neither.
     */
    private enum SelKind {NONE, BUTTON, IMAGE, LOGO}

    private SelKind selKind = SelKind.NONE;
    private String selButtonId = "";
    /**
     * Held by reference into config.images: rendering compares layers with == and delete removes
     * this same object.
     */
    private MainScreenConfig.ImageLayer selImage;
    /**
     * Set on press in m_6375_ and cleared on release in m_6348_; at most one of dragging and
     * resizing is true.
     */
    private boolean dragging;
    private boolean resizing;
    /**
     * Snapshot taken at press time. Dragging applies the total offset from this start to the
     * original rectangle instead of adding per-event deltas, so no error builds up; pressing at x
     * 100 on a rectangle at x 40 and moving to 112 puts it at 52.
     */
    private double dragStartX, dragStartY;
    private int origX, origY, origW, origH;

    private boolean panelOpen = true;
    /**
     * Pixels by which panel content is shifted up, kept between 0 and maxScroll.
     */
    private int panelScroll = 0;
    /**
     * Recomputed by each m_7856_ run from the height of the built content.
     */
    private int maxScroll = 0;

    /**
     * Guards the one-time copy of the stored camera animation into config; see its use in m_7856_.
     */
    private boolean cameraAnimInit = false;

    public MainScreenLayoutEditorScreen(Screen parent) {
        super(Component.m_237113_("Main Screen Editor"));
        this.parent = parent;
        this.config = MainScreenConfig.load();
    }

    private int panelWidth() {
        return panelOpen ? PANEL_WIDTH : 0;
    }

    @Override
    protected void m_7856_() {
        // m_7856_ runs again on every rebuild, so without this flag each rebuild would overwrite
        // the camera animation chosen in the editor with the one still stored on the view.
        if (!cameraAnimInit) {
            initCameraAnimFromView();
            cameraAnimInit = true;
        }

        // With the panel hidden only the show button is added, and the early return skips
        // everything else, so the whole canvas is open to hit testing.
        if (!panelOpen) {
            m_142416_(Button.m_253074_(Translation.message("screen.mainscreen_editor.show_panel"), b -> {
                panelOpen = true;
                panelScroll = 0;
                rebuild();
            }).m_252987_(f_96543_ - 64, 4, 60, 14).m_253136_());
            return;
        }

        int x = f_96543_ - PANEL_WIDTH + 6;
        int w = PANEL_WIDTH - 12;
        int top = 24;
        // A one-element array lets panelButton advance a shared cursor. Starting at top minus
        // panelScroll shifts every panel button up together when scrolled.
        int[] y = {top - panelScroll};

        panelButton(x, y, w, Translation.message("screen.mainscreen_editor.presets"), b ->
                f_96541_.m_91152_(new MainScreenPresetScreen(this, this::applyPreset)));
        // Extra gaps like this one separate groups of controls; they count toward contentHeight
        // below.
        y[0] += 4;

        panelButton(x, y, w, bgModeLabel(), b -> {
            // Toggles between only the two modes CAMERA and IMAGE.
            config.backgroundMode = config.backgroundMode == MainScreenConfig.BackgroundMode.CAMERA
                    ? MainScreenConfig.BackgroundMode.IMAGE : MainScreenConfig.BackgroundMode.CAMERA;
            rebuild();
        });
        panelButton(x, y, w, Translation.message("screen.mainscreen_editor.bg_image"), b ->
                f_96541_.m_91152_(new MainScreenAssetPickerScreen(this, Translation.message("screen.mainscreen_editor.bg_image"),
                        MainScreenAssetPickerScreen.Kind.IMAGE, true, name -> {
                    config.backgroundImage = name;
                    // A non-blank pick also switches the background to IMAGE mode; a null or blank
                    // name is still stored but leaves the mode as it was.
                    if (name != null && !name.isBlank()) {
                        config.backgroundMode = MainScreenConfig.BackgroundMode.IMAGE;
                    }
                })));
        panelButton(x, y, w, fitLabel(), b -> {
            MainScreenConfig.Fit[] all = MainScreenConfig.Fit.values();
            // Steps through Fit in declared order, wrapping from the last value back to the first.
            config.backgroundFit = all[(config.backgroundFit.ordinal() + 1) % all.length];
            rebuild();
        });
        // The camera animation control appears only in CAMERA mode, so the panel is one button
        // shorter in IMAGE mode.
        if (config.backgroundMode == MainScreenConfig.BackgroundMode.CAMERA) {
            panelButton(x, y, w, cameraAnimLabel(), b -> {
                cycleCameraAnimation();
                rebuild();
            });
        }
        panelButton(x, y, w, Translation.message("screen.mainscreen_editor.set_camera"), b -> placeCamera());
        // The server places the picked character where the player stands.
        panelButton(x, y, w, Translation.message("screen.mainscreen_editor.capture_character"), b ->
                f_96541_.m_91152_(new CutsceneCharacterPickerScreen(this,
                        new ArrayList<>(NarrativeCraftMod.getInstance().getCharacterManager().getList()), character -> {
                    // Only the character's id is sent; the screen then switches back to this
                    // editor, which keeps its state.
                    Services.PACKET.sendToServer(new C2SMainScreenCaptureCharacter(character.getId()));
                    f_96541_.m_91152_(this);
                })));
        y[0] += 6;

        panelButton(x, y, w, Translation.message("screen.mainscreen_editor.music"), b ->
                f_96541_.m_91152_(new MainScreenAssetPickerScreen(this, Translation.message("screen.mainscreen_editor.music"),
                        MainScreenAssetPickerScreen.Kind.MUSIC, true, name -> config.music = name)));
        panelButton(x, y, w, loopLabel(), b -> {
            config.musicLoop = !config.musicLoop;
            rebuild();
        });
        panelButton(x, y, w, volumeLabel(), b -> {
            // Adds 0.1 and rounds to one decimal so float error cannot build up. 0.9 becomes 1.0,
            // and 1.0 becomes 1.1, which wraps to 0.0, so the cycle covers 0.0 to 1.0.
            config.musicVolume = Math.round((config.musicVolume + 0.1f) * 10.0f) / 10.0f;
            if (config.musicVolume > 1.0f) {
                config.musicVolume = 0.0f;
            }
            rebuild();
        });
        panelButton(x, y, w, Translation.message("screen.mainscreen_editor.hover_sound"), b ->
                f_96541_.m_91152_(new MainScreenAssetPickerScreen(this, Translation.message("screen.mainscreen_editor.hover_sound"),
                        MainScreenAssetPickerScreen.Kind.MUSIC, true, name -> config.hoverSound = name)));
        panelButton(x, y, w, Translation.message("screen.mainscreen_editor.click_sound"), b ->
                f_96541_.m_91152_(new MainScreenAssetPickerScreen(this, Translation.message("screen.mainscreen_editor.click_sound"),
                        MainScreenAssetPickerScreen.Kind.MUSIC, true, name -> config.clickSound = name)));
        y[0] += 6;

        panelButton(x, y, w, Translation.message("screen.mainscreen_editor.add_image"), b -> {
            MainScreenConfig.ImageLayer layer = new MainScreenConfig.ImageLayer();
            // The new layer is placed 32 pixels up and left of the centre and selected at once, so
            // the rebuild shows its selection controls.
            layer.x = f_96543_ / 2 - 32;
            layer.y = f_96544_ / 2 - 32;
            config.images.add(layer);
            selKind = SelKind.IMAGE;
            selImage = layer;
            rebuild();
        });

        // Controls for the current selection go between the layer button and the save group, and
        // they move the save and close buttons down.
        buildSelectionControls(x, y, w);

        y[0] += 6;

        panelButton(x, y, w, Translation.message("screen.mainscreen_editor.save"), b -> {
            // Layout config is written first, then the camera view gets the chosen animation and
            // is sent, before returning to parent.
            config.save();
            applyCameraAnimationAndSave();
            f_96541_.m_91152_(parent);
        });
        panelButton(x, y, w, Translation.message("close"), b -> m_7379_());

        // Adding panelScroll back cancels the scroll offset, giving the true content height. For
        // example, a cursor ending at 400 with no scroll gives 376; with f_96544_ at 240 the
        // visible area is 240 - 24 - 4 = 212, so maxScroll is 164.
        int contentHeight = (y[0] + panelScroll) - top;
        maxScroll = Math.max(0, contentHeight - (f_96544_ - top - 4));
        // When content shrinks, for example after the selection is cleared, the old scroll can
        // exceed the new limit. The panel is clamped and built again, and the return stops this
        // run from adding a second hide button.
        if (panelScroll > maxScroll) {
            panelScroll = maxScroll;
            rebuild();
            return;
        }

        // The hide button sits at a fixed y of 4 and does not scroll with the other panel buttons.
        m_142416_(Button.m_253074_(Translation.message("screen.mainscreen_editor.hide_panel"), b -> {
            panelOpen = false;
            rebuild();
        }).m_252987_(x, 4, w, 14).m_253136_());
    }

    private void buildSelectionControls(int x, int[] y, int w) {
        if (selKind == SelKind.BUTTON) {
            panelButton(x, y, w, Translation.message("screen.mainscreen_editor.set_texture"), b -> pickButtonTexture(false));
            panelButton(x, y, w, Translation.message("screen.mainscreen_editor.set_hover"), b -> pickButtonTexture(true));
            // Fetched once per build and captured by the toggles below; each toggle calls rebuild,
            // which fetches the style again.
            MainScreenConfig.ButtonStyle style = config.getOrCreateButton(selButtonId);
            panelButton(x, y, w, labelToggle(style), b -> {
                style.showLabel = !style.showLabel;
                rebuild();
            });
            panelButton(x, y, w, elementAnimLabel(style.animation), b -> {
                style.animation = cycleElementAnim(style.animation);
                rebuild();
            });
            panelButton(x, y, w, animAmpLabel(style.animAmplitude), b -> {
                style.animAmplitude = cycleAmp(style.animAmplitude);
                rebuild();
            });
            panelButton(x, y, w, Translation.message("screen.mainscreen_editor.reset"), b -> {
                // Removes every style entry whose id matches, so the button falls back to whatever
                // config.buttonRect and getButton give without one; the button stays selected.
                config.buttons.removeIf(s -> s.id.equals(selButtonId));
                rebuild();
            });
        } else if (selKind == SelKind.IMAGE && selImage != null) {
            panelButton(x, y, w, Translation.message("screen.mainscreen_editor.set_image"), b -> f_96541_.m_91152_(new MainScreenAssetPickerScreen(this, Translation.message("screen.mainscreen_editor.set_image"),
                    MainScreenAssetPickerScreen.Kind.IMAGE, false, name -> {
                // Blank or null names are ignored, so a layer's image can be replaced but not
                // cleared here.
                if (name != null && !name.isBlank()) {
                    selImage.image = name;
                }
            })));
            panelButton(x, y, w, opacityLabel(), b -> {
                // Steps down by 0.1 with one-decimal rounding; 0.1 becomes 0.0, which wraps to
                // 1.0, so opacity cycles from 1.0 down to 0.1.
                selImage.opacity = Math.round((selImage.opacity - 0.1f) * 10.0f) / 10.0f;
                if (selImage.opacity < 0.1f) {
                    selImage.opacity = 1.0f;
                }
                rebuild();
            });
            panelButton(x, y, w, elementAnimLabel(selImage.animation), b -> {
                selImage.animation = cycleElementAnim(selImage.animation);
                rebuild();
            });
            panelButton(x, y, w, animAmpLabel(selImage.animAmplitude), b -> {
                selImage.animAmplitude = cycleAmp(selImage.animAmplitude);
                rebuild();
            });
            panelButton(x, y, w, Translation.message("screen.mainscreen_editor.delete"), b -> {
                // Selection is cleared along with the removal so no control or drag keeps pointing
                // at the removed layer.
                config.images.remove(selImage);
                selKind = SelKind.NONE;
                selImage = null;
                rebuild();
            });
        } else if (selKind == SelKind.LOGO) {
            panelButton(x, y, w, Translation.message("screen.mainscreen_editor.logo_image"), b -> f_96541_.m_91152_(new MainScreenAssetPickerScreen(this, Translation.message("screen.mainscreen_editor.logo_image"),
                    MainScreenAssetPickerScreen.Kind.IMAGE, true, name -> config.logoImage = name)));
            panelButton(x, y, w, logoVisibleLabel(), b -> {
                config.logoVisible = !config.logoVisible;
                rebuild();
            });
            panelButton(x, y, w, elementAnimLabel(config.logoAnimation), b -> {
                config.logoAnimation = cycleElementAnim(config.logoAnimation);
                rebuild();
            });
            panelButton(x, y, w, animAmpLabel(config.logoAnimAmplitude), b -> {
                config.logoAnimAmplitude = cycleAmp(config.logoAnimAmplitude);
                rebuild();
            });
        }
    }

    /**
     * The preset receives the current f_96543_ and f_96544_, and the rebuild refreshes every label
     * after it changes config.
     */
    private void applyPreset(MainScreenPresets.Preset preset) {
        preset.apply(config, f_96543_, f_96544_);
        rebuild();
    }

    /**
     * The stored string goes through MainScreenAnimations.parse, and the next Type by ordinal is
     * returned as its name, wrapping after the last, because config stores animations as strings.
     */
    private String cycleElementAnim(String current) {
        MainScreenAnimations.Type[] all = MainScreenAnimations.Type.values();
        MainScreenAnimations.Type type = MainScreenAnimations.parse(current);
        return all[(type.ordinal() + 1) % all.length].name();
    }

    /**
     * Adds 0.5 and rounds to one decimal: 0.5, 1.0, 1.5, 2.0, then back to 0.5. An off-step value
     * such as 0.3 moves to 0.8 first.
     */
    private float cycleAmp(float current) {
        float next = Math.round((current + 0.5f) * 10.0f) / 10.0f;
        return next > 2.0f ? 0.5f : next;
    }

    private Component elementAnimLabel(String anim) {
        return Translation.message("screen.mainscreen_editor.anim", MainScreenAnimations.parse(anim).name());
    }

    private Component animAmpLabel(float amp) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the user's locale is.
        return Translation.message("screen.mainscreen_editor.anim_amp", String.format(Locale.ROOT, "%.1f", amp));
    }

    /**
     * "NONE" comes first as the choice that applyCameraAnimationAndSave turns into removing the
     * view's animation; the CameraAnimationType names follow in declared order.
     */
    private String[] cameraAnimChoices() {
        CameraAnimationType[] types = CameraAnimationType.values();
        String[] animationTypes = new String[types.length + 1];
        animationTypes[0] = "NONE";
        for (int i = 0; i < types.length; i++) {
            animationTypes[i + 1] = types[i].name();
        }
        return animationTypes;
    }

    private void cycleCameraAnimation() {
        String[] choices = cameraAnimChoices();
        // A value not in the list leaves idx at 0, so the next press picks the first real
        // animation type.
        int idx = 0;
        for (int i = 0; i < choices.length; i++) {
            if (choices[i].equals(config.cameraAnimation)) {
                idx = i;
                break;
            }
        }
        config.cameraAnimation = choices[(idx + 1) % choices.length];
    }

    private Component cameraAnimLabel() {
        return Translation.message("screen.mainscreen_editor.camera_anim", config.cameraAnimation);
    }

    /**
     * Reads the first camera's animation into config; with no data, no cameras or no typed
     * animation, config keeps what it loaded.
     */
    private void initCameraAnimFromView() {
        CameraAngle angle = ClientNarrativeCraftMod.getInstance().getMainScreenData();
        if (angle != null && !angle.getCameras().isEmpty()) {
            // The first entry is cast to CameraView, as elsewhere in this class.
            CameraAnimation anim = ((CameraView) angle.getCameras().get(0)).getAnimation();
            if (anim != null && anim.getType() != null) {
                config.cameraAnimation = anim.getType().name();
                config.cameraAnimSpeed = anim.getSpeed();
                config.cameraAnimAmplitude = anim.getAmplitude();
            }
        }
    }

    /**
     * The main screen's first camera takes the game camera's spot and rotation, as a camera angle's view does; a new
     * one is made when there is none. It is sent at once, so that a character captured next keeps it.
     */
    private void placeCamera() {
        CameraAngle angle = ClientNarrativeCraftMod.getInstance().getMainScreenData();
        // Nothing happens when no main-screen data has been received.
        if (angle == null) return;
        Camera camera = f_96541_.f_91063_.m_109153_();
        if (angle.getCameras().isEmpty()) {
            // A new view takes the camera's position and the two angles from m_90589_ and
            // m_90590_, with 0 as the third rotation component; an existing view keeps its own
            // third component.
            angle.getCameras().add(new CameraView(UUID.randomUUID(), "Camera 1", camera.m_90583_(), new Vec3(camera.m_90589_(), camera.m_90590_(), 0)));
        } else {
            CameraView view = angle.getCameras().get(0);
            view.setPosition(camera.m_90583_());
            view.setRotation(new Vec3(camera.m_90589_(), camera.m_90590_(), view.getRotation().f_82481_));
        }
        // Sending here applies the animation currently chosen in the editor to the view as well.
        applyCameraAnimationAndSave();
    }

    /**
     * Works only on the first camera and only when one exists, so nothing is sent otherwise.
     */
    private void applyCameraAnimationAndSave() {
        CameraAngle angle = ClientNarrativeCraftMod.getInstance().getMainScreenData();
        if (angle != null && !angle.getCameras().isEmpty()) {
            CameraView view = (CameraView) angle.getCameras().get(0);
            if ("NONE".equals(config.cameraAnimation)) {
                view.setAnimation(null);
            } else {
                // Speed and amplitude come from config and looping from the type. A name that is
                // not a CameraAnimationType leaves the view's animation untouched, but the angle
                // is still sent.
                try {
                    CameraAnimationType type = CameraAnimationType.valueOf(config.cameraAnimation);
                    view.setAnimation(new CameraAnimation(type, config.cameraAnimSpeed, config.cameraAnimAmplitude, type.isLooping()));
                } catch (IllegalArgumentException e) {
                }
            }
            // The whole angle is serialized to JSON and sent in one packet.
            String dataJson = CameraAngleSerializer.serializeData(angle);
            Services.PACKET.sendToServer(new C2SMainScreenSave(dataJson));
        }
    }

    /**
     * Every panel button is 16 tall, and the cursor moves 18, leaving a 2-pixel gap.
     */
    private void panelButton(int x, int[] y, int w, Component label, Button.OnPress onPress) {
        m_142416_(Button.m_253074_(label, onPress).m_252987_(x, y[0], w, 16).m_253136_());
        y[0] += 18;
    }

    /**
     * One picker serves both textures. selButtonId is read when the callback runs, and the name is
     * stored as picked, blank or not.
     */
    private void pickButtonTexture(boolean hover) {
        f_96541_.m_91152_(new MainScreenAssetPickerScreen(this, Translation.message(hover ? "screen.mainscreen_editor.set_hover" : "screen.mainscreen_editor.set_texture"),
                MainScreenAssetPickerScreen.Kind.IMAGE, true, name -> {
            MainScreenConfig.ButtonStyle style = config.getOrCreateButton(selButtonId);
            if (hover) {
                style.hoverTexture = name;
            } else {
                style.texture = name;
            }
        }));
    }

    private Component bgModeLabel() {
        return Translation.message("screen.mainscreen_editor.background", config.backgroundMode.name());
    }

    private Component fitLabel() {
        return Translation.message("screen.mainscreen_editor.fit", config.backgroundFit.name());
    }

    private Component loopLabel() {
        return Translation.message("screen.mainscreen_editor.loop", onOff(config.musicLoop));
    }

    private Component volumeLabel() {
        // Shown as a whole percentage, so 0.7 reads as 70.
        return Translation.message("screen.mainscreen_editor.volume", Math.round(config.musicVolume * 100.0f));
    }

    private Component opacityLabel() {
        // Falls back to 100 when no layer is selected.
        return Translation.message("screen.mainscreen_editor.opacity", Math.round((selImage != null ? selImage.opacity : 1.0f) * 100.0f));
    }

    private Component labelToggle(MainScreenConfig.ButtonStyle style) {
        return Translation.message("screen.mainscreen_editor.label", onOff(style.showLabel));
    }

    private Component logoVisibleLabel() {
        return Translation.message("screen.mainscreen_editor.logo_visible", onOff(config.logoVisible));
    }

    private String onOff(boolean value) {
        return Translation.message(value ? "screen.mainscreen_editor.on" : "screen.mainscreen_editor.off").getString();
    }

    /**
     * Rectangles here are {x, y, width, height} arrays, the layout inside, drawSelection and
     * setSelectedRect all rely on.
     */
    private int[] buttonRect(String id) {
        return config.buttonRect(id, f_96544_);
    }

    private int[] logoRect() {
        return config.logoRect(f_96543_, f_96544_);
    }

    private Component buttonLabel(String id) {
        return Translation.message("screen.main." + id);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The whole screen is filled first, so areas not covered by a background image show this
        // colour.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFF101014);

        if (config.backgroundMode == MainScreenConfig.BackgroundMode.IMAGE
                && config.backgroundImage != null && !config.backgroundImage.isBlank()) {
            MainScreenAssets.draw(graphics, config.backgroundImage, 0, 0, f_96543_, f_96544_, 1.0f);
        } else {
            // Without an image background, only a hint is drawn at the top centre over the plain
            // fill.
            graphics.m_280653_(f_96547_, Translation.message("screen.mainscreen_editor.camera_hint"), f_96543_ / 2, 6, 0xFF808080);
        }

        List<MainScreenConfig.ImageLayer> layers = new ArrayList<>(config.images);
        // A sorted copy is drawn so that higher z ends up on top, while the order of config.images
        // stays unchanged.
        layers.sort(Comparator.comparingInt(imageLayer -> imageLayer.z));
        for (MainScreenConfig.ImageLayer layer : layers) {
            if (layer.image != null && !layer.image.isBlank()) {
                MainScreenAssets.draw(graphics, layer.image, layer.x, layer.y, layer.width, layer.height, layer.opacity);
            } else {
                // A layer without an image is drawn as a translucent box so it can still be seen
                // and selected.
                graphics.m_280509_(layer.x, layer.y, layer.x + layer.width, layer.y + layer.height, 0x40FFFFFF);
            }
            if (selKind == SelKind.IMAGE && layer == selImage) {
                drawSelection(graphics, layer.x, layer.y, layer.width, layer.height);
            }
        }

        int[] logo = logoRect();
        if (config.logoVisible) {
            if (config.logoImage != null && !config.logoImage.isBlank()) {
                MainScreenAssets.draw(graphics, config.logoImage, logo[0], logo[1], logo[2], logo[3], 1.0f);
            } else {
                graphics.m_280509_(logo[0], logo[1], logo[0] + logo[2], logo[1] + logo[3], 0x30FFFFFF);
                graphics.m_280056_(f_96547_, "LOGO", logo[0] + 4, logo[1] + 4, 0xFFAAAAAA, false);
            }
        }
        // The outline is drawn even when the logo is hidden, though hitTest can only select the
        // logo while it is visible.
        if (selKind == SelKind.LOGO) {
            drawSelection(graphics, logo[0], logo[1], logo[2], logo[3]);
        }

        for (String id : MainScreenConfig.BUTTON_IDS) {
            int[] r = buttonRect(id);
            MainScreenConfig.ButtonStyle style = config.getButton(id);
            // A button with no style entry has no texture, shows its label and uses the default
            // text colour.
            String tex = style != null ? style.texture : "";
            if (tex != null && !tex.isBlank()) {
                MainScreenAssets.draw(graphics, tex, r[0], r[1], r[2], r[3], 1.0f);
            } else {
                graphics.m_280509_(r[0], r[1], r[0] + r[2], r[1] + r[3], 0xC0303040);
                graphics.m_280637_(r[0], r[1], r[2], r[3], 0xFF6A6A80);
            }
            boolean showLabel = style == null || style.showLabel;
            if (showLabel) {
                int color = style != null ? style.textColor : 0xFFFFFFFF;
                // The label is centred horizontally and, assuming 8-pixel text, vertically within
                // the rectangle.
                graphics.m_280653_(f_96547_, buttonLabel(id), r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2, color);
            }
            if (selKind == SelKind.BUTTON && id.equals(selButtonId)) {
                drawSelection(graphics, r[0], r[1], r[2], r[3]);
            }
        }

        if (panelOpen) {
            // The panel backdrop is drawn after the canvas elements so it covers any that reach
            // under it.
            graphics.m_280509_(f_96543_ - PANEL_WIDTH, 0, f_96543_, f_96544_, 0xE0000000);
            graphics.m_280509_(f_96543_ - PANEL_WIDTH, 0, f_96543_ - PANEL_WIDTH + 1, f_96544_, 0xFF000000);
            graphics.m_280509_(f_96543_ - PANEL_WIDTH, 0, f_96543_, 20, 0xF0000000);

            if (maxScroll > 0) {
                int trackH = f_96544_ - 24;
                // Thumb length is the track scaled by the visible share, at least 12. With
                // f_96544_ 240 and maxScroll 164, 216 * 216 / 380 gives 122, and thumbY then moves
                // from 22 to 116 as the scroll goes from 0 to maxScroll.
                int thumbH = Math.max(12, (int) ((float) trackH * (f_96544_ - 24) / (f_96544_ - 24 + maxScroll)));
                int thumbY = 22 + (int) ((trackH - thumbH) * ((float) panelScroll / maxScroll));
                graphics.m_280509_(f_96543_ - 3, thumbY, f_96543_ - 1, thumbY + thumbH, 0xFF808080);
            }
        }

        // Widgets are drawn after the backdrop so the panel buttons sit on top of it.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280614_(f_96547_, Translation.message("screen.mainscreen_editor.hint"), 4, f_96544_ - 12, 0xFF808080, false);
    }

    private void drawSelection(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.m_280637_(x - 1, y - 1, w + 2, h + 2, 0xFFFFCC00);
        graphics.m_280509_(x + w - HANDLE, y + h - HANDLE, x + w, y + h, 0xFFFFCC00);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel unit moves the panel 16 pixels, and a positive delta scrolls up. A rebuild is
        // needed because the button positions are fixed when they are created.
        if (panelOpen && mouseX >= f_96543_ - PANEL_WIDTH && maxScroll > 0) {
            panelScroll = Mth.m_14045_(panelScroll - (int) (delta * 16), 0, maxScroll);
            rebuild();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so panel buttons work before any canvas handling.
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }

        // A click on empty panel space is consumed so it does not clear the selection.
        if (panelOpen && mouseX >= f_96543_ - PANEL_WIDTH) {
            return true;
        }

        if (button == 0) {
            // hitTest also sets the selection, so selectedRect here returns the rectangle of the
            // element just hit.
            if (hitTest(mouseX, mouseY)) {
                int[] r = selectedRect();
                origX = r[0];
                origY = r[1];
                origW = r[2];
                origH = r[3];
                dragStartX = mouseX;
                dragStartY = mouseY;
                // For a rectangle at 40,30 sized 100 by 20, a press resizes only when x is at
                // least 134 and y at least 44.
                resizing = mouseX >= r[0] + r[2] - HANDLE && mouseY >= r[1] + r[3] - HANDLE;
                dragging = !resizing;
                rebuild();
                return true;
            }
            // A left click on empty canvas clears the selection; the rebuild removes its controls.
            selKind = SelKind.NONE;
            selImage = null;
            rebuild();
        }
        return false;
    }

    private boolean hitTest(double mouseX, double mouseY) {
        // Hits are checked from topmost to bottom, the reverse of draw order: buttons from last to
        // first, then the logo, then layers by falling z.
        for (int i = MainScreenConfig.BUTTON_IDS.length - 1; i >= 0; i--) {
            String id = MainScreenConfig.BUTTON_IDS[i];
            int[] r = buttonRect(id);
            if (inside(mouseX, mouseY, r)) {
                selKind = SelKind.BUTTON;
                selButtonId = id;
                selImage = null;
                return true;
            }
        }
        int[] logo = logoRect();
        if (config.logoVisible && inside(mouseX, mouseY, logo)) {
            selKind = SelKind.LOGO;
            selImage = null;
            return true;
        }
        List<MainScreenConfig.ImageLayer> layers = new ArrayList<>(config.images);
        // Negating z sorts the copy from highest z down.
        layers.sort(Comparator.comparingInt(imageLayer -> -imageLayer.z));
        for (MainScreenConfig.ImageLayer layer : layers) {
            if (inside(mouseX, mouseY, new int[]{layer.x, layer.y, layer.width, layer.height})) {
                selKind = SelKind.IMAGE;
                selImage = layer;
                selButtonId = "";
                return true;
            }
        }
        return false;
    }

    private boolean inside(double mx, double my, int[] r) {
        // Edges are inclusive, so a point exactly on the right or bottom edge counts as inside.
        return mx >= r[0] && mx <= r[0] + r[2] && my >= r[1] && my <= r[1] + r[3];
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!dragging && !resizing) {
            return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }
        // The offsets are truncated toward zero by the int cast.
        int dx = (int) (mouseX - dragStartX);
        int dy = (int) (mouseY - dragStartY);
        if (resizing) {
            // Width and height are kept at 8 or more; the position stays fixed while resizing.
            setSelectedRect(origX, origY, Math.max(8, origW + dx), Math.max(8, origH + dy));
        } else {
            setSelectedRect(origX + dx, origY + dy, origW, origH);
        }
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Ends any drag or resize, even one that started on another element, before the default
        // handling runs.
        dragging = false;
        resizing = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Moves 10 pixels when bit 1 of modifiers is set, else 1.
        int step = (modifiers & 1) != 0 ? 10 : 1;
        int[] r = selectedRect();
        // With nothing selected, or for any other keyCode, the key goes to the default handling.
        if (r != null) {
            switch (keyCode) {
                case 263:
                    // These four keyCodes move x down, x up, y up and y down by step, keeping the
                    // size.
                    setSelectedRect(r[0] - step, r[1], r[2], r[3]);
                    return true;
                case 262:
                    setSelectedRect(r[0] + step, r[1], r[2], r[3]);
                    return true;
                case 264:
                    setSelectedRect(r[0], r[1] + step, r[2], r[3]);
                    return true;
                case 265:
                    setSelectedRect(r[0], r[1] - step, r[2], r[3]);
                    return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * BUTTON and LOGO rectangles come from config's layout methods; null means nothing is
     * selected.
     */
    private int[] selectedRect() {
        return switch (selKind) {
            case BUTTON -> buttonRect(selButtonId);
            case LOGO -> logoRect();
            case IMAGE -> selImage == null ? null : new int[]{selImage.x, selImage.y, selImage.width, selImage.height};
            default -> null;
        };
    }

    private void setSelectedRect(int x, int y, int w, int h) {
        switch (selKind) {
            case BUTTON -> {
                // Moving or resizing a button writes an explicit position and size into its style
                // entry.
                MainScreenConfig.ButtonStyle style = config.getOrCreateButton(selButtonId);
                style.x = x;
                style.y = y;
                style.width = w;
                style.height = h;
            }
            case LOGO -> {
                config.logoX = x;
                config.logoY = y;
                config.logoWidth = w;
                config.logoHeight = h;
            }
            case IMAGE -> {
                if (selImage != null) {
                    selImage.x = x;
                    selImage.y = y;
                    selImage.width = w;
                    selImage.height = h;
                }
            }
            default -> {
            }
        }
    }

    /**
     * The panel is rebuilt by running m_169413_ and then m_7856_ again, so every label and button
     * position reflects current state.
     */
    private void rebuild() {
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Returns to parent without calling config.save(); the next editor loads config again, so
        // unsaved layout edits do not carry over.
        f_96541_.m_91152_(parent);
    }
}
