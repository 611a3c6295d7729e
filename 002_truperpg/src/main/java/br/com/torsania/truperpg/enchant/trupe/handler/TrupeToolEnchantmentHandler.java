/*
 * Runs tool enchantments through three server-side handlers. A once-per-second tick grants Haste
 * from the main-hand tool. onBlockDrops rewrites what a broken block drops. onBreakBlock starts
 * area breaking through mineVein, mineTunnel and a random explosion. The only shared state is
 * VEIN_GUARD, which mineVein sets around its own breaks so that onBreakBlock ignores them.
 */
package br.com.torsania.truperpg.enchant.trupe.handler;

import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantmentHelper;
import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantments;
import br.com.torsania.truperpg.toollevel.FortuneDropHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class TrupeToolEnchantmentHandler {

    // Set while the vein miner breaks blocks so those breaks are not handled again.
    private static final ThreadLocal<Boolean> VEIN_GUARD = ThreadLocal.withInitial(() -> false);

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().getGameTime() % 20L != 0L) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        int haste = TrupeEnchantmentHelper.getLevel(tool, TrupeEnchantments.HASTE);
        if (haste > 0) {
            // Lasts 60 ticks and is renewed every 20 ticks, with amplifier equal to the level
            // minus one.
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, 60, haste - 1, true, false, true));
        }
    }

    @SubscribeEvent
    public void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        if (tool.isEmpty()) {
            return;
        }

        int telekinesis = TrupeEnchantmentHelper.getLevel(tool, TrupeEnchantments.TELEKINESIS);
        int smelter = TrupeEnchantmentHelper.getLevel(tool, TrupeEnchantments.SMELTER);
        int silkChest = TrupeEnchantmentHelper.getLevel(tool, TrupeEnchantments.SILK_CHEST);
        int replanter = TrupeEnchantmentHelper.getLevel(tool, TrupeEnchantments.REPLANTER);
        int luckyMiner = TrupeEnchantmentHelper.getLevel(tool, TrupeEnchantments.LUCKY_MINER);

        List<ItemEntity> drops = event.getDrops();

        if (telekinesis > 0) {
            // Loops over a copy because the list is cleared afterwards. Whatever part of each
            // stack addItem could not store is dropped at the player, then the original entity is
            // discarded.
            for (ItemEntity entity : new ArrayList<>(drops)) {
                ItemStack stack = entity.getItem();
                if (!player.addItem(stack)) {
                    player.drop(stack, false);
                }
                entity.discard();
            }
            // Clearing here leaves the smelter nothing, so items taken by telekinesis are never
            // smelted; the silk chest below still drops on the ground.
            drops.clear();
        }

        if (smelter > 0 && !drops.isEmpty() && event.getLevel() instanceof ServerLevel serverLevel) {
            List<ItemEntity> smelted = new ArrayList<>();
            for (ItemEntity entity : new ArrayList<>(drops)) {
                ItemStack input = entity.getItem();
                Optional<RecipeHolder<SmeltingRecipe>> recipeHolder =
                        serverLevel.recipeAccess().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(input), serverLevel);
                if (recipeHolder.isPresent()) {
                    ItemStack output = recipeHolder.get().value().assemble(new SingleRecipeInput(input)).copy();
                    // The count is the recipe's count times the input count: 3 raw iron with a
                    // one-item result gives 3 ingots.
                    output.setCount(output.getCount() * input.getCount());
                    ItemEntity replacement = new ItemEntity(serverLevel, entity.getX(), entity.getY(), entity.getZ(), output);
                    smelted.add(replacement);
                    entity.discard();
                } else {
                    // Stacks that have no smelting recipe stay as they are.
                    smelted.add(entity);
                }
            }
            drops.clear();
            drops.addAll(smelted);
        }

        if (luckyMiner > 0) {
            // One experience point per level for each block broken, whatever it drops.
            player.giveExperiencePoints(luckyMiner);
        }

        if (silkChest > 0 && event.getState().getBlock() instanceof ChestBlock) {
            // Every other entry is discarded and one chest item is placed at the block's center.
            drops.clear();
            ItemEntity drop = new ItemEntity(event.getLevel(), event.getPos().getX() + 0.5,
                    event.getPos().getY() + 0.5, event.getPos().getZ() + 0.5, new ItemStack(Blocks.CHEST));
            drops.add(drop);
        }

        if (replanter > 0 && event.getState().getBlock() instanceof CropBlock crop) {
            // Only fully grown crops are reset, to age 0 at the same position. Flag 3 updates
            // neighbours and sends the change to clients.
            if (crop.isMaxAge(event.getState())) {
                BlockState planted = crop.getStateForAge(0);
                event.getLevel().setBlock(event.getPos(), planted, 3);
            }
        }
    }

    @SubscribeEvent
    public void onBreakBlock(BreakBlockEvent event) {
        // Breaks that mineVein causes return here, so a vein never starts another vein, tunnel or
        // explosion.
        if (VEIN_GUARD.get()) {
            return;
        }
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        int veinminer = TrupeEnchantmentHelper.getLevel(tool, TrupeEnchantments.VEINMINER);
        if (veinminer > 0) {
            // The three checks are independent, so one break can trigger vein, tunnel and blast,
            // in that order.
            mineVein(player, event.getPos(), event.getState(), veinminer);
        }

        int tunnel = TrupeEnchantmentHelper.getLevel(tool, TrupeEnchantments.TUNNEL);
        if (tunnel > 0) {
            mineTunnel(player, event.getPos(), tunnel);
        }

        int blast = TrupeEnchantmentHelper.getLevel(tool, TrupeEnchantments.BLAST_MINING);
        // 15% chance per level and power of 1 plus half the level: level 2 gives 30% and power
        // 2.0. With BLOCK interaction, blocks break.
        if (blast > 0 && player.getRandom().nextFloat() < 0.15F * blast) {
            player.level().explode(player, event.getPos().getX() + 0.5, event.getPos().getY() + 0.5,
                    event.getPos().getZ() + 0.5, 1.0F + blast * 0.5F, Level.ExplosionInteraction.BLOCK);
        }
    }

    private static void mineVein(ServerPlayer player, BlockPos origin, BlockState originState, int level) {
        // The origin state must pass the helper's check; after that, neighbours match by block
        // type, not by exact state.
        if (!FortuneDropHelper.isFortuneBlock(originState)) {
            return;
        }
        Block block = originState.getBlock();
        // Level 1 allows 16 visited positions including the origin, so at most 15 extra blocks
        // break.
        int max = 8 + level * 8;
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(origin);
        visited.add(origin);
        ServerLevel serverLevel = player.level();
        List<BlockPos> toBreak = new ArrayList<>();
        // Breadth-first search over all 26 surrounding positions, diagonals included. The origin
        // is left out of toBreak because the player's own break removes it.
        while (!queue.isEmpty() && toBreak.size() < max) {
            BlockPos pos = queue.poll();
            if (!pos.equals(origin)) {
                toBreak.add(pos);
            }
            for (BlockPos neighbor : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
                if (visited.contains(neighbor)) {
                    continue;
                }
                // Once the cap is reached no new positions are queued, but positions already
                // queued are still collected.
                if (visited.size() >= max) {
                    break;
                }
                BlockState state = serverLevel.getBlockState(neighbor);
                if (state.is(block)) {
                    visited.add(neighbor);
                    // betweenClosed hands out one reused mutable position, so the entry put in the
                    // queue is made immutable.
                    queue.add(neighbor.immutable());
                }
            }
        }
        // Every position is found before any block breaks, so the search reads an unchanged world.
        // The finally block clears the guard even if a break throws.
        VEIN_GUARD.set(true);
        try {
            for (BlockPos pos : toBreak) {
                serverLevel.destroyBlock(pos, true, player);
            }
        } finally {
            VEIN_GUARD.set(false);
        }
    }

    private static void mineTunnel(ServerPlayer player, BlockPos origin, int level) {
        ServerLevel serverLevel = player.level();
        Vec3 look = player.getLookAngle();
        BlockPos.MutableBlockPos cursor = origin.mutable();
        // Level 1 breaks a line of single blocks; higher levels break a 3x3x3 cube at each step,
        // and there are level plus one steps.
        int radius = level == 1 ? 0 : 1;
        int depth = level + 1;
        for (int d = 1; d <= depth; d++) {
            // Each step rounds the look vector times the distance. Looking halfway between +x and
            // +z (0.707 each) gives (1,0,1), (1,0,1) and (2,0,2) for steps 1 to 3.
            cursor.set(origin.offset((int) Math.round(look.x * d), (int) Math.round(look.y * d), (int) Math.round(look.z * d)));
            breakArea(serverLevel, player, cursor, radius);
        }
    }

    private static void breakArea(ServerLevel level, ServerPlayer player, BlockPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos target = center.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(target);
                    // Skips blocks with negative destroy speed, such as bedrock, and positions the
                    // level says the player may not interact with.
                    if (state.getDestroySpeed(level, target) < 0.0F || !level.mayInteract(player, target)) {
                        continue;
                    }
                    level.destroyBlock(target, true, player);
                }
            }
        }
    }
}
