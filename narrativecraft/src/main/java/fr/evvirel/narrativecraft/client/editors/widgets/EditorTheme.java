package fr.evvirel.narrativecraft.client.editors.widgets;

/**
 * Centralized palette + primitives for the NarrativeCraft editors.
 * Kept as plain ARGB ints so the GUI passes can fill/draw with them directly,
 * no resources/textures involved.
 */
public final class EditorTheme {

    private EditorTheme() {}

    // --- surfaces ---
    public static final int PANEL_BG          = 0xF01A1C21;
    public static final int PANEL_BG_LIGHT    = 0xF0222530;
    public static final int PANEL_BORDER      = 0xFF000000;
    public static final int SEPARATOR         = 0xFF33373F;

    // --- primary action ---
    public static final int ACCENT            = 0xFF3C93C9;
    /**
     * This is ACCENT with its alpha lowered to 0x55.
     */
    public static final int ACCENT_DIM        = 0x553C93C9;

    // --- buttons / fields ---
    public static final int BUTTON_BG         = 0xFF2A2E37;
    public static final int BUTTON_HOVER      = 0xFF3A404C;
    public static final int BUTTON_DISABLED   = 0xFF202329;

    // --- text ---
    public static final int TEXT              = 0xFFE6E8EC;
    public static final int TEXT_DIM          = 0xFF9AA0A8;
    public static final int TEXT_ON_ACCENT    = 0xFFFFFFFF;

    // --- axis accents ---
    public static final int AXIS_X            = 0xFFE0554E;
    public static final int AXIS_Y            = 0xFF8CCB4E;
    public static final int AXIS_Z            = 0xFF4E8FE0;

    /** Color for a slider/row axis label, picked from its first letter (X/Y/Z). */
    public static int axisColor(String label) {
        // Only the first character counts, so a label like "Yaw" also gets AXIS_Y. Null, empty or
        // any other first letter falls back to ACCENT.
        if (label == null || label.isEmpty()) return ACCENT;
        return switch (label.charAt(0)) {
            case 'X', 'x' -> AXIS_X;
            case 'Y', 'y' -> AXIS_Y;
            case 'Z', 'z' -> AXIS_Z;
            default -> ACCENT;
        };
    }

    public static int withAlpha(int color, int alpha) {
        // Keeps the RGB bits and replaces the alpha with the low 8 bits of alpha. For example,
        // withAlpha(AXIS_X, 0x66) gives 0x66E0554E.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
