/*
 * Checked exception that carries only a message, with no cause or extra state.
 */
package fr.evvirel.narrativecraft.narrative.inkTag;

public class InkTagHandlerException extends Exception {

    public InkTagHandlerException(String message) {
        super(message);
    }

}
