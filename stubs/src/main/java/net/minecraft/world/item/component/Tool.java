// Stand-in for Minecraft's Tool (net.minecraft.world.item.component): mining rules and speed of a tool item.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(List<Tool.Rule> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {
    public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        public static Rule minesAndDrops(HolderSet<Block> blocks, float speed) {
            return new Rule(blocks, Optional.of(speed), Optional.of(true));
        }
    }

    // The first rule naming the block and saying whether it drops decides; with none, it does not.
    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.correctForDrops().isPresent() && rule.blocks().contains(BuiltInRegistries.BLOCK.wrapAsHolder(state.getBlock()))) {
                return rule.correctForDrops().get();
            }
        }
        return false;
    }
}
