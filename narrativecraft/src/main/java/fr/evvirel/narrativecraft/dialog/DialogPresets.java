/*
 * Builds a fixed catalogue of named dialog styles, each able to produce a freshly configured
 * DialogData on demand. A static initializer fills ALL once, when the class loads, with ten Preset
 * entries in a set order. Each Preset holds a display name, an effect name and a lambda. The
 * lambda starts from base() and applies that style's setters. Callers pick a Preset from ALL and
 * call newData() to get their own copy.
 */
package fr.evvirel.narrativecraft.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class DialogPresets {

    public static final class Preset {
        /**
         * Label for the style, such as "Classic"; each name in ALL is distinct.
         */
        public final String name;
        /**
         * Effect name kept next to the factory and never written into the DialogData, so callers
         * must read it separately; most presets use "none".
         */
        public final String effect;
        /**
         * Runs the style's setters on a new base() object each time it is invoked.
         */
        private final Supplier<DialogData> factory;

        Preset(String name, String effect, Supplier<DialogData> factory) {
            this.name = name;
            this.effect = effect;
            this.factory = factory;
        }

        /**
         * Each call builds a new DialogData, so changing one result leaves the preset and earlier
         * results untouched.
         */
        public DialogData newData() {
            return factory.get();
        }
    }

    private DialogPresets() {}

    /**
     * Settings a preset leaves unset keep the DialogData constructor defaults; for example, only
     * Speech Bubble sets paddingY and only Comic Pop sets scale.
     */
    private static DialogData base() {
        return new DialogData();
    }

    /**
     * Filled in the order of the add calls below, so index 0 is Classic and index 9 is Alert Red.
     */
    public static final List<Preset> ALL = new ArrayList<>();

    static {
        ALL.add(new Preset("Classic", "none",
            () -> { DialogData d = base();
                d.setBackgroundColor(0xCC000000);
                d.setTextColor(0xFFFFFFFF);
                d.setWidth(80); d.setTailVisible(true); return d; }));

        ALL.add(new Preset("Speech Bubble", "none",
            () -> { DialogData d = base();
                d.setBackgroundColor(0xF5FFFFFF);
                d.setTextColor(0xFF202024);
                d.setWidth(90); d.setPaddingX(6); d.setPaddingY(6); d.setTailVisible(true); return d; }));

        ALL.add(new Preset("Dark Slate", "none",
            () -> { DialogData d = base();
                d.setBackgroundColor(0xEA12141C);
                d.setTextColor(0xFFDDE2FF);
                d.setWidth(96); d.setTailVisible(false); d.setTextShadow(true); return d; }));

        ALL.add(new Preset("Retro Terminal", "none",
            () -> { DialogData d = base();
                d.setBackgroundColor(0xFF000000);
                d.setTextColor(0xFF32FF6A);
                d.setWidth(100); d.setLetterSpacing(1); d.setTailVisible(false); return d; }));

        ALL.add(new Preset("Minimal", "none",
            () -> { DialogData d = base();
                d.setBackgroundColor(0x33000000);
                d.setTextColor(0xFFFFFFFF);
                d.setTextShadow(true); d.setTailVisible(false); d.setWidth(90); return d; }));

        ALL.add(new Preset("Neon", "wave",
            () -> { DialogData d = base();
                d.setBackgroundColor(0xE00A0A18);
                d.setTextColor(0xFF33FFFF);
                d.setTextShadow(true); d.setTailVisible(false); d.setWidth(92); return d; }));

        ALL.add(new Preset("Parchment", "none",
            () -> { DialogData d = base();
                d.setBackgroundColor(0xF0E8D7A6);
                d.setTextColor(0xFF3A2A12);
                d.setWidth(88); d.setPaddingX(6); d.setTailVisible(true); return d; }));

        ALL.add(new Preset("Comic Pop", "bounce",
            () -> { DialogData d = base();
                d.setBackgroundColor(0xFFFFFFFF);
                d.setTextColor(0xFF101010);
                d.setWidth(84); d.setScale(1.1f); d.setTailVisible(true); return d; }));

        ALL.add(new Preset("Ghostly", "float",
            () -> { DialogData d = base();
                d.setBackgroundColor(0x66101018);
                d.setTextColor(0xFFBFD8FF);
                d.setTextShadow(true); d.setTailVisible(false); d.setWidth(94); return d; }));

        ALL.add(new Preset("Alert Red", "shake",
            () -> { DialogData d = base();
                d.setBackgroundColor(0xE03A0A0A);
                d.setTextColor(0xFFFF6A6A);
                d.setTextShadow(true); d.setTailVisible(true); d.setWidth(90); return d; }));
    }
}
