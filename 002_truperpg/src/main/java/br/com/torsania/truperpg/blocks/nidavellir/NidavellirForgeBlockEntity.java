/*
 * Runs the forge's crafting loop on the server. serverTick advances a fuel timer and a progress
 * counter while the six-slot item list matches a recipe from NidavellirForgeRecipeManager. When
 * progress reaches the recipe's time, it places the assembled result into the output slot and
 * consumes the inputs. Progress, maximum progress, fuel burn and the constant fuel maximum are
 * exposed through dataAccess, so an open menu can sync them to the client. After any tick that
 * changes state, setChanged sends a block update and the sync callback installed by
 * NidavellirForgeMenu refreshes that menu's forge slots.
 */
package br.com.torsania.truperpg.blocks.nidavellir;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block Entity da Forja Nidavellir.
 *
 * <p>O jogador coloca os insumos nos slots dedicados; o Block Entity executa o
 * match contra as receitas da forja e, após o tempo definido, produz no slot de
 * saída, consumindo os insumos da receita.
 */
public class NidavellirForgeBlockEntity extends BlockEntity {

    /**
     * Six stacks shared directly with the menu's container: indexes 0 to 4 are inputs and 5 is the
     * output. The list never holds null, and empty slots hold ItemStack.EMPTY.
     */
    private final NonNullList<ItemStack> items =
            NonNullList.withSize(NidavellirForgeLayout.FORGE_SLOT_COUNT, ItemStack.EMPTY);

    /**
     * Set by an open NidavellirForgeMenu and run after each tick that changes state; null when no
     * menu is registered. Only one callback is held, so a menu opened later replaces an earlier
     * one.
     */
    private Runnable inventorySyncCallback;
    /**
     * Ticks of crafting done toward maxProgress; reset to 0 when a craft finishes or the recipe
     * stops matching.
     */
    private int progress;
    private int maxProgress;
    /**
     * Remaining flame ticks, counted down once per server tick. It is refilled to
     * MAX_FUEL_BURN_TIME only while a recipe matches, and no item is burned for it.
     */
    private int fuelBurnTime;

    /** Tempo máximo de combustível. */
    private static final int MAX_FUEL_BURN_TIME = 200;

    /** Índices sincronizados com a GUI (progresso e chama do combustível). */
    public static final int DATA_PROGRESS = 0;
    public static final int DATA_MAX_PROGRESS = 1;
    public static final int DATA_FUEL_BURN = 2;
    public static final int DATA_MAX_FUEL_BURN = 3;
    public static final int DATA_COUNT = 4;

    /**
     * Live view over the fields, not a copy. The menu registers it with addDataSlots, so reads see
     * the current counters and synced writes store values back into the fields.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_PROGRESS -> progress;
                case DATA_MAX_PROGRESS -> maxProgress;
                case DATA_FUEL_BURN -> fuelBurnTime;
                // The maximum is a constant, so set has no case for this index and ignores writes
                // to it.
                case DATA_MAX_FUEL_BURN -> MAX_FUEL_BURN_TIME;
                // Unknown indexes read as 0.
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case DATA_PROGRESS -> progress = value;
                case DATA_MAX_PROGRESS -> maxProgress = value;
                case DATA_FUEL_BURN -> fuelBurnTime = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public NidavellirForgeBlockEntity(BlockPos pos, BlockState state) {
        super(NidavellirForgeBootstrap.BLOCK_ENTITY.get(), pos, state);
    }

    public NonNullList<ItemStack> items() {
        return items;
    }

    public Component title() {
        return Component.translatable("container.truperpg.nidavellir_forge");
    }

    public AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new NidavellirForgeMenu(containerId, inventory, this);
    }

    public ContainerData dataAccess() {
        return dataAccess;
    }

    public void setInventorySyncCallback(Runnable inventorySyncCallback) {
        this.inventorySyncCallback = inventorySyncCallback;
    }

    public void clearInventorySyncCallback() {
        this.inventorySyncCallback = null;
    }

    /**
     * Avança o craft no servidor quando há match válido.
     *
     * <p>Sem receita: progresso é zerado, mas o combustível continua queimando.
     * Com receita: combustível contínuo (mínimo) + progresso até a saída.
     */
    public static void serverTick(
            Level level, BlockPos pos, BlockState state, NidavellirForgeBlockEntity forge) {
        // Set whenever a counter moves and drives the save-and-sync step at the end. With a
        // matching recipe it is true on every tick.
        boolean changed = false;

        // Combustível avança sempre.
        if (forge.fuelBurnTime > 0) {
            // Runs before the match check, so the refill below sees the value after this tick's
            // decrement.
            forge.fuelBurnTime--;
            changed = true;
        }

        // Matching is redone every tick against the live item list, so changing the inputs
        // mid-craft switches or cancels the recipe on the next tick.
        Optional<NidavellirForgeRecipe> maybeMatch =
                NidavellirForgeRecipeManager.findMatch(forge.items);

        if (maybeMatch.isPresent()) {
            NidavellirForgeRecipe recipe = maybeMatch.get();
            // Refreshed every tick. If the inputs come to match a recipe with a different time,
            // the current progress is kept and compared against the new total.
            forge.maxProgress = recipe.cookingTicks();

            // Keeps the flame lit for as long as a recipe matches. For example, it drops from 200
            // to 0 over 200 ticks and is refilled to 200 on the same tick it reaches 0.
            if (forge.fuelBurnTime <= 0) {
                forge.fuelBurnTime = MAX_FUEL_BURN_TIME;
                changed = true;
            }

            forge.progress++;
            changed = true;

            // Example: with cookingTicks 100 and progress starting at 0, the hundredth matching
            // tick brings progress to 100 and produces the result.
            if (forge.progress >= forge.maxProgress) {
                // Progress resets even when the result cannot be placed below. In that case
                // nothing is consumed and the craft restarts from zero.
                forge.progress = 0;

                ItemStack result = recipe.assemble();
                ItemStack current = forge.items.get(NidavellirForgeLayout.OUTPUT_SLOT_INDEX);
                // Inputs are consumed only after the result is stored, either into an empty output
                // slot or by growing an equal stack.
                if (current.isEmpty()) {
                    forge.items.set(NidavellirForgeLayout.OUTPUT_SLOT_INDEX, result);
                    recipe.consumeInputs(forge.items);
                } else if (ItemStack.isSameItemSameComponents(current, result)
                        && current.getCount() + result.getCount() <= current.getMaxStackSize()) {
                    // Merges only when item and components match and the sum fits the stack limit.
                    // For example, 60 held plus 4 made fits a limit of 64, but 62 plus 4 does not.
                    current.grow(result.getCount());
                    recipe.consumeInputs(forge.items);
                }
            }
        } else if (forge.progress > 0) {
            // Without a match an unfinished craft is dropped. The progress check keeps an idle
            // forge from being marked changed on every tick.
            forge.progress = 0;
            forge.maxProgress = 0;
            changed = true;
        }

        if (changed) {
            // Calls the overridden setChanged below, which also sends a block update, then lets
            // the open menu refresh its forge slots.
            forge.setChanged();
            forge.notifyInventorySync();
        }
    }

    /** Chamado quando o resultado é retirado do slot de saída; atualmente sem efeito. */
    public void onCraftResultTaken() {
    }

    private void notifyInventorySync() {
        // Does nothing when no menu has registered a callback.
        if (inventorySyncCallback != null) {
            inventorySyncCallback.run();
        }
    }

    /** Dispara update de bloco para o client receber progresso/combustível. */
    @Override
    public void setChanged() {
        super.setChanged();
        // Only the server sends the update. On the client, or before a level is attached, this is
        // just the base mark-dirty.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Fills the existing list in place, so the menu container's reference to it stays valid.
        ContainerHelper.loadAllItems(input, items);
        // A missing key reads as 0. These keys must match those written in saveAdditional.
        progress = input.read("ForgeProgress", Codec.INT).orElse(0);
        maxProgress = input.read("ForgeMaxProgress", Codec.INT).orElse(0);
        fuelBurnTime = input.read("ForgeFuelBurn", Codec.INT).orElse(0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.store("ForgeProgress", Codec.INT, progress);
        output.store("ForgeMaxProgress", Codec.INT, maxProgress);
        output.store("ForgeFuelBurn", Codec.INT, fuelBurnTime);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null) {
            // Drops all six stacks, output included, into the world before the base removal logic
            // runs.
            Containers.dropContents(level, worldPosition, items);
        }
        super.preRemoveSideEffects(pos, state);
    }
}
