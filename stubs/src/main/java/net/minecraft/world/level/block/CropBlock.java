// Stand-in for Minecraft's CropBlock (net.minecraft.world.level.block): a crop with one state per age, 0 to 7.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    public static final int MAX_AGE = 7;
    private final List<BlockState> statesByAge = new ArrayList<>();

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        for (int age = 0; age <= MAX_AGE; age++) {
            statesByAge.add(age == 0 ? defaultBlockState() : new BlockState(this));
        }
    }

    public BlockState getStateForAge(int age) {
        // Clamps age to 0..7 (9 gives the age-7 state); Minecraft's throws outside that range.
        return statesByAge.get(Math.max(0, Math.min(MAX_AGE, age)));
    }

    public boolean isMaxAge(BlockState state) {
        return statesByAge.indexOf(state) == MAX_AGE;
    }
}
