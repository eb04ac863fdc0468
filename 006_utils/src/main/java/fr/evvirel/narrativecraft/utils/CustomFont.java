/*
 * Named single-character strings, kept as shared constants so code can splice them into displayed
 * text.
 */
package fr.evvirel.narrativecraft.utils;

public class CustomFont {

    /**
     * Code points E200 to E208 sit in Unicode's Private Use Area, so they render as intended only
     * with a font defining them.
     */
    public static final String SAVE = "\uE200";
    public static final String UNDO = "\uE201";
    /**
     * Unlike the others, CROSS and SETTINGS use standard code points.
     */
    public static final String CROSS = "\u2716";
    public static final String CHECK = "\uE202";
    public static final String CAMERA = "\uE203";
    public static final String CHARACTER = "\uE204";
    public static final String CHARACTER_TEMPLATE = "\uE205";
    public static final String BURGER_MENU = "\uE206";
    public static final String SETTINGS = "\u2699";
    public static final String SEARCH = "\uE207";
    public static final String FOLDER = "\uE208";

}
