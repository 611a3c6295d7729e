// Stand-in for Minecraft's BlockBehaviour (net.minecraft.world.level.block.state): a block's settings, only what the mod calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

public abstract class BlockBehaviour {
    protected final SoundType soundType;
    protected final float destroyTime;
    protected final boolean requiresCorrectToolForDrops;

    /**
     * Copies only sound, destroy time and the tool rule; explosion resistance and occlusion set on
     * Properties go no further, unlike Minecraft's block.
     */
    protected BlockBehaviour(Properties properties) {
        this.soundType = properties.soundType;
        this.destroyTime = properties.destroyTime;
        this.requiresCorrectToolForDrops = properties.requiresCorrectToolForDrops;
    }

    protected abstract MapCodec<? extends Block> codec();

    // A full cube unless the block says otherwise.
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Block.box(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        private float destroyTime;
        private float explosionResistance;
        private SoundType soundType = SoundType.STONE;
        private boolean canOcclude = true;
        private boolean requiresCorrectToolForDrops;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }
    }
}
