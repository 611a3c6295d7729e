/*
 * Container menu for the rune table block that joins three slots backed by the block entity, the
 * 36 player inventory slots and eight synced integers. Every constructor ends in the BlockPos one,
 * which looks up a table block entity at that position in the player's level. Edits to table slots
 * go through TableContainer, which marks the block entity changed and calls slotsChanged; on the
 * server that asks the block entity to recompute its state. Option button clicks reach tryEnchant
 * only on the server. Without a table block entity the menu holds only player slots and a local
 * store of eight values.
 */
package br.com.torsania.truperpg.blocks.rune_table;

import br.com.torsania.truperpg.content.runas.ItemRuneTool;
import br.com.torsania.truperpg.content.runas.RunesEnchantQueries;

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
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class RuneEnchantedTableMenu extends AbstractContainerMenu {

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "truperpg");

    /**
     * The client-side factory is the buffer constructor, which reads a BlockPos first, so the
     * extra data sent when opening this menu must start with the table's position.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RuneEnchantedTableMenu>> TYPE =
            MENUS.register(
                    "rune_enchanted_table",
                    () -> IMenuTypeExtension.create(RuneEnchantedTableMenu::new));

    /**
     * Menu index layout: 0..2 table slots, 3..29 main inventory, 30..38 hotbar; quickMoveStack's
     * ranges depend on these boundaries.
     */
    private static final int TABLE_SLOT_COUNT = RuneEnchantedTableLayout.TABLE_SLOT_COUNT;
    private static final int PLAYER_INV_START = TABLE_SLOT_COUNT;
    private static final int HOTBAR_START = PLAYER_INV_START + 27;

    private final RuneEnchantedTableBlockEntity blockEntity;
    private final TableContainer tableContainer;
    private final ContainerData data;

    /**
     * Looks up BlockPos.ZERO, so unless a table is there the menu has no table slots.
     */
    public RuneEnchantedTableMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, BlockPos.ZERO);
    }

    public RuneEnchantedTableMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extra) {
        this(containerId, playerInventory, extra.readBlockPos());
    }

    public RuneEnchantedTableMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(TYPE.get(), containerId);

        Level level = playerInventory.player.level();
        // Any other block entity, or none, yields null; the methods below check for this before
        // using it.
        this.blockEntity = level.getBlockEntity(pos) instanceof RuneEnchantedTableBlockEntity table ? table : null;
        this.tableContainer = blockEntity != null ? new TableContainer(blockEntity, this) : null;
        // Eight values: 0..2 option indices, 3..5 option costs, 6 tier ordinal, 7 name seed, as
        // read by the getters below; the fallback keeps those getters and addDataSlots working
        // without a table.
        this.data = blockEntity != null ? blockEntity.dataAccess() : new SimpleContainerData(8);

        // Table slots are added first so they take menu indices 0..2.
        if (blockEntity != null && tableContainer != null) {
            for (int slot = 0; slot < TABLE_SLOT_COUNT; slot++) {
                this.addSlot(new TableSlot(
                        tableContainer,
                        slot,
                        RuneEnchantedTableLayout.tableSlotX(slot),
                        RuneEnchantedTableLayout.tableSlotY(slot)));
            }
        }

        // Empilha direto na textura vanilla (linhas em PLAYER_INV_TOP e PLAYER_INV_LEFT).
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Container index col + row * 9 + 9 skips the hotbar's 0..8: row 0 column 0 is 9,
                // row 2 column 8 is 35.
                this.addSlot(new Slot(
                        playerInventory,
                        col + row * 9 + 9,
                        RuneEnchantedTableLayout.playerInvX(col),
                        RuneEnchantedTableLayout.playerInvY(row)));
            }
        }

        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(
                    playerInventory,
                    col,
                    RuneEnchantedTableLayout.hotbarX(col),
                    RuneEnchantedTableLayout.HOTBAR_TOP));
        }

        // Registers the eight values so their changes are synced to the client.
        this.addDataSlots(data);
    }

    public RuneEnchantedTableMenu(int containerId, Inventory playerInventory, RuneEnchantedTableBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity.getBlockPos());
    }

    /**
     * The argument is an option bar, 0..2; anything else returns -1.
     */
    public int getOptionIndex(int slot) {
        return switch (slot) {
            case 0 -> data.get(0);
            case 1 -> data.get(1);
            case 2 -> data.get(2);
            default -> -1;
        };
    }

    public int getOptionCost(int slot) {
        return switch (slot) {
            case 0 -> data.get(3);
            case 1 -> data.get(4);
            case 2 -> data.get(5);
            default -> 0;
        };
    }

    public int getTierOrdinal() {
        return data.get(6);
    }

    public int getEnchantNameSeed() {
        return data.get(7);
    }

    /**
     * Rejects ids outside the option bars or menus without a table; the client only reports
     * success, so tryEnchant runs on the server alone.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (blockEntity == null || id < 0 || id >= RuneEnchantedTableLayout.OPTION_COUNT) {
            return false;
        }
        if (player.level().isClientSide()) {
            return true;
        }
        return blockEntity.tryEnchant(player, id);
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        // Recalculation happens only on the server; the client still runs the superclass handling.
        if (blockEntity != null && !blockEntity.getLevel().isClientSide()) {
            blockEntity.onInventoryChanged();
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        original = stack.copy();

        if (index < TABLE_SLOT_COUNT) {
            // HOTBAR_START + 9 = 39 is the exclusive end, covering menu indices 3..38.
            if (!this.moveItemStackTo(stack, PLAYER_INV_START, HOTBAR_START + 9, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < HOTBAR_START) {
            if (!this.moveItemStackTo(stack, 0, TABLE_SLOT_COUNT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, PLAYER_INV_START, HOTBAR_START, true)) {
            if (!this.moveItemStackTo(stack, 0, TABLE_SLOT_COUNT, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // An unchanged count means nothing was moved.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }

        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        if (blockEntity == null || blockEntity.getLevel() == null) {
            return false;
        }
        BlockPos pos = blockEntity.getBlockPos();
        // Within 8 blocks of the block's centre, since 64 is 8 squared; a missing table or level
        // closes the menu.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    private static final class TableSlot extends Slot {
        private TableSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        /**
         * Each table slot accepts only its own tool or a blank rune; this also limits where
         * quickMoveStack can put items.
         */
        @Override
        public boolean mayPlace(ItemStack stack) {
            return switch (getContainerSlot()) {
                case RuneEnchantedTableLayout.CHISEL_SLOT -> ItemRuneTool.isChisel(stack);
                case RuneEnchantedTableLayout.HAMMER_SLOT -> ItemRuneTool.isHammer(stack);
                case RuneEnchantedTableLayout.BLANK_RUNE_SLOT -> RunesEnchantQueries.isBlankRune(stack);
                default -> false;
            };
        }
    }

    /**
     * Container view over the block entity's item list with no storage of its own; every mutation
     * except removeItemNoUpdate goes through notifyChanged.
     */
    private static final class TableContainer implements Container {
        private final RuneEnchantedTableBlockEntity blockEntity;
        private final RuneEnchantedTableMenu menu;

        private TableContainer(RuneEnchantedTableBlockEntity blockEntity, RuneEnchantedTableMenu menu) {
            this.blockEntity = blockEntity;
            this.menu = menu;
        }

        @Override
        public int getContainerSize() {
            return RuneEnchantedTableLayout.TABLE_SLOT_COUNT;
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
            // split takes up to amount off the stored stack in place; if that empties it, the slot
            // is reset to EMPTY.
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
            blockEntity.items().set(slot, ItemStack.EMPTY);
            return stack;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            blockEntity.items().set(slot, stack);
            // The stack is stored before clamping, so the clamp shrinks the very object now held
            // in the slot.
            if (stack.getCount() > getMaxStackSize()) {
                stack.setCount(getMaxStackSize());
            }
            notifyChanged();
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
            for (int i = 0; i < RuneEnchantedTableLayout.TABLE_SLOT_COUNT; i++) {
                blockEntity.items().set(i, ItemStack.EMPTY);
            }
            notifyChanged();
        }

        private void notifyChanged() {
            // Marks the block entity changed, then calls the menu's slotsChanged, which on the
            // server reaches onInventoryChanged.
            blockEntity.setChanged();
            menu.slotsChanged(this);
        }
    }
}
