package fr.evvirel.narrativecraft.client.mainScreen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The editable main menu layout: background, music, logo, and the Continue /
 * New game / Select scene / Options / Quit button styles. Persisted as
 * pretty JSON at {@code config/narrativecraft/mainscreen/config.json}.
 */
public class MainScreenConfig {

    /** How the menu background is drawn. */
    public enum BackgroundMode {
        /** The in-game camera backdrop. */
        CAMERA,
        /** A custom image. */
        IMAGE
    }

    /** How a background image is scaled to the screen. */
    public enum Fit {
        /** Fill the screen, cropping the overflow (no empty bands). */
        COVER,
        /** Fit fully inside, preserving the whole image (letterboxed). */
        CONTAIN,
        /** Stretch to the exact screen size. */
        STRETCH
    }

    /** Known button identifiers. */
    public static final String[] BUTTON_IDS = {
            "continue", "new_game", "select_scene", "options", "quit"
    };

    public BackgroundMode backgroundMode = BackgroundMode.CAMERA;
    /** Background image asset name (within the images folder). */
    public String backgroundImage = "";
    public Fit backgroundFit = Fit.COVER;

    /** Main menu music asset name (within the music folder). */
    public String music = "";
    public boolean musicLoop = true;
    public float musicVolume = 1.0F;

    /** Sound asset names for button hover / click. */
    public String hoverSound = "";
    public String clickSound = "";

    public boolean logoVisible = true;
    public String logoImage = "";
    /**
     * Each logo position and size field defaults to -1. sanitize leaves numeric fields unchanged.
     */
    public int logoX = -1;
    public int logoY = -1;
    public int logoWidth = -1;
    public int logoHeight = -1;
    /** Logo animation type name ({@link MainScreenAnimations.Type}), default NONE. */
    public String logoAnimation = "NONE";
    public float logoAnimSpeed = 1.0F;
    public float logoAnimAmplitude = 1.0F;

    /** Camera animation type name ({@link MainScreenAnimations.Type}), default NONE. */
    public String cameraAnimation = "NONE";
    public float cameraAnimSpeed = 1.0F;
    public float cameraAnimAmplitude = 1.0F;

    public List<ButtonStyle> buttons = new ArrayList<>();
    public List<ImageLayer> images = new ArrayList<>();

    // --- button styling --------------------------------------------

    public static class ButtonStyle {
        /** One of {@link #BUTTON_IDS}. */
        public String id = "";
        /** Position/size, {@code -1} by default. */
        public int x = -1;
        public int y = -1;
        public int width = -1;
        public int height = -1;

        /** Optional custom texture for the normal state (asset name). Empty = vanilla button. */
        public String texture = "";
        /** Optional custom texture used on hover (asset name). */
        public String hoverTexture = "";

        /** Text color (ARGB). */
        public int textColor = 0xFFFFFFFF;
        /** Whether the label text is drawn over a custom texture (the texture may already include the word). */
        public boolean showLabel = true;
        public float labelScale = 1.0F;

        /** Animation type name ({@link MainScreenAnimations.Type}), default NONE. */
        public String animation = "NONE";
        public float animSpeed = 1.0F;
        public float animAmplitude = 1.0F;
    }

    public static class ImageLayer {
        public String image = "";
        public int x = 0;
        public int y = 0;
        public int width = 64;
        public int height = 64;
        public float opacity = 1.0F;
        /** Layer order. */
        public int z = 0;
        /** Animation type name ({@link MainScreenAnimations.Type}), default NONE. */
        public String animation = "NONE";
        public float animSpeed = 1.0F;
        public float animAmplitude = 1.0F;
    }

    // --- lookup ----------------------------------------------------

    public ButtonStyle getButton(String id) {
        for (ButtonStyle style : buttons) {
            // id must be non-null. A style with a null id never matches. With duplicate ids the
            // first entry wins.
            if (id.equals(style.id)) return style;
        }
        return null;
    }

    /**
     * Appends a default style on a miss. The change stays in memory until save().
     */
    public ButtonStyle getOrCreateButton(String id) {
        ButtonStyle style = getButton(id);
        if (style == null) {
            style = new ButtonStyle();
            style.id = id;
            buttons.add(style);
        }
        return style;
    }

    // --- layout ----------------------------------------------------

    private static final int MARGIN_LEFT = 50;
    private static final int DEF_BTN_W = 110;
    private static final int DEF_BTN_H = 20;
    private static final int BTN_GAP = 4;

    /** The button's box on a screen of that height: its style's where set, else its default place. */
    public int[] buttonRect(String id, int screenHeight) {
        MainScreenConfig.ButtonStyle style = getButton(id);
        int[] def = defaultButtonRect(id, screenHeight);
        // A negative x or y, or a width or height of 0 or less, counts as unset and falls back to
        // the default rectangle. Dragging a button past the left or top edge therefore makes it
        // render at its default position.
        int x = style != null && style.x >= 0 ? style.x : def[0];
        int y = style != null && style.y >= 0 ? style.y : def[1];
        int w = style != null && style.width > 0 ? style.width : def[2];
        int h = style != null && style.height > 0 ? style.height : def[3];
        return new int[]{x, y, w, h};
    }

    private static int[] defaultButtonRect(String id, int screenHeight) {
        // With five ids this is 5*20 + 4*4 = 116 px. On a height of 240 the block starts at 62,
        // and index 2 sits at 62 + 2*24 = 110.
        int totalButtonHeight = BUTTON_IDS.length * DEF_BTN_H + (BUTTON_IDS.length - 1) * BTN_GAP;
        int blockStartY = (screenHeight - totalButtonHeight) / 2;
        // An id not found in BUTTON_IDS takes the first slot.
        int index = 0;
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (BUTTON_IDS[i].equals(id)) {
                index = i;
                break;
            }
        }
        int y = blockStartY + index * (DEF_BTN_H + BTN_GAP);
        return new int[]{MARGIN_LEFT, y, DEF_BTN_W, DEF_BTN_H};
    }

    /** The logo's box on a screen of that size: the one set, else its default. */
    public int[] logoRect(int screenWidth, int screenHeight) {
        // Defaults to a third of the width, capped at 500, with a 4:1 aspect. A width of 900 gives
        // 300x75. The y position is never above 8 px.
        int defaultWidth = Math.min(screenWidth / 3, 500);
        int defaultHeight = defaultWidth / 4;
        // The same sentinel rule as buttonRect applies: negative position or non-positive size
        // means use the default.
        int x = logoX >= 0 ? logoX : MARGIN_LEFT;
        int y = logoY >= 0 ? logoY : Math.max(8, screenHeight / 2 - 120);
        int w = logoWidth > 0 ? logoWidth : defaultWidth;
        int h = logoHeight > 0 ? logoHeight : defaultHeight;
        return new int[]{x, y, w, h};
    }

    // --- persistence -----------------------------------------------

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A single shared instance. Mutating the object returned by get() changes the active config
     * directly.
     */
    private static MainScreenConfig cached;

    public static File configFile() {
        return new File(MainScreenAssets.rootFolder(), "config.json");
    }

    /** Returns the cached config, loading it from disk on first use. */
    public static MainScreenConfig get() {
        if (cached == null) {
            cached = load();
        }
        return cached;
    }

    /** Loads the config from disk, falling back to defaults. */
    public static MainScreenConfig load() {
        File file = configFile();
        if (file.isFile()) {
            try {
                // Gson returns null for an empty file, which falls through to defaults. Fields
                // missing from the JSON keep their initializer values, while explicit nulls are
                // repaired by sanitize.
                MainScreenConfig config = GSON.fromJson(Files.readString(file.toPath()), MainScreenConfig.class);
                if (config != null) {
                    return sanitize(config);
                }
            } catch (Exception exception) {
                // On a read or parse error, defaults are returned and the file on disk is left
                // untouched.
                NarrativeCraftMod.LOGGER.warn("Could not read main screen config", exception);
            }
        }
        return new MainScreenConfig();
    }

    /** Forces a fresh read from disk. */
    public static MainScreenConfig reload() {
        // Replaces the cached instance. References obtained earlier keep pointing at the old
        // object.
        cached = load();
        return cached;
    }

    /** Writes this config to disk and makes it the active instance. */
    public void save() {
        // Becomes the active instance before writing, so it stays active even if the write fails.
        cached = this;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(configFile(), StandardCharsets.UTF_8))) {
            GSON.toJson(this, writer);
        } catch (Exception exception) {
            NarrativeCraftMod.LOGGER.warn("Could not save main screen config", exception);
        }
    }

    /**
     * Only null fields are replaced with defaults. Numbers and animation names are not validated;
     * parse() maps unknown names to NONE when they are used.
     */
    private static MainScreenConfig sanitize(MainScreenConfig config) {
        if (config.backgroundMode == null) config.backgroundMode = BackgroundMode.CAMERA;
        if (config.backgroundFit == null) config.backgroundFit = Fit.COVER;
        if (config.backgroundImage == null) config.backgroundImage = "";
        if (config.music == null) config.music = "";
        if (config.hoverSound == null) config.hoverSound = "";
        if (config.clickSound == null) config.clickSound = "";
        if (config.logoImage == null) config.logoImage = "";
        if (config.logoAnimation == null) config.logoAnimation = "NONE";
        if (config.cameraAnimation == null) config.cameraAnimation = "NONE";
        if (config.buttons == null) config.buttons = new ArrayList<>();
        if (config.images == null) config.images = new ArrayList<>();
        for (ButtonStyle b : config.buttons) {
            if (b.animation == null) b.animation = "NONE";
        }
        for (ImageLayer i : config.images) {
            if (i.animation == null) i.animation = "NONE";
        }
        return config;
    }
}
