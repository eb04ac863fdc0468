/*
 * Tells which side an ink command runs on; InkCommand defaults to SERVER.
 */
package fr.evvirel.narrativecraft.api.inkAction;

public enum Side {
    SERVER, CLIENT
}
