/*
 * Registers the mod's command trees on the dispatcher supplied whenever Forge fires command
 * registration. Eight commands are always registered, in the order written, and the test command
 * is added only when the platform reports a development environment.
 */
package fr.evvirel.narrativecraft.events.server;

import fr.evvirel.narrativecraft.commands.AddonsCommand;
import fr.evvirel.narrativecraft.commands.DialogCommand;
import fr.evvirel.narrativecraft.commands.HelpCommand;
import fr.evvirel.narrativecraft.commands.OpenCommand;
import fr.evvirel.narrativecraft.commands.PlaybackCommand;
import fr.evvirel.narrativecraft.commands.PlayerSessionCommand;
import fr.evvirel.narrativecraft.commands.RecordCommand;
import fr.evvirel.narrativecraft.commands.StoryCommand;
import fr.evvirel.narrativecraft.commands.TestCommand;
import fr.evvirel.narrativecraft.platform.Services;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OnCommandRegisterEventForge {

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // Every command receives the same dispatcher instance from the event.
        RecordCommand.register(event.getDispatcher());
        PlayerSessionCommand.register(event.getDispatcher());
        PlaybackCommand.register(event.getDispatcher());
        StoryCommand.register(event.getDispatcher());
        AddonsCommand.register(event.getDispatcher());
        DialogCommand.register(event.getDispatcher());
        HelpCommand.register(event.getDispatcher());
        OpenCommand.register(event.getDispatcher());

        // Checked at each registration event, so whether the test command exists depends on the
        // platform's answer at that moment.
        if(Services.PLATFORM.isDevelopmentEnvironment()) {
            TestCommand.register(event.getDispatcher());
        }
    }

}
