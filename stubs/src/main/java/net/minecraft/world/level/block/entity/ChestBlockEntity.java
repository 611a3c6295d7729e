// Stand-in for Minecraft's ChestBlockEntity (net.minecraft.world.level.block.entity): the block entity of a chest.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity implements Container {
    public static final BlockEntityType<ChestBlockEntity> TYPE = new BlockEntityType<>(ChestBlockEntity::new, Set.of(Blocks.CHEST));
    /**
     * saveAdditional and loadAdditional are not overridden, so these slots are not saved, unlike
     * Minecraft's chest.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    protected ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        this(TYPE, pos, state);
    }

    // The chest's 27 slots.
    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = ContainerHelper.removeItem(items, slot, amount);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true; Minecraft's checks that the chest is still in place and the player within
        // reach.
        return true;
    }

    @Override
    public void clearContent() {
        items.replaceAll(stack -> ItemStack.EMPTY);
    }
}
