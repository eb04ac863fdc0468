/*
 * Identifies a layer kind by id and name and creates new layers of that kind.
 */
package fr.evvirel.narrativecraft.api.editors.cutscene.layers;

public interface ICutsceneLayerType {

    String getId();

    String getName();

    ICutsceneLayer createLayer();

}
