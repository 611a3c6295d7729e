/*
 * Stamps the player's name on levelable items through ArtisanStorage at the points where a
 * finished item reaches the player. These are the crafted-item event, the result slot of an anvil,
 * crafting table or smithing table when it closes, and a one-time scan of the inventory at the
 * first login. Every path goes through stampIfEligible, so an item keeps the first name written to
 * it. Items that ToolLevelCatalog does not report as levelable are never stamped.
 */
package br.com.torsania.truperpg.artisan;

import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class ArtisanHandler {
    /**
     * Key in the player's persistent data that marks the login scan as done. Once it is true,
     * migrateExistingInventory returns at once on later logins.
     */
    private static final String MIGRATION_FLAG = "TrupeArtisanMigrated";

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            migrateExistingInventory(player);
        }
    }

    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            stampIfEligible(event.getCrafting(), player);
        }
    }

    @SubscribeEvent
    public void onContainerClose(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Stamps whatever still sits in the result slot when the menu closes: slot 2 for the
        // anvil, slot 0 for crafting, slot 3 for smithing. Other container types are ignored.
        if (event.getContainer() instanceof AnvilMenu anvil) {
            stampIfEligible(anvil.getSlot(2).getItem(), player);
        } else if (event.getContainer() instanceof CraftingMenu crafting) {
            stampIfEligible(crafting.getSlot(0).getItem(), player);
        } else if (event.getContainer() instanceof SmithingMenu smithing) {
            stampIfEligible(smithing.getSlot(3).getItem(), player);
        }
    }

    private static void migrateExistingInventory(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.getBoolean(MIGRATION_FLAG).orElse(false)) {
            return;
        }

        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            stampIfEligible(inventory.getItem(slot), player);
        }
        // The flag is set only after the loop has visited every slot index below getContainerSize,
        // so the scan runs once per player.
        data.putBoolean(MIGRATION_FLAG, true);
    }

    private static void stampIfEligible(ItemStack stack, ServerPlayer player) {
        if (stack == null || stack.isEmpty() || !ToolLevelCatalog.isLevelable(stack)) {
            return;
        }
        if (ArtisanStorage.hasArtisan(stack)) {
            return;
        }
        ArtisanStorage.setArtisan(stack, player.getGameProfile().name());
    }

}
