/*
 * Changes fishing rewards for a server player. Levels are read from the main-hand item, or from
 * the off-hand item when the main hand is empty. Each step edits event.getDrops() in place, so
 * order matters: double catch adds its copies before survivalist smelts the list, and the copies
 * get smelted too. A curse can also spawn a drowned beside the player.
 */
package br.com.torsania.truperpg.enchant.trupe.handler;

import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantmentHelper;
import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

public final class TrupeFishingEnchantmentHandler {

    @SubscribeEvent
    public void onItemFished(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack rod = player.getMainHandItem();
        if (rod.isEmpty()) {
            rod = player.getOffhandItem();
        }

        int seasoned = TrupeEnchantmentHelper.getLevel(rod, TrupeEnchantments.SEASONED_ANGLER);
        if (seasoned > 0) {
            // Three experience points per level for each catch.
            player.giveExperiencePoints(seasoned * 3);
        }

        int doubleCatch = TrupeEnchantmentHelper.getLevel(rod, TrupeEnchantments.DOUBLE_CATCH);
        if (doubleCatch > 0) {
            // Copies are gathered first and appended after the loop, because adding to the list
            // while iterating it would break the loop. The list doubles once, whatever the level.
            List<ItemStack> extra = new ArrayList<>();
            for (ItemStack drop : event.getDrops()) {
                extra.add(drop.copy());
            }
            event.getDrops().addAll(extra);
        }

        if (player.level() instanceof ServerLevel serverLevel) {
            int survivalist = TrupeEnchantmentHelper.getLevel(rod, TrupeEnchantments.SURVIVALIST);
            if (survivalist > 0) {
                for (int i = 0; i < event.getDrops().size(); i++) {
                    ItemStack drop = event.getDrops().get(i);
                    final int index = i;
                    Optional<RecipeHolder<SmeltingRecipe>> recipeHolder =
                            serverLevel.recipeAccess().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(drop), serverLevel);
                    // The lambda needs an effectively final index. Each stack is swapped for the
                    // assembled result, so its count is the recipe's output count and does not
                    // scale with the caught count.
                    recipeHolder.ifPresent(holder -> event.getDrops()
                            .set(index, holder.value().assemble(new SingleRecipeInput(drop))));
                }
            }
        }

        int curseDrowned = TrupeEnchantmentHelper.getLevel(rod, TrupeEnchantments.CURSE_OF_DROWNED);
        // The chance is 5% per level per catch, 10% at level 2. The drowned is placed at the
        // player's position and faces the player's yaw.
        if (curseDrowned > 0 && player.getRandom().nextFloat() < 0.05F * curseDrowned && player.level() instanceof ServerLevel serverLevel) {
            Drowned drowned = EntityType.DROWNED.create(serverLevel, EntitySpawnReason.MOB_SUMMONED);
            if (drowned != null) {
                drowned.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0.0F);
                serverLevel.addFreshEntity(drowned);
            }
        }
    }
}
