package fr.evvirel.narrativecraft.client.editors.widgets;

/**
 * Which of a dialog's look and sound fields a style panel edits and a dialog file keeps. Every
 * dialog of this version edits and keeps them all.
 */
public enum DialogFieldSet {
    ALL
}
