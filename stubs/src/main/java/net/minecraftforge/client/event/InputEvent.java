package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/* Stand-in for Forge's InputEvent: the members the mod calls, in their plainest working form. */
public class InputEvent extends Event {

    /** An attack, use or pick key pressed in the world; canceled, the game does nothing more with it. */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;

        /** {@code button}: the mouse button bound to the key, 0 attack, 1 use, 2 pick, as the default keys. */
        public InteractionKeyMappingTriggered(int button) {
            this.button = button;
        }

        public boolean isAttack() {
            return button == 0;
        }

        public boolean isUseItem() {
            return button == 1;
        }
    }
}
