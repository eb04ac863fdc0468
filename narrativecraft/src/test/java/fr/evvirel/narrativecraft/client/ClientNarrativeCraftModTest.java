/*
 * Builds a client in a temporary folder and registers the client mod's static handlers on the
 * Forge event bus. It then posts tick and logout events the way the game does. A counting editor
 * checks that one full client tick, START and END together, ticks the open editor only once. It
 * also checks that logging out removes the editor and chapter and leaves the story.
 */
package fr.evvirel.narrativecraft.client;

import fr.evvirel.narrativecraft.client.session.ClientPlayerSession;
import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The client's Forge hooks, as the host registers and posts them. */
class ClientNarrativeCraftModTest {

    @Test
    void clientTickDrivesTheOpenEditorAndLeavingTheWorldClearsTheSession(@TempDir File gameDir) {
        new Minecraft(gameDir);
        MinecraftForge.EVENT_BUS.register(ClientNarrativeCraftMod.class);
        ClientPlayerSession session = ClientNarrativeCraftMod.getInstance().getPlayerSession();
        // A one-element array, so that the anonymous editor below can change the count.
        int[] ticks = {0};
        session.setEditor(new EditorMaker() {
            @Override public void init() {}
            @Override public void stop() {}
            @Override public void tick() { ticks[0]++; }
            @Override public void teleportToEditorOrigin() {}
            @Override public NarrativeEnvironment getEnvironment() { return NarrativeEnvironment.DEVELOPMENT; }
        });
        // A session and an in-story flag are set, so that the logout has state to clear.
        session.setSession(UUID.randomUUID(), UUID.randomUUID());
        session.setInStory(true);

        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // Both phases were posted, but only one of them may tick the editor.
        assertEquals(1, ticks[0]);

        // The player is null, so the logout handler has to clear the session without using it.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null));
        assertNull(session.getEditor());
        assertNull(session.getChapterId());
        assertFalse(session.isInStory());
    }
}
