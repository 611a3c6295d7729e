/*
 * Restores a player's class mana to its maximum when the item is used on the server. It consumes
 * one crystal unless the player has instant-build abilities. use() handles the client and
 * player-type cases, then delegates to tryRefillMana. That method checks, in order: RPG config
 * enabled, account linked, a class row with positive class_tier, mana not already full, and the
 * refill itself. Each failed check posts its own action-bar message and returns false, which
 * leaves the stack untouched.
 */
package br.com.torsania.truperpg.content.mana;

import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.playerclass.ClassManaService;
import br.com.torsania.truperpg.rpg.PlayerLinkCache;
import br.com.torsania.truperpg.rpg.PlayerRpgCacheService;
import br.com.torsania.truperpg.rpg.RpgConfig;

import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemManaCrystal extends Item {

    public ItemManaCrystal(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client side answers SUCCESS without any checks; validation and the stack change
        // happen only on the server side.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.FAIL;
        }
        if (!tryRefillMana(serverPlayer)) {
            return InteractionResult.FAIL;
        }
        // Players with instabuild keep the crystal; everyone else loses exactly one, and only
        // after a successful refill, so every refused or failed attempt costs nothing.
        if (!player.getAbilities().instabuild) {
            player.getItemInHand(hand).shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    private static boolean tryRefillMana(ServerPlayer player) {
        if (!RpgConfig.enabled()) {
            TrupeNotify.actionBar(player, "Sistema RPG desativado.");
            return false;
        }
        if (!PlayerLinkCache.resolveBlocking(player).linked()) {
            TrupeNotify.actionBar(player, "Conta nao vinculada.");
            return false;
        }
        try {
            JsonObject row = PlayerRpgCacheService.resolveRow(player);
            // A missing row counts as having no active class, and so does a class_tier that is
            // absent, JSON null (both give fallback 0), zero or negative.
            if (row == null || intVal(row, "class_tier", 0) <= 0) {
                TrupeNotify.actionBar(player, "Voce precisa de uma classe ativa para usar este item.");
                return false;
            }
            // Mana is initialized for the row before its maximum and current values are read.
            ClassManaService.initializeIfMissing(player, row);
            int max = ClassManaService.maxMana(row);
            int current = ClassManaService.current(player, row);
            // Example: current 50 with max 50 is refused as full and keeps the item; current 20
            // with max 50 goes on to the refill.
            if (current >= max) {
                TrupeNotify.actionBar(player, "Sua mana ja esta cheia.");
                return false;
            }
            if (!ClassManaService.refillToMax(player, row)) {
                TrupeNotify.actionBar(player, "Nao foi possivel restaurar sua mana.");
                return false;
            }
            // The message reports max on both sides because the refill targets the maximum, e.g.
            // max 80 shows "Mana restaurada (80/80).".
            TrupeNotify.actionBar(player, "Mana restaurada (" + max + "/" + max + ").");
            return true;
        } catch (Exception error) {
            TrupeNotify.actionBar(player, "Erro ao restaurar mana.");
            return false;
        }
    }

    /**
     * Returns fallback for a null row, an absent key or a JSON null; a non-numeric value makes
     * getAsInt throw, which tryRefillMana's catch turns into its error message.
     */
    private static int intVal(JsonObject row, String key, int fallback) {
        if (row == null || !row.has(key) || row.get(key).isJsonNull()) {
            return fallback;
        }
        return row.get(key).getAsInt();
    }

    /**
     * Returning true gives every crystal stack the enchantment glint.
     */
    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
