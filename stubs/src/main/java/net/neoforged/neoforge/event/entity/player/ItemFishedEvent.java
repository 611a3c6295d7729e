// Stand-in for NeoForge's ItemFishedEvent (net.neoforged.neoforge.event.entity.player): a player reels in fishing loot.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * This carries no hook entity or rod damage, unlike NeoForge's event.
 */
public class ItemFishedEvent extends PlayerEvent implements ICancellableEvent {
    private final List<ItemStack> drops;

    public ItemFishedEvent(Player player, List<ItemStack> drops) {
        super(player);
        this.drops = drops;
    }

    public List<ItemStack> getDrops() {
        return drops;
    }
}
