/*
 * Supplies the built-in main-screen layouts. Each Preset in ALL is built once in the static block
 * and, given a screen width and height, positions the buttons listed in
 * MainScreenConfig.BUTTON_IDS and sets the logo box and animation name. Applying a preset writes
 * into the config it receives, through getOrCreateButton and the logo fields, and does not build a
 * new config. All coordinates are computed from the width and height passed at apply time.
 */
package fr.evvirel.narrativecraft.client.mainScreen;

import java.util.ArrayList;
import java.util.List;

public final class MainScreenPresets {

    private MainScreenPresets() {}

    /**
     * Placement order follows this array: column and row walk all of it, while Two Columns indexes
     * entries 0 to 4 directly.
     */
    private static final String[] IDS = MainScreenConfig.BUTTON_IDS;

    /**
     * Creates the button style if absent and overwrites only its position and size; other style
     * fields keep their values.
     */
    private static void set(MainScreenConfig c, String id, int x, int y, int w, int h) {
        MainScreenConfig.ButtonStyle s = c.getOrCreateButton(id);
        s.x = x; s.y = y; s.width = w; s.height = h;
    }

    /**
     * Also forces the logo visible. Every preset calls this, so applying any preset shows the
     * logo.
     */
    private static void logo(MainScreenConfig c, int x, int y, int w, int h, String anim) {
        c.logoVisible = true;
        c.logoX = x;
        c.logoY = y;
        c.logoWidth = w;
        c.logoHeight = h;
        c.logoAnimation = anim;
    }

    /**
     * Stacks the buttons downward, advancing by h + gap each time. Example: startY 100, h 20, gap
     * 4 gives y values 100, 124, 148 and so on.
     */
    private static void column(MainScreenConfig c, int x, int startY, int w, int h, int gap) {
        int y = startY;
        for (String id : IDS) { set(c, id, x, y, w, h); y += h + gap; }
    }

    /**
     * Same as column, but advances x by w + gap along one row.
     */
    private static void row(MainScreenConfig c, int startX, int y, int w, int h, int gap) {
        int x = startX;
        for (String id : IDS) { set(c, id, x, y, w, h); x += w + gap; }
    }

    /**
     * Public form of a layout: a display name, plus apply, which writes the layout into a config
     * for a given screen size.
     */
    public interface Preset {
        String displayName();
        void apply(MainScreenConfig config, int screenW, int screenH);
    }

    /**
     * Lets each preset be written as a lambda, which named wraps into a Preset with a display
     * name.
     */
    private interface Applier { void apply(MainScreenConfig c, int w, int h); }

    private static Preset named(String name, Applier applier) {
        return new Preset() {
            @Override public String displayName() { return name; }
            @Override public void apply(MainScreenConfig c, int w, int h) { applier.apply(c, w, h); }
        };
    }

    /**
     * Mutable list filled in the static block, in insertion order.
     */
    public static final List<Preset> ALL = new ArrayList<>();

    static {
        ALL.add(named("Left Stack", (c, w, h) -> {
            int bh = 20;
            // Stack height: five 20-pixel buttons plus four 4-pixel gaps comes to 116.
            int total = 5 * bh + 4 * 4;
            // Centered and then shifted 20 down. For h 240: (240 - 116) / 2 + 20 = 82, which puts
            // the logo at y 22.
            int startY = (h - total) / 2 + 20;
            column(c, 50, startY, 110, bh, 4);
            logo(c, 50, startY - 60, Math.min(w / 3, 320), 50, "BOB");
        }));

        ALL.add(named("Centered Column", (c, w, h) -> {
            int bw = 140, bh = 20;
            int total = 5 * bh + 4 * 5;
            int startY = (h - total) / 2 + 25;
            // For w 320 and h 240: x = (320 - 140) / 2 = 90 and startY = (240 - 120) / 2 + 25 =
            // 85, so the logo sits at (10, 15).
            column(c, (w - bw) / 2, startY, bw, bh, 5);
            logo(c, (w - 300) / 2, startY - 70, 300, 55, "FLOAT");
        }));

        ALL.add(named("Right Stack", (c, w, h) -> {
            int bw = 130, bh = 20;
            int total = 5 * bh + 4 * 4;
            int startY = (h - total) / 2 + 15;
            column(c, w - bw - 40, startY, bw, bh, 4);
            logo(c, 40, 40, Math.min(w / 3, 300), 50, "SWAY");
        }));

        ALL.add(named("Bottom Bar", (c, w, h) -> {
            // Button width shrinks on narrow screens. For w 320: min(150, 260 / 5 - 8) = 44, the
            // row spans 5 × 44 + 32 = 252, and it starts at x 34.
            int bw = Math.min(150, (w - 60) / 5 - 8), bh = 22, gap = 8;
            int totalW = 5 * bw + 4 * gap;
            row(c, (w - totalW) / 2, h - bh - 24, bw, bh, gap);
            logo(c, (w - 360) / 2, h / 2 - 60, 360, 70, "BREATHE");
        }));

        ALL.add(named("Top Bar", (c, w, h) -> {
            int bw = Math.min(150, (w - 60) / 5 - 8), bh = 22, gap = 8;
            int totalW = 5 * bw + 4 * gap;
            row(c, (w - totalW) / 2, 16, bw, bh, gap);
            logo(c, (w - 360) / 2, h / 2 - 30, 360, 70, "PULSE");
        }));

        ALL.add(named("Bottom Left", (c, w, h) -> {
            int bw = 110, bh = 18, gap = 3;
            int total = 5 * bh + 4 * gap;
            column(c, 30, h - total - 24, bw, bh, gap);
            logo(c, 30, 30, Math.min(w / 3, 280), 46, "WOBBLE");
        }));

        ALL.add(named("Two Columns", (c, w, h) -> {
            int bw = 120, bh = 22, gap = 6;
            int leftX = w / 2 - bw - 20;
            int rightX = w / 2 + 20;
            // Three buttons go on the left and two on the right. The 20-pixel offsets leave a
            // 40-pixel gutter around the vertical center line.
            int y = h / 2 - 10;

            set(c, IDS[0], leftX, y, bw, bh);
            set(c, IDS[1], leftX, y + bh + gap, bw, bh);
            set(c, IDS[2], leftX, y + 2 * (bh + gap), bw, bh);
            set(c, IDS[3], rightX, y, bw, bh);
            set(c, IDS[4], rightX, y + bh + gap, bw, bh);
            logo(c, (w - 340) / 2, y - 80, 340, 60, "BOB");
        }));

        ALL.add(named("Big Logo Center", (c, w, h) -> {
            int bw = 150, bh = 20;
            int total = 5 * bh + 4 * 4;
            int startY = h / 2 + 30;
            column(c, (w - bw) / 2, startY, bw, bh, 4);
            // Logo width is capped at 560 and at w - 80, and its height keeps a 5.5:1 ratio. For w
            // 854: lw 560 and height (int) 101.8 = 101.
            int lw = Math.min(w - 80, 560);
            logo(c, (w - lw) / 2, 30, lw, (int) (lw / 5.5f), "FLOAT");
        }));

        ALL.add(named("Wide Right", (c, w, h) -> {
            int bw = 180, bh = 24, gap = 6;
            int total = 5 * bh + 4 * gap;
            column(c, w - bw - 30, (h - total) / 2 + 10, bw, bh, gap);
            logo(c, 40, h / 2 - 30, Math.min(w / 3, 320), 55, "SWAY");
        }));

        ALL.add(named("Minimal Corner", (c, w, h) -> {
            int bw = 90, bh = 16, gap = 2;
            int total = 5 * bh + 4 * gap;
            // Anchored 16 pixels from the bottom-right corner. The stack is 5 × 16 + 4 × 2 = 88
            // tall, so for h 240 the top button sits at y 136.
            column(c, w - bw - 16, h - total - 16, bw, bh, gap);
            logo(c, 16, 16, Math.min(w / 4, 220), 38, "NONE");
        }));
    }
}
