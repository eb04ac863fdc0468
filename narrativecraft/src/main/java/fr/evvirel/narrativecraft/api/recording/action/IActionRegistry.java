package fr.evvirel.narrativecraft.api.recording.action;

import java.util.function.IntFunction;

/**
 * Action types by id. A stored action is read back by creating it from its id with only its tick;
 * its read() fills in the rest.
 */
public interface IActionRegistry {

    void register(String id, IntFunction<AbstractAction> factory);

}
