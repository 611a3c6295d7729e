/*
 * Builds the forge's container menu on either side from a block position. If a
 * NidavellirForgeBlockEntity is found there, the menu wraps its item list in ForgeContainer and
 * adds five input slots and a take-only result slot ahead of 27 inventory and 9 hotbar slots.
 * Progress and fuel come from the block entity's ContainerData, or from a blank
 * SimpleContainerData when no forge is found, and are synced through addDataSlots. While open, the
 * menu installs a callback so server ticks refresh its forge slots, and it clears that callback
 * when closed. It stays valid only while the player is within 8 blocks and the multiblock is
 * intact.
 */
package br.com.torsania.truperpg.blocks.nidavellir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu da Forja Nidavellir.
 *
 * <p>Segue o padrão vanilla: o jogador coloca os insumos nos slots dedicados
 * e a saída é produzida ao fim do tempo de forja.
 */
public class NidavellirForgeMenu extends AbstractContainerMenu {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "truperpg");

    public static final DeferredHolder<MenuType<?>, MenuType<NidavellirForgeMenu>> TYPE =
            MENUS.register(
                    "nidavellir_forge",
                    () -> IMenuTypeExtension.create(NidavellirForgeMenu::new));

    private static final int FORGE_SLOT_COUNT = NidavellirForgeLayout.FORGE_SLOT_COUNT;
    private static final int OUTPUT_SLOT = NidavellirForgeLayout.OUTPUT_SLOT_INDEX;
    /**
     * Menu slot indexes when the forge exists: 0 to 4 are inputs, 5 is the output, 6 to 32 the
     * main inventory and 33 to 41 the hotbar. quickMoveStack relies on these ranges.
     */
    private static final int PLAYER_INV_START = FORGE_SLOT_COUNT;
    /**
     * 6 + 27 = 33, the first hotbar index.
     */
    private static final int HOTBAR_START = PLAYER_INV_START + 27;

    private final NidavellirForgeBlockEntity blockEntity;
    private final ForgeContainer forgeContainer;
    private final Inventory playerInventory;
    private final ContainerData data;

    public NidavellirForgeMenu(int containerId, Inventory playerInventory) {
        // BlockPos.ZERO is used as the position, so this menu gets forge slots only if a forge
        // block entity is there.
        this(containerId, playerInventory, BlockPos.ZERO);
    }

    public NidavellirForgeMenu(
            int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extra) {
        // Client-side path used by the registered menu type: the forge position written into the
        // open packet is read back here.
        this(containerId, playerInventory, extra.readBlockPos());
    }

    public NidavellirForgeMenu(
            int containerId, Inventory playerInventory, BlockPos pos) {
        super(TYPE.get(), containerId);
        this.playerInventory = playerInventory;
        // Looked up in the player's own level, so on the client this finds the client copy of the
        // block entity.
        this.blockEntity = playerInventory.player.level().getBlockEntity(pos)
                instanceof NidavellirForgeBlockEntity be ? be : null;
        this.forgeContainer = blockEntity != null ? new ForgeContainer(blockEntity, this) : null;
        // The blank holder still gives addDataSlots DATA_COUNT entries, so syncing lines up even
        // without a forge.
        this.data = blockEntity != null
                ? blockEntity.dataAccess()
                : new SimpleContainerData(NidavellirForgeBlockEntity.DATA_COUNT);

        if (blockEntity != null && forgeContainer != null) {
            // Lets each server tick of the forge push slot changes through this menu; removed
            // clears it again.
            blockEntity.setInventorySyncCallback(this::refreshForgeSlots);

            for (int i = 0; i < NidavellirForgeLayout.INPUT_SLOT_COUNT; i++) {
                // Input slot i maps straight to block entity item i, placed at the layout's
                // coordinates for that index.
                addSlot(new Slot(
                        forgeContainer,
                        i,
                        NidavellirForgeLayout.forgeSlotX(i),
                        NidavellirForgeLayout.forgeSlotY(i)));
            }

            // Added after the five inputs, so it sits at menu index 5, matching OUTPUT_SLOT.
            addSlot(new ForgeResultSlot(
                    playerInventory.player,
                    blockEntity,
                    forgeContainer,
                    OUTPUT_SLOT,
                    NidavellirForgeLayout.forgeSlotX(OUTPUT_SLOT),
                    NidavellirForgeLayout.forgeSlotY(OUTPUT_SLOT)));
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indexes 9 to 35 are the main rows. For example, row 1, column 2 is 2 +
                // 9 + 9 = 20.
                addSlot(new Slot(
                        playerInventory,
                        col + row * 9 + 9,
                        NidavellirForgeLayout.playerInvX(col),
                        NidavellirForgeLayout.playerInvY(row)));
            }
        }

        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(
                    playerInventory,
                    col,
                    NidavellirForgeLayout.hotbarX(col),
                    NidavellirForgeLayout.HOTBAR_TOP));
        }

        // Registers the four ints so the server's values reach the client copy of this menu.
        addDataSlots(data);
    }

    public NidavellirForgeMenu(
            int containerId, Inventory playerInventory, NidavellirForgeBlockEntity blockEntity) {
        // Entry point used by the block entity; it goes through the same position lookup as the
        // client constructor.
        this(containerId, playerInventory, blockEntity.getBlockPos());
    }

    /** Progresso atual do craft (0 … {@link #getMaxProgress()}). */
    public int getProgress() {
        return data.get(NidavellirForgeBlockEntity.DATA_PROGRESS);
    }

    /** Tempo total de forja da receita correspondente, em ticks. */
    public int getMaxProgress() {
        return data.get(NidavellirForgeBlockEntity.DATA_MAX_PROGRESS);
    }

    /** Chama de combustível restante (ticks). */
    public int getFuelBurnTime() {
        return data.get(NidavellirForgeBlockEntity.DATA_FUEL_BURN);
    }

    public int getMaxFuelBurnTime() {
        return data.get(NidavellirForgeBlockEntity.DATA_MAX_FUEL_BURN);
    }

    public boolean isCrafting() {
        // Both values must be positive, so the tick that finishes a craft and resets progress
        // reads as not crafting.
        return getMaxProgress() > 0 && getProgress() > 0;
    }

    /** Combustível: ativo enquanto ainda restar tempo de queima. */
    public boolean isBurning() {
        return getFuelBurnTime() > 0;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (blockEntity != null) {
            // Stops later forge ticks from calling into a closed menu.
            blockEntity.clearInventorySyncCallback();
        }
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
    }

    /** Reenvia o estado atual do BE para os slots da forja após mutações server-side. */
    private void refreshForgeSlots() {
        // The refresh is done only on the server, where slot changes are sent on to the client.
        if (playerInventory.player.level().isClientSide()) {
            return;
        }
        for (int index = 0; index < FORGE_SLOT_COUNT; index++) {
            Slot slot = slots.get(index);
            // Slot.setChanged reaches ForgeContainer.setChanged, which marks the block entity and
            // calls slotsChanged.
            slot.setChanged();
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        // A copy is taken before moving, so the counts can be compared and the copy returned
        // afterwards.
        original = stack.copy();

        // Output and input stacks go to the player inventory. Because the last argument is true,
        // filling starts from the hotbar end.
        if (index == OUTPUT_SLOT) {
            if (!moveItemStackTo(stack, PLAYER_INV_START, HOTBAR_START + 9, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INV_START) {
            if (!moveItemStackTo(stack, PLAYER_INV_START, HOTBAR_START + 9, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < HOTBAR_START) {
            // Main inventory stacks go only into the five input slots. The end index is exclusive,
            // so the output slot is never filled.
            if (!moveItemStackTo(stack, 0, OUTPUT_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Hotbar stacks try the main inventory first, then the input slots.
            if (!moveItemStackTo(stack, PLAYER_INV_START, HOTBAR_START, true)
                    && !moveItemStackTo(stack, 0, OUTPUT_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (stack.isEmpty()) {
            // A fully moved stack leaves the slot cleared.
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // Nothing moved, so EMPTY is returned and the caller stops repeating the move.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }

        // Runs onTake so the result slot can notify the block entity.
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        if (blockEntity == null || blockEntity.getLevel() == null) {
            return false;
        }
        BlockPos pos = blockEntity.getBlockPos();
        // 64.0 is 8 blocks squared, measured to the block's centre. The structure is rechecked
        // too, so breaking a brick invalidates the menu.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0
                && NidavellirForgeMultiblock.isValid(blockEntity.getLevel(), pos);
    }

    /**
     * Container view over the block entity's list, not a copy. Each notifying change marks the
     * block entity and calls this menu's slotsChanged.
     */
    private static final class ForgeContainer implements Container {

        private final NidavellirForgeBlockEntity blockEntity;
        private final NidavellirForgeMenu menu;

        private ForgeContainer(NidavellirForgeBlockEntity blockEntity, NidavellirForgeMenu menu) {
            this.blockEntity = blockEntity;
            this.menu = menu;
        }

        @Override
        public int getContainerSize() {
            return FORGE_SLOT_COUNT;
        }

        @Override
        public boolean isEmpty() {
            return blockEntity.items().stream().allMatch(ItemStack::isEmpty);
        }

        @Override
        public ItemStack getItem(int slot) {
            return blockEntity.items().get(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            ItemStack stack = blockEntity.items().get(slot);
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
            // split takes up to amount from the stored stack and returns that part; an emptied
            // stack is replaced with EMPTY.
            ItemStack result = stack.split(amount);
            if (stack.isEmpty()) {
                blockEntity.items().set(slot, ItemStack.EMPTY);
            }
            notifyChanged();
            return result;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            ItemStack stack = blockEntity.items().get(slot);
            // Takes the whole stack without notifying the block entity or the menu.
            blockEntity.items().set(slot, ItemStack.EMPTY);
            return stack;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            blockEntity.items().set(slot, stack);
            // The clamp happens after storing, and it applies because the list holds this same
            // stack object.
            if (stack.getCount() > getMaxStackSize()) {
                stack.setCount(getMaxStackSize());
            }
            if (slot != OUTPUT_SLOT) {
                // Alterações no slot de saída não disparam notificação.
                notifyChanged();
            }
        }

        @Override
        public void setChanged() {
            notifyChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        @Override
        public void clearContent() {
            // Clears all six slots, output included, with a single notification.
            for (int i = 0; i < FORGE_SLOT_COUNT; i++) {
                blockEntity.items().set(i, ItemStack.EMPTY);
            }
            notifyChanged();
        }

        private void notifyChanged() {
            blockEntity.setChanged();
            // Calls the menu's slotsChanged override, which only runs the base behaviour.
            menu.slotsChanged(ForgeContainer.this);
        }
    }

    private static final class ForgeResultSlot extends Slot {

        private final NidavellirForgeBlockEntity blockEntity;

        private ForgeResultSlot(
                Player player,
                NidavellirForgeBlockEntity blockEntity,
                Container container,
                int slot,
                int x,
                int y) {
            super(container, slot, x, y);
            this.blockEntity = blockEntity;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Items can never be placed into the result slot; it is filled only by the forge tick.
            return false;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            // Informs the block entity before the base onTake handling runs.
            blockEntity.onCraftResultTaken();
            super.onTake(player, stack);
        }
    }
}
