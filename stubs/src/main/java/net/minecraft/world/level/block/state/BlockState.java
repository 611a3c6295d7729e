// Stand-in for Minecraft's BlockState (net.minecraft.world.level.block.state): a block in one of its states.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Carries no property values, only its block; CropBlock tells its ages apart by which object a
 * state is, where Minecraft's states hold a property map.
 */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.getOrThrow(tag).contains(BuiltInRegistries.BLOCK.wrapAsHolder(block));
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    // Every block but air is solid here.
    public boolean blocksMotion() {
        return !isAir();
    }

    // Unbreakable blocks have -1.
    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.destroyTime;
    }

    public boolean requiresCorrectToolForDrops() {
        return block.requiresCorrectToolForDrops;
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return block.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public SoundType getSoundType() {
        return block.getSoundType(this);
    }
}
