// Stand-in for NeoForge's ItemEntityPickupEvent (net.neoforged.neoforge.event.entity.player): a player touches an item entity.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.util.TriState;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;
    private final ItemEntity item;

    protected ItemEntityPickupEvent(Player player, ItemEntity item) {
        this.player = player;
        this.item = item;
    }

    public Player getPlayer() {
        return player;
    }

    public static class Pre extends ItemEntityPickupEvent {
        /**
         * This starts null and has no getter here, unlike NeoForge, where it starts at DEFAULT.
         */
        private TriState canPickup;

        public Pre(Player player, ItemEntity item) {
            super(player, item);
        }

        public void setCanPickup(TriState canPickup) {
            this.canPickup = canPickup;
        }
    }
}
