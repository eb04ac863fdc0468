package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

/* Stand-in for Forge's ScreenEvent: the members the mod calls, in their plainest working form. */
public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public static class MouseScrolled extends ScreenEvent {
        private final double scrollDelta;

        public MouseScrolled(Screen screen, double scrollDelta) {
            super(screen);
            this.scrollDelta = scrollDelta;
        }

        public double getScrollDelta() {
            return scrollDelta;
        }

        /**
         * Canceling is accepted here, unlike Forge, where this Post event is not cancelable.
         */
        public static class Post extends MouseScrolled {
            public Post(Screen screen, double scrollDelta) {
                super(screen, scrollDelta);
            }
        }
    }
}
