/*
 * Links a minion to a chest or other container block within 30 blocks and moves items in and out
 * of that container on the server. Every call re-resolves the container from the position stored
 * on the minion, so a chest that is broken or replaced after linking yields null or false instead
 * of a stale reference. On a client level each method returns false, null or empty. Each operation
 * that changes slots then marks the block entity, and the other half of a double chest, as changed
 * and sends a block update.
 */
package br.com.torsania.truperpg.minions;

import br.com.torsania.truperpg.marketplace.ItemStackSerialization;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class MinionChestLink {
	/**
	 * Measured in blocks from the minion's block position and compared squared (900). A chest 30
	 * blocks straight away gives 900 and is accepted. Offsets of (21, 0, 22) give 441 + 484 = 925
	 * and are rejected.
	 */
	public static final int MAX_LINK_DISTANCE = 30;

	private MinionChestLink() {
	}

	/**
	 * Fails on a client level, on a position that is not a chest or container, or beyond
	 * MAX_LINK_DISTANCE. It does not check ownership.
	 */
	public static boolean linkTo(MinionEntity minion, BlockPos chestPos) {
		if (!(minion.level() instanceof ServerLevel level) || !isValidChest(level, chestPos)) {
			return false;
		}
		double maxDistSq = (double) MAX_LINK_DISTANCE * MAX_LINK_DISTANCE;
		if (minion.blockPosition().distSqr(chestPos) > maxDistSq) {
			return false;
		}
		// The immutable copy stops a mutable BlockPos passed in by the caller from shifting the
		// stored link later.
		minion.setLinkedChest(chestPos.immutable());
		return true;
	}

	/**
	 * True only while the block at the stored position still resolves to a container.
	 */
	public static boolean hasValidLink(MinionEntity minion) {
		if (!(minion.level() instanceof ServerLevel level)) {
			return false;
		}
		BlockPos pos = minion.getLinkedChest();
		return pos != null && getLinkedContainer(minion, level, pos) != null;
	}

	public static Container getLinkedContainer(MinionEntity minion) {
		if (!(minion.level() instanceof ServerLevel level)) {
			return null;
		}
		BlockPos pos = minion.getLinkedChest();
		if (pos == null) {
			return null;
		}
		return getLinkedContainer(minion, level, pos);
	}

	/**
	 * For a ChestBlock, ChestBlock.getContainer returns the combined container of both halves of a
	 * double chest. The true flag asks for it even when the chest is blocked from opening. Any
	 * other block entity that implements Container, such as a barrel, is used directly.
	 */
	private static Container getLinkedContainer(MinionEntity minion, ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		if (state.getBlock() instanceof ChestBlock) {
			return ChestBlock.getContainer((ChestBlock) (Object) state.getBlock(), state, level, pos, true);
		}
		BlockEntity blockEntity = level.getBlockEntity(pos);
		if (blockEntity instanceof Container container) {
			return container;
		}
		return null;
	}

	/**
	 * An empty stack counts as success without touching the container. The caller's stack is never
	 * changed because the method works on a copy. Slots are filled in order: matching stacks are
	 * topped up to their max size and the first empty slot takes everything left. For 20 items
	 * with slot 0 holding 60 of 64, slot 0 takes 4 and the next empty slot takes 16. A partial fit
	 * stays in the container and returns false.
	 */
	public static boolean insertItems(MinionEntity minion, ItemStack stack) {
		if (stack.isEmpty()) {
			return true;
		}
		if (!(minion.level() instanceof ServerLevel level)) {
			return false;
		}
		BlockPos pos = minion.getLinkedChest();
		if (pos == null) {
			return false;
		}
		Container container = getLinkedContainer(minion, level, pos);
		if (container == null) {
			return false;
		}

		ItemStack remaining = stack.copy();
		for (int slot = 0; slot < container.getContainerSize() && !remaining.isEmpty(); slot++) {
			ItemStack existing = container.getItem(slot);
			if (existing.isEmpty()) {
				container.setItem(slot, remaining.copy());
				remaining = ItemStack.EMPTY;
			} else if (ItemStack.isSameItemSameComponents(existing, remaining)) {
				int move = Math.min(remaining.getCount(), existing.getMaxStackSize() - existing.getCount());
				if (move > 0) {
					existing.grow(move);
					remaining.shrink(move);
					container.setItem(slot, existing);
				}
			}
		}
		// Marked even when nothing moved.
		markContainerChanged(level, pos, container);
		return remaining.isEmpty();
	}

	/**
	 * Takes up to amount items that match template's item and components, scanning slots in order.
	 * With 4 and 3 in the chest and 10 requested, it returns 7. The result is a copy of the
	 * template with the count taken.
	 */
	public static ItemStack extractItem(MinionEntity minion, ItemStack template, int amount) {
		Container container = getLinkedContainer(minion);
		if (container == null || template.isEmpty() || amount <= 0) {
			return ItemStack.EMPTY;
		}
		// Counts down from amount. The difference from amount is what was actually taken.
		int remaining = amount;
		for (int slot = 0; slot < container.getContainerSize() && remaining > 0; slot++) {
			ItemStack stack = container.getItem(slot);
			if (stack.isEmpty() || !ItemStack.isSameItemSameComponents(stack, template)) {
				continue;
			}
			int take = Math.min(remaining, stack.getCount());
			stack.shrink(take);
			// A drained slot is set to EMPTY rather than left holding a zero-count stack.
			container.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
			remaining -= take;
		}
		if (minion.level() instanceof ServerLevel level && minion.getLinkedChest() != null) {
			markContainerChanged(level, minion.getLinkedChest(), container);
		}
		int extracted = amount - remaining;
		// The result takes the template's item and components, which match every stack taken
		// because of the isSameItemSameComponents filter.
		return extracted <= 0 ? ItemStack.EMPTY : template.copyWithCount(extracted);
	}

	/**
	 * lines sums quantities per base item id in first-seen order. removedStacks holds an
	 * unmodified copy of each whole stack taken out.
	 */
	public record ChestBatchRemoval(List<ChestBatchRemoval.SellLine> lines, List<ItemStack> removedStacks) {
		public boolean isEmpty() {
			return lines == null || lines.isEmpty();
		}

		public record SellLine(String itemId, int quantity) {
		}
	}

	/**
	 * Removes every whole stack whose base item id is non-blank and priced above zero by
	 * priceLookup. Slots of 64 wheat, 10 wheat and 5 zero-priced dirt give one line of wheat ×74
	 * and two removed stacks, and the dirt stays. When nothing qualifies, the container is not
	 * marked.
	 */
	public static ChestBatchRemoval removeAllSellable(MinionEntity minion, java.util.function.ToDoubleFunction<String> priceLookup) {
		Container container = getLinkedContainer(minion);
		if (container == null) {
			return new ChestBatchRemoval(List.of(), List.of());
		}
		// LinkedHashMap keeps the lines in slot order of first appearance.
		java.util.Map<String, Integer> quantities = new java.util.LinkedHashMap<>();
		java.util.List<ItemStack> removedStacks = new java.util.ArrayList<>();
		for (int slot = 0; slot < container.getContainerSize(); slot++) {
			ItemStack stack = container.getItem(slot);
			if (stack.isEmpty()) {
				continue;
			}
			String itemId = ItemStackSerialization.baseItemId(stack);
			if (itemId.isBlank() || priceLookup.applyAsDouble(itemId) <= 0.0D) {
				continue;
			}
			// The stack is copied before the slot is cleared, so the recorded stack keeps its
			// count and components.
			removedStacks.add(stack.copy());
			quantities.merge(itemId, stack.getCount(), Integer::sum);
			container.setItem(slot, ItemStack.EMPTY);
		}
		if (removedStacks.isEmpty()) {
			return new ChestBatchRemoval(List.of(), List.of());
		}
		if (minion.level() instanceof ServerLevel level && minion.getLinkedChest() != null) {
			markContainerChanged(level, minion.getLinkedChest(), container);
		}
		java.util.List<ChestBatchRemoval.SellLine> lines = new java.util.ArrayList<>(quantities.size());
		for (java.util.Map.Entry<String, Integer> entry : quantities.entrySet()) {
			lines.add(new ChestBatchRemoval.SellLine(entry.getKey(), entry.getValue()));
		}
		return new ChestBatchRemoval(lines, removedStacks);
	}

	/**
	 * A non-positive amount, an out-of-range slot or an empty slot returns EMPTY without changes.
	 * Asking 8 from a slot of 5 returns 5 and empties the slot.
	 */
	public static ItemStack removeFromSlot(MinionEntity minion, int slot, int amount) {
		if (amount <= 0) {
			return ItemStack.EMPTY;
		}
		Container container = getLinkedContainer(minion);
		if (container == null || slot < 0 || slot >= container.getContainerSize()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = container.getItem(slot);
		if (stack.isEmpty()) {
			return ItemStack.EMPTY;
		}
		int take = Math.min(amount, stack.getCount());
		ItemStack removed = stack.copyWithCount(take);
		stack.shrink(take);
		container.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
		if (minion.level() instanceof ServerLevel level && minion.getLinkedChest() != null) {
			markContainerChanged(level, minion.getLinkedChest(), container);
		}
		return removed;
	}

	/**
	 * Takes one item from the first non-empty slot, whatever the item, and returns false only when
	 * there is no container or it is empty.
	 */
	public static boolean removeOne(MinionEntity minion) {
		Container container = getLinkedContainer(minion);
		if (container == null) {
			return false;
		}
		for (int slot = 0; slot < container.getContainerSize(); slot++) {
			ItemStack stack = container.getItem(slot);
			if (stack.isEmpty()) {
				continue;
			}
			stack.shrink(1);
			container.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
			if (minion.level() instanceof ServerLevel level && minion.getLinkedChest() != null) {
				markContainerChanged(level, minion.getLinkedChest(), container);
			}
			return true;
		}
		return false;
	}

	public static boolean isValidChestBlock(ServerLevel level, BlockPos pos) {
		return isValidChest(level, pos);
	}

	/**
	 * Applies the same two cases as getLinkedContainer: any ChestBlock, or any block entity
	 * implementing Container.
	 */
	private static boolean isValidChest(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		if (state.getBlock() instanceof ChestBlock) {
			return true;
		}
		BlockEntity blockEntity = level.getBlockEntity(pos);
		return blockEntity instanceof Container;
	}

	/**
	 * The extra setChanged on RandomizableContainerBlockEntity covers chests whose container
	 * object is the block entity itself. A double chest's combined container is neither half, so
	 * the block entity at pos and its connected half are marked separately so both are saved. Flag
	 * 3 notifies neighbours and sends the update to clients.
	 */
	private static void markContainerChanged(ServerLevel level, BlockPos pos, Container container) {
		if (container instanceof net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity chest) {
			chest.setChanged();
		}
		BlockEntity blockEntity = level.getBlockEntity(pos);
		if (blockEntity != null) {
			blockEntity.setChanged();
		}
		BlockState state = level.getBlockState(pos);
		if (state.getBlock() instanceof ChestBlock) {
			BlockPos connected = ChestBlock.getConnectedBlockPos(pos, state);
			if (connected != null) {
				BlockEntity otherHalf = level.getBlockEntity(connected);
				if (otherHalf != null) {
					otherHalf.setChanged();
				}
			}
		}
		level.sendBlockUpdated(pos, state, state, 3);
	}
}
