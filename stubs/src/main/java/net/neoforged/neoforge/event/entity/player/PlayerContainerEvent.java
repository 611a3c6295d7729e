// Stand-in for NeoForge's PlayerContainerEvent (net.neoforged.neoforge.event.entity.player): a player opens or closes a menu.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Only a Close subclass exists here; NeoForge also has Open.
 */
public abstract class PlayerContainerEvent extends PlayerEvent {
    private final AbstractContainerMenu container;

    protected PlayerContainerEvent(Player player, AbstractContainerMenu container) {
        super(player);
        this.container = container;
    }

    public AbstractContainerMenu getContainer() {
        return container;
    }

    public static class Close extends PlayerContainerEvent {
        public Close(Player player, AbstractContainerMenu container) {
            super(player, container);
        }
    }
}
