/*
 * Names the easing curves that cutscene keyframes can choose from.
 */
package fr.evvirel.narrativecraft.api.editors.cutscene.keyframes;

public enum EasingType {
    LINEAR, CONSTANT, EASE_IN, EASE_OUT, EASE_IN_OUT, SMOOTH, HERMITE, BACK_OUT, ELASTIC_OUT, BOUNCE_OUT
}
