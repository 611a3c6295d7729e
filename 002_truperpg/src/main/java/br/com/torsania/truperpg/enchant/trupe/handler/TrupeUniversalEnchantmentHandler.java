/*
 * Lets soulbound items survive a player's death and applies two other enchantment effects, one to
 * block drops and one to worn gear. On death, onPlayerDrops takes each soulbound stack out of the
 * drop list. It puts the stack in the shared KEPT map and appends an encoded copy to a list in the
 * dead player's persistent data. onClone then returns those stacks to the respawned player, using
 * the map first and the saved list only when the map has no entry.
 */
package br.com.torsania.truperpg.enchant.trupe.handler;

import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantmentHelper;
import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public final class TrupeUniversalEnchantmentHandler {
    /** Soulbound stacks taken from a dead player's drops, by player, until the respawn. */
    private static final Map<UUID, List<ItemStack>> KEPT = new HashMap<>();
    /** Saved copy of the kept stacks on the dead player, so a server restart does not lose them. */
    private static final String KEPT_TAG = "trupe_soulbound_kept";

    /**
     * High priority runs this ahead of normal-priority listeners, so they see the drop list with
     * the soulbound stacks already gone.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onPlayerDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemEntity drop = it.next();
            ItemStack stack = drop.getItem();
            if (TrupeEnchantmentHelper.getLevel(stack, TrupeEnchantments.SOULBOUND) > 0) {
                // Kept for the new player the respawn makes (onClone).
                KEPT.computeIfAbsent(player.getUUID(), id -> new ArrayList<>()).add(stack);
                // Reads the saved list or starts an empty one, appends this stack, then writes the
                // list back, so several soulbound stacks collect in one list. A stack that fails
                // to encode is left out of the saved copy but is still kept in memory.
                ListTag saved = player.getPersistentData().getList(KEPT_TAG).orElseGet(ListTag::new);
                ItemStack.CODEC.encodeStart(player.registryAccess().createSerializationContext(NbtOps.INSTANCE), stack)
                        .result().ifPresent(saved::add);
                player.getPersistentData().put(KEPT_TAG, saved);
                // Removing the entity from the drops keeps the item from also landing in the
                // world.
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)) return;
        ItemStack tool = player.getMainHandItem();
        int misfortune = TrupeEnchantmentHelper.getLevel(tool, TrupeEnchantments.CURSE_OF_MISFORTUNE);
        // The chance is 0.15 per level, so at level 2 all drops are cleared 30% of the time. From
        // level 7 on, the chance passes 1 and every break loses its drops.
        if (misfortune > 0 && player.getRandom().nextFloat() < 0.15f * misfortune) {
            event.getDrops().clear();
        }
    }

    @SubscribeEvent
    public void onClone(PlayerEvent.Clone event) {
        // Clones that do not come from a death are ignored.
        if (!event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer player)) return;
        // A kept stack the inventory cannot take is thrown at the player's position.
        List<ItemStack> keptStacks = KEPT.remove(player.getUUID());
        if (keptStacks == null) {
            // After a restart the stacks come back from the saved data of the dead player.
            keptStacks = new ArrayList<>();
            ListTag saved = event.getOriginal().getPersistentData().getList(KEPT_TAG).orElseGet(ListTag::new);
            for (int i = 0; i < saved.size(); i++) {
                ItemStack.CODEC.parse(player.registryAccess().createSerializationContext(NbtOps.INSTANCE), saved.get(i))
                        .result().ifPresent(keptStacks::add);
            }
        }
        // Clears the saved list on the new player so it carries no stale stacks.
        player.getPersistentData().remove(KEPT_TAG);
        for (ItemStack kept : keptStacks) {
            if (!player.getInventory().add(kept)) player.drop(kept, false);
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            int restore = TrupeEnchantmentHelper.getLevel(stack, TrupeEnchantments.RESTORE);
            // Only damaged items in the respawned player's equipment slots are touched, and
            // setDamageValue(0) fully repairs them.
            if (restore > 0 && stack.isDamaged()) {
                stack.setDamageValue(0);
            }
        }
    }
}
