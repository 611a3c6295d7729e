// Stand-in for NeoForge's RenderNameTagEvent (net.neoforged.neoforge.client.event): decides whether an entity's name tag is drawn.
package net.neoforged.neoforge.client.event;

import net.minecraft.util.TriState;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public abstract class RenderNameTagEvent extends Event {
    private final Entity entity;

    protected RenderNameTagEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public static class CanRender extends RenderNameTagEvent {
        private TriState canRender;

        public CanRender(Entity entity) {
            super(entity);
        }

        public void setCanRender(TriState canRender) {
            // Nothing reads this value back in this stub, which has no getter, while NeoForge's
            // event also offers getCanRender, which the renderer consults.
            this.canRender = canRender;
        }
    }
}
