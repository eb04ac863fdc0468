/*
 * Inspects each executed command's parse results. When the input text contains the substring
 * "photon" anywhere, it builds the command context from the full input and passes it to the effect
 * capture.
 */
package fr.evvirel.narrativecraft.events.server;

import fr.evvirel.narrativecraft.recording.PhotonEffectCapture;

import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OnCommandEventForge {

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Any Throwable raised while reading, building or capturing is caught and dropped, so this
        // listener never throws.
        try {
            var parse = event.getParseResults();
            // Only commands mentioning "photon" are passed on to the effect capture.
            String input = parse.getReader().getString();
            if (input == null || !input.contains("photon")) return;
            var context = parse.getContext().build(input);
            PhotonEffectCapture.onPhotonCommand(context);
        } catch (Throwable ignored) {}
    }

}
