package fr.evvirel.narrativecraft.api.events;

/**
 * An event of the mod's own bus, {@code NarrativeCraftMod.EVENT_BUS}, that addons listen to.
 */
public interface Event {
}
