/*
 * Holds single-character string constants, each named for an interface icon, so code can place an
 * icon inside text by concatenating its character.
 */
package fr.evvirel.narrativecraft.utils;

public class CustomFont {

    public static final String SAVE = "\ue200";
    public static final String UNDO = "\ue201";
    public static final String CROSS = "\u2716";
    public static final String CHECK = "\ue202";
    public static final String CAMERA = "\ue203";
    public static final String CHARACTER = "\ue204";
    public static final String CHARACTER_TEMPLATE = "\ue205";
    public static final String BURGER_MENU = "\ue206";
    public static final String SETTINGS = "\u2699";
    public static final String SEARCH = "\ue207";

}
