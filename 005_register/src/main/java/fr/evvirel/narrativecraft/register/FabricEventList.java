/*
 * Collects ten server-side event handler objects, each an IFabricEventRegister, in a fixed order
 * when constructed, then lets one register() call ask each handler to register itself in that same
 * order.
 */
package fr.evvirel.narrativecraft.register;

import fr.evvirel.narrativecraft.events.IFabricEventRegister;
import fr.evvirel.narrativecraft.events.server.OnCommandRegisterEventFabric;
import fr.evvirel.narrativecraft.events.server.OnDeathEventFabric;
import fr.evvirel.narrativecraft.events.server.OnHurtEventFabric;
import fr.evvirel.narrativecraft.events.server.OnPlayerJoinEventFabric;
import fr.evvirel.narrativecraft.events.server.OnPlayerLeaveEventFabric;
import fr.evvirel.narrativecraft.events.server.OnRightClickBlockEventFabric;
import fr.evvirel.narrativecraft.events.server.OnServerStartEventFabric;
import fr.evvirel.narrativecraft.events.server.OnServerStopEventFabric;
import fr.evvirel.narrativecraft.events.server.OnServerTickEventFabric;
import fr.evvirel.narrativecraft.events.server.OnUseItemEventFabric;

import java.util.ArrayList;
import java.util.List;

public class FabricEventList {

    /**
     * Filled only by the constructor and never changed afterwards, so its contents and order are
     * fixed for the instance's lifetime.
     */
    private final List<IFabricEventRegister> events;

    public FabricEventList() {
        events = new ArrayList<>();
        // Insertion order here is the order in which register() later invokes the handlers.
        events.add(new OnServerStartEventFabric());
        events.add(new OnServerStopEventFabric());
        events.add(new OnPlayerJoinEventFabric());
        events.add(new OnPlayerLeaveEventFabric());
        events.add(new OnServerTickEventFabric());
        events.add(new OnCommandRegisterEventFabric());
        events.add(new OnRightClickBlockEventFabric());
        events.add(new OnDeathEventFabric());
        events.add(new OnHurtEventFabric());
        events.add(new OnUseItemEventFabric());
    }

    /**
     * Nothing records whether this has already run, so calling it again invokes every handler's
     * register method once more.
     */
    public void register() {
        for(IFabricEventRegister event : events) {
            event.register();
        }
    }

}
