/*
 * Menu that shows the 27 artefacts stored inside one armor piece as editable slots, followed by
 * the player's 27 main inventory slots and 9 hotbar slots. The selected piece is synced through a
 * single ContainerData value, and setting it to a different valid piece reloads the grid from that
 * armor stack. Each write to an artefact slot, and closing the menu, saves the whole grid back
 * into the armor item on the server and refreshes buffs through ArtefactBuffHandler. Grid slots
 * accept, release and show items only while the selected armor slot holds a Trupe suit piece.
 */
package br.com.torsania.truperpg.artefact;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ArtefactStorageMenu extends AbstractContainerMenu {

	public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "truperpg");
	/**
	 * The factory receives the opener's extra buffer, so the three-argument constructor can read
	 * the piece index as a VarInt.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<ArtefactStorageMenu>> TYPE = MENUS.register("artefact_storage",
			() -> IMenuTypeExtension.create(ArtefactStorageMenu::new));

	private static final int ARTEFACT_SLOT_COUNT = ArtefactSlots.COUNT;
	private static final int PLAYER_INV_START = ARTEFACT_SLOT_COUNT;
	/**
	 * Menu slot layout: 0..26 are artefacts, 27..53 are main inventory and 54..62 are the hotbar.
	 */
	private static final int HOTBAR_START = PLAYER_INV_START + 27;

	private final Player player;
	private int piece;
	private final SimpleContainer artefactContainer = new SimpleContainer(ARTEFACT_SLOT_COUNT);
	/**
	 * True only while loadArtefactsFromArmor runs; persistArtefactsToArmor returns early then, so
	 * a reload is never written straight back into the armor.
	 */
	private boolean loadingContainer;

	private final ContainerData pieceData = new ContainerData() {
		@Override
		public int get(int index) {
			return piece;
		}

		@Override
		public void set(int index, int value) {
			// Invalid values are dropped, which keeps piece within 0..3.
			if (!ArtefactSlots.isValidPiece(value)) {
				return;
			}
			// The grid is reloaded only when the piece actually changes; the same value leaves its
			// contents untouched.
			if (value != piece) {
				piece = value;
				loadArtefactsFromArmor();
			} else {
				piece = value;
			}
		}

		@Override
		public int getCount() {
			return 1;
		}
	};

	public ArtefactStorageMenu(int containerId, Inventory playerInventory) {
		// Without extra data, the menu opens the piece chosen by
		// TrupeSuitArtefacts.firstEquippedPiece.
		this(containerId, playerInventory, TrupeSuitArtefacts.firstEquippedPiece(playerInventory.player),
				playerInventory.player);
	}

	public ArtefactStorageMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extra) {
		this(containerId, playerInventory, extra.readVarInt(), playerInventory.player);
	}

	public ArtefactStorageMenu(int containerId, Inventory playerInventory, int piece, Player player) {
		super(TYPE.get(), containerId);
		this.player = player;
		// An out-of-range index from the buffer or the caller is replaced by the first equipped
		// piece.
		this.piece = ArtefactSlots.isValidPiece(piece) ? piece
				: TrupeSuitArtefacts.firstEquippedPiece(player);

		for (int i = 0; i < ARTEFACT_SLOT_COUNT; i++) {
			this.addSlot(new Slot(artefactContainer, i,
					ArtefactSlots.artefactX(i), ArtefactSlots.artefactY(i)) {
				@Override
				public void set(ItemStack stack) {
					// Every slot write, whether from a click or from quickMoveStack, saves the
					// whole grid to the armor.
					super.set(stack);
					ArtefactStorageMenu.this.persistArtefactsToArmor();
				}

				@Override
				public boolean mayPlace(ItemStack stack) {
					return ArtefactStorageMenu.this.canEditPiece()
							&& (stack.isEmpty() || ArtefactDefinitions.isArtefact(stack));
				}

				@Override
				public boolean mayPickup(Player player) {
					return ArtefactStorageMenu.this.canEditPiece();
				}

				@Override
				public int getMaxStackSize() {
					return 1;
				}

				@Override
				public int getMaxStackSize(ItemStack stack) {
					return 1;
				}

				@Override
				public boolean isActive() {
					return ArtefactStorageMenu.this.canEditPiece();
				}
			});
		}

		for (int row = 0; row < ArtefactSlots.GRID_ROWS; row++) {
			for (int col = 0; col < ArtefactSlots.GRID_COLS; col++) {
				// Inventory indices 9..35 skip the hotbar's 0..8; for example, row 2, col 4 is
				// index 4 + 18 + 9 = 31.
				this.addSlot(new Slot(playerInventory, col + row * 9 + 9,
						ArtefactSlots.playerInvX(col),
						ArtefactSlots.playerInvY(row)));
			}
		}

		for (int col = 0; col < 9; col++) {
			this.addSlot(new Slot(playerInventory, col, ArtefactSlots.hotbarX(col), ArtefactSlots.HOTBAR_TOP));
		}

		// Registers piece as synced data, so the client's pieceData.set receives the server's
		// value.
		this.addDataSlots(this.pieceData);
		// Runs after all slots exist, so the grid starts with the selected armor's stored
		// artefacts.
		loadArtefactsFromArmor();
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		ItemStack original = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (slot != null && slot.hasItem()) {
			ItemStack stack = slot.getItem();
			original = stack.copy();
			if (index < ARTEFACT_SLOT_COUNT) {
				if (!this.moveItemStackTo(stack, PLAYER_INV_START, PLAYER_INV_START + 36, false)) {
					return ItemStack.EMPTY;
				}
			} else if (index < PLAYER_INV_START + 36) {
				// For example, a main inventory index 30 targets hotbar 54..62, and hotbar index
				// 58 targets main 27..53.
				int otherStart = index < HOTBAR_START ? HOTBAR_START : PLAYER_INV_START;
				int otherEnd = index < HOTBAR_START ? HOTBAR_START + 9 : HOTBAR_START;
				// The grid is tried only when the piece is editable, matching the slots' own
				// mayPlace rule.
				if (ArtefactDefinitions.isArtefact(stack) && canEditPiece()) {
					if (!this.moveItemStackTo(stack, 0, ARTEFACT_SLOT_COUNT, false)
							&& !this.moveItemStackTo(stack, otherStart, otherEnd, false)) {
						return ItemStack.EMPTY;
					}
				} else if (!this.moveItemStackTo(stack, otherStart, otherEnd, false)) {
					return ItemStack.EMPTY;
				}
			} else {
				return ItemStack.EMPTY;
			}
			if (stack.isEmpty()) {
				slot.set(ItemStack.EMPTY);
			} else {
				slot.set(stack);
			}
			// An unchanged count means nothing moved, so the original copy is not returned.
			if (stack.getCount() == original.getCount()) {
				return ItemStack.EMPTY;
			}
			slot.onTake(player, stack);
		}
		return original;
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// Saving after super.removed makes sure closing the menu stores the grid on the server.
		persistArtefactsToArmor();
	}

	@Override
	public boolean stillValid(Player player) {
		// The menu stays open only while the selected armor slot holds a Trupe suit piece.
		return TrupeSuitArtefacts.isTrupesuit(getArmorStack());
	}

	public Player player() {
		return player;
	}

	public int piece() {
		return piece;
	}

	public boolean canEditPiece() {
		return TrupeSuitArtefacts.isTrupesuit(getArmorStack());
	}

	public ItemStack getArmorStack() {
		// Reads the armor slot live for the current piece, so it follows any change made through
		// pieceData.
		return player.getInventory().getItem(ArtefactSlots.inventoryIndex(piece));
	}

	private void loadArtefactsFromArmor() {
		loadingContainer = true;
		try {
			TrupeSuitArtefacts.loadAllArtefacts(getArmorStack(), artefactContainer);
		} finally {
			loadingContainer = false;
		}
	}

	private void persistArtefactsToArmor() {
		// The client never writes, and neither does a reload in progress; only the server copy is
		// saved.
		if (loadingContainer || player.level().isClientSide()) {
			return;
		}
		ItemStack armor = getArmorStack();
		if (!TrupeSuitArtefacts.isTrupesuit(armor)) {
			return;
		}
		TrupeSuitArtefacts.writeAllArtefacts(armor, player.registryAccess(), artefactContainer);
		// The written stack is set back into the same armor slot before buffs are recomputed.
		player.getInventory().setItem(ArtefactSlots.inventoryIndex(piece), armor);
		ArtefactBuffHandler.refresh(player);
	}

	public boolean isTrupesuitPiece(int pieceIndex) {
		// Checks any piece index, not only the selected one.
		return TrupeSuitArtefacts.isTrupesuit(player.getInventory().getItem(ArtefactSlots.inventoryIndex(pieceIndex)));
	}
}
