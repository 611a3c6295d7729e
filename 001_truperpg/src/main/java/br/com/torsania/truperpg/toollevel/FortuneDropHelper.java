package br.com.torsania.truperpg.toollevel;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

/**
 * Onde a fortuna extra vale: minerios (tag c:ores) e o que eles dropam quebrados sem toque de
 * seda (minerio bruto, gema, po), nunca o proprio bloco.
 */
public final class FortuneDropHelper {

    private FortuneDropHelper() {
    }

    public static boolean isFortuneBlock(BlockState state) {
        return state.is(Tags.Blocks.ORES);
    }

    public static boolean isFortuneDrop(ItemStack stack) {
        return !(stack.getItem() instanceof BlockItem);
    }
}
