// Stand-in for NeoForge's ItemTossEvent (net.neoforged.neoforge.event.entity.item): a player throws an item out; cancelling keeps it.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class ItemTossEvent extends EntityEvent implements ICancellableEvent {
    private final Player player;

    public ItemTossEvent(ItemEntity entity, Player player) {
        super(entity);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
