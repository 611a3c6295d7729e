// Stand-in for NeoForge's ScreenEvent (net.neoforged.neoforge.client.event): events about a screen being set up or drawn.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class Init extends ScreenEvent {
        private final List<GuiEventListener> added = new ArrayList<>();

        protected Init(Screen screen) {
            super(screen);
        }

        /**
         * Only gathers what it is given, and nothing reaches the screen, while NeoForge's Init
         * adds each listener to the screen and its getListenersList gives the screen's own
         * listeners.
         */
        public void addListener(GuiEventListener listener) {
            added.add(listener);
        }

        public List<GuiEventListener> getListenersList() {
            return added;
        }

        public static class Post extends Init {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }

    public abstract static class Render extends ScreenEvent {
        protected Render(Screen screen) {
            super(screen);
        }

        public static class Pre extends Render implements ICancellableEvent {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }
}
