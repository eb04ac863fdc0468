/*
 * A cutscene layer bound to its type; unless overridden, execute does nothing and returns false.
 */
package fr.evvirel.narrativecraft.api.editors.cutscene.layers;

public interface ICutsceneLayer {

    String getTypeId();

    ICutsceneLayerType getType();

    default boolean execute(float tick) {
        return false;
    }

}
