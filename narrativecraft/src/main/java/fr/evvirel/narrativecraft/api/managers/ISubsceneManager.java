package fr.evvirel.narrativecraft.api.managers;

import java.util.List;

/**
 * A scene's subscenes as add-ons see them.
 */
public interface ISubsceneManager {

    List<?> getList();
}
