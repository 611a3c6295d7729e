// Stand-in for Minecraft's UseOnContext (net.minecraft.world.item.context): who used which stack on which block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockPos clickedPos;
    private final Direction clickedFace;

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos clickedPos) {
        // Without a face the click counts as on the top face; the game's context takes the face
        // from a block hit result.
        this(level, player, hand, stack, clickedPos, Direction.UP);
    }

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos clickedPos, Direction clickedFace) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.clickedPos = clickedPos;
        this.clickedFace = clickedFace;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItemInHand() {
        return stack;
    }

    public BlockPos getClickedPos() {
        return clickedPos;
    }

    public Direction getClickedFace() {
        return clickedFace;
    }
}
