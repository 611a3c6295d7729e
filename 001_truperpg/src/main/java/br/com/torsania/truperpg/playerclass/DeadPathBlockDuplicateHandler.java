/*
 * Doubles block drops for a non-creative server player whose "duplicacao_dos_mortos" power is
 * active. For each non-empty dropped stack it appends a new item entity at the same position. The
 * activity check needs all four: a cached player row, the catalog's eligibility rule, ownership of
 * the power and the engaged toggle.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public final class DeadPathBlockDuplicateHandler {
    private DeadPathBlockDuplicateHandler() {
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)) {
            return;
        }
        // Creative players are excluded, along with any client-side level.
        if (player.isCreative() || player.level().isClientSide()) {
            return;
        }
        if (!isActive(player)) {
            return;
        }
        List<ItemEntity> drops = event.getDrops();
        if (drops.isEmpty()) {
            return;
        }
        Level level = event.getLevel();
        // Copies are collected first and added after the loop, because adding to drops while
        // iterating it would throw ConcurrentModificationException.
        List<ItemEntity> copies = new ArrayList<>();
        for (ItemEntity drop : drops) {
            ItemStack stack = drop.getItem();
            if (stack.isEmpty()) {
                continue;
            }
            // stack.copy() keeps the two entities from sharing one mutable stack. Otherwise
            // picking up one could change the other.
            ItemEntity copy = new ItemEntity(level, drop.getX(), drop.getY(), drop.getZ(), stack.copy());
            copy.setDefaultPickUpDelay();
            copies.add(copy);
        }
        drops.addAll(copies);
    }

    static boolean isActive(ServerPlayer player) {
        if (player == null || !player.isAlive()) {
            return false;
        }
        // Only the in-memory cache is consulted. A player without a cached row gets no
        // duplication.
        JsonObject row = PlayerRpgRowCache.get(player.getUUID());
        if (row == null) {
            return false;
        }
        if (!ClassPurchasablePowerCatalog.eligible(row, ClassPurchasablePowerCatalog.duplicacaoDosMortos())) {
            return false;
        }
        if (!ClassPurchasedPowerStore.owns(row, "duplicacao_dos_mortos")) {
            return false;
        }
        return ClassAbilityEnabledService.isEngaged(player, "duplicacao_dos_mortos");
    }
}
