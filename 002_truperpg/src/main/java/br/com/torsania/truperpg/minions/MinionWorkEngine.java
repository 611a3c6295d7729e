/*
 * Runs one unit of minion work per call. tick refreshes artifact bonuses, reads the level stats,
 * restarts the cooldown from speedTicks and hands off to exactly one worker chosen by profession.
 * A worker returns true only when it produced something, and only then does completeSuccessfulWork
 * count the action, wear one tool and refresh the held item. Workers put output into the minion's
 * own storage through tryInsertLoot, and the block workers share findBlock to pick the nearest
 * matching block in range.
 */
package br.com.torsania.truperpg.minions;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class MinionWorkEngine {
    private MinionWorkEngine() {
    }

    public static void tick(MinionEntity minion) {
        minion.refreshArtefactBonuses();
        MinionUpgradeLevels.LevelStats stats = minion.currentStats();
        // The cooldown restarts before working, so a failed attempt waits the full interval just
        // like a successful one.
        minion.setWorkCooldown(stats.speedTicks());
        // A switch expression over the enum must be exhaustive, so a new profession will not
        // compile until it gets a case here.
        boolean worked = switch (minion.getProfession()) {
            case MINER -> workMiner(minion, stats);
            case FARMER -> workFarmer(minion, stats);
            case FISHER -> workFisher(minion, stats);
            case LUMBER -> workLumber(minion, stats);
            case COLLECTOR -> workCollector(minion, stats);
            case CRAFTER -> workCrafter(minion, stats);
            case SELLER -> workSeller(minion, stats);
            case SLAYER -> workSlayer(minion, stats);
        };
        if (worked) {
            completeSuccessfulWork(minion);
        }
    }

    /**
     * Every successful action increments the action count, reduces tool durability,
     * and refreshes the item shown by the entity.
     */
    public static void completeSuccessfulWork(MinionEntity minion) {
        minion.incrementActions();
        damageTool(minion);
        minion.refreshHeldItem();
    }

    private static void damageTool(MinionEntity minion) {
        // Walks left tools, then right tools (indices 3-6), and wears only the first non-empty
        // damageable one by 1, so at most one tool loses durability per action. The stack is
        // written back after hurtAndBreak.
        for (int slot = MinionSlots.TOOL_LEFT_START; slot < MinionSlots.TOOL_RIGHT_START + MinionSlots.TOOL_RIGHT_COUNT; slot++) {
            if (!MinionSlots.isToolSlot(slot)) {
                continue;
            }
            ItemStack tool = minion.getEquipment(slot);
            if (tool.isEmpty() || !tool.isDamageableItem()) {
                continue;
            }
            tool.hurtAndBreak(1, minion, InteractionHand.MAIN_HAND.asEquipmentSlot());
            minion.setEquipment(slot, tool);
            return;
        }
    }

    private static boolean workMiner(MinionEntity minion, MinionUpgradeLevels.LevelStats stats) {
        if (!(minion.level() instanceof ServerLevel level)) {
            return false;
        }
        BlockPos target = findBlock(level, minion.blockPosition(), stats.range(), (state, pos) ->
                state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE) || state.is(Blocks.DEEPSLATE));
        if (target == null) {
            return false;
        }
        BlockState state = level.getBlockState(target);
        // Drops are computed from the state read before destroyBlock, which runs with block drops
        // off so items are not spawned twice. The main-hand item is used as the tool, and loot
        // that does not fit is popped at the mined block.
        List<ItemStack> drops = Block.getDrops(state, level, target, null, minion, minion.getMainHandItem());
        level.destroyBlock(target, false, minion);
        for (ItemStack drop : drops) {
            if (!minion.tryInsertLoot(drop)) {
                Block.popResource(level, target, drop);
            }
        }
        return true;
    }

    private static boolean workFarmer(MinionEntity minion, MinionUpgradeLevels.LevelStats stats) {
        if (!(minion.level() instanceof ServerLevel level)) {
            return false;
        }
        BlockPos target = findBlock(level, minion.blockPosition(), stats.range(), (state, pos) -> {
            Block block = state.getBlock();
            return block instanceof CropBlock crop && crop.isMaxAge(state);
        });
        if (target == null) {
            return false;
        }
        BlockState state = level.getBlockState(target);
        List<ItemStack> drops = Block.getDrops(state, level, target, null, minion, minion.getMainHandItem());
        level.destroyBlock(target, false, minion);
        Block block = state.getBlock();
        if (block instanceof CropBlock crop) {
            // The crop is broken and then reset to age 0, so it is replanted in place without
            // taking a seed from the drops.
            level.setBlock(target, crop.getStateForAge(0), Block.UPDATE_ALL);
        }
        for (ItemStack drop : drops) {
            if (!minion.tryInsertLoot(drop)) {
                Block.popResource(level, target, drop);
            }
        }
        return true;
    }

    private static boolean workFisher(MinionEntity minion, MinionUpgradeLevels.LevelStats stats) {
        if (!(minion.level() instanceof ServerLevel level)) {
            return false;
        }
        BlockPos origin = minion.blockPosition();
        boolean waterNearby = false;
        // Looks for water only in the minion's own layer and the one below, range blocks each way;
        // a single water block is enough.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-stats.range(), -1, -stats.range()), origin.offset(stats.range(), 0, stats.range()))) {
            if (level.getFluidState(pos).is(FluidTags.WATER)) {
                waterNearby = true;
                break;
            }
        }
        if (!waterNearby) {
            return false;
        }
        // Each fish has a 1-in-4 chance. If it does not fit in storage it is not dropped, and the
        // attempt counts as failed.
        ItemStack fish = switch (level.getRandom().nextInt(4)) {
            case 0 -> new ItemStack(Items.COD);
            case 1 -> new ItemStack(Items.SALMON);
            case 2 -> new ItemStack(Items.TROPICAL_FISH);
            default -> new ItemStack(Items.PUFFERFISH);
        };
        return minion.tryInsertLoot(fish);
    }

    private static boolean workLumber(MinionEntity minion, MinionUpgradeLevels.LevelStats stats) {
        if (!(minion.level() instanceof ServerLevel level)) {
            return false;
        }
        BlockPos target = findBlock(level, minion.blockPosition(), stats.range(), (state, pos) -> state.is(BlockTags.LOGS));
        if (target == null) {
            return false;
        }
        BlockState state = level.getBlockState(target);
        List<ItemStack> drops = Block.getDrops(state, level, target, null, minion, minion.getMainHandItem());
        level.destroyBlock(target, false, minion);
        for (ItemStack drop : drops) {
            if (!minion.tryInsertLoot(drop)) {
                Block.popResource(level, target, drop);
            }
        }
        return true;
    }

    private static boolean workCollector(MinionEntity minion, MinionUpgradeLevels.LevelStats stats) {
        if (!(minion.level() instanceof ServerLevel level)) {
            return false;
        }
        AABB box = minion.getBoundingBox().inflate(stats.range());
        // Skips items still under pickup delay and takes the nearest by squared distance. The
        // entity is discarded only after a copy of its stack is accepted, so full storage leaves
        // it on the ground.
        List<ItemEntity> entities = level.getEntitiesOfClass(ItemEntity.class, box, item -> !item.hasPickUpDelay());
        if (entities.isEmpty()) {
            return false;
        }
        ItemEntity nearest = entities.stream().min(Comparator.comparingDouble(item -> item.distanceToSqr(minion))).orElse(null);
        if (nearest == null) {
            return false;
        }
        ItemStack stack = nearest.getItem();
        if (minion.tryInsertLoot(stack.copy())) {
            nearest.discard();
            return true;
        }
        return false;
    }

    private static boolean workCrafter(MinionEntity minion, MinionUpgradeLevels.LevelStats stats) {
        // Takes up to 3 wheat from the linked chest. A short pull, or wheat whose bread did not
        // fit, goes into the minion's storage or is dropped at its feet, not back into the chest.
        ItemStack wheat = MinionChestLink.extractItem(minion, new ItemStack(Items.WHEAT), 3);
        if (wheat.getCount() >= 3) {
            if (minion.tryInsertLoot(new ItemStack(Items.BREAD))) {
                return true;
            }
            keepOrDrop(minion, wheat);
            return false;
        }
        keepOrDrop(minion, wheat);
        // Reached only when no bread was made: one oak log becomes 4 oak planks. Neither recipe
        // uses range or level.
        ItemStack log = MinionChestLink.extractItem(minion, new ItemStack(Items.OAK_LOG), 1);
        if (!log.isEmpty()) {
            return minion.tryInsertLoot(new ItemStack(Items.OAK_PLANKS, 4));
        }
        return false;
    }

    private static void keepOrDrop(MinionEntity minion, ItemStack stack) {
        if (!stack.isEmpty() && !minion.tryInsertLoot(stack)) {
            Block.popResource(minion.level(), minion.blockPosition(), stack);
        }
    }

    private static boolean workSeller(MinionEntity minion, MinionUpgradeLevels.LevelStats stats) {
        return MinionSellService.trySellFromChest(minion);
    }

    private static boolean workSlayer(MinionEntity minion, MinionUpgradeLevels.LevelStats stats) {
        if (!(minion.level() instanceof ServerLevel level)) {
            return false;
        }
        AABB box = minion.getBoundingBox().inflate(stats.range());
        // Only live monsters without a current target are candidates. With none in range, the
        // minion still produces one rotten flesh, which counts as work if it fits.
        List<Monster> mobs = level.getEntitiesOfClass(Monster.class, box, mob -> mob.isAlive() && mob.getTarget() == null);
        if (mobs.isEmpty()) {
            return minion.tryInsertLoot(new ItemStack(Items.ROTTEN_FLESH));
        }
        // A random candidate takes 20 damage from the minion. The action succeeds whether or not
        // the monster dies, and rotten flesh spawns at it only on a kill.
        Monster target = mobs.get(level.getRandom().nextInt(mobs.size()));
        target.hurt(level.damageSources().mobAttack(minion), (float) 20);
        if (!target.isAlive()) {
            target.spawnAtLocation(level, new ItemStack(Items.ROTTEN_FLESH));
        }
        return true;
    }

    /**
     * Scans a cube of side 2 × range + 1 (1331 positions for range 5), skipping the origin and the
     * block above it. Returns the closest match by squared distance, or null if none; on a tie the
     * earlier position wins. immutable() is needed because betweenClosed reuses a single mutable
     * position.
     */
    private static BlockPos findBlock(ServerLevel level, BlockPos origin, int range, BlockMatcher matcher) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-range, -range, -range), origin.offset(range, range, range))) {
            if (pos.equals(origin) || pos.equals(origin.above())) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (!matcher.test(state, pos)) {
                continue;
            }
            double dist = pos.distSqr(origin);
            if (dist < bestDist) {
                bestDist = dist;
                best = pos.immutable();
            }
        }
        return best;
    }

    @FunctionalInterface
    private interface BlockMatcher {
        boolean test(BlockState state, BlockPos pos);
    }
}
