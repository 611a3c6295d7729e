/*
 * Block entity for the rune table. Slot 0 holds a chisel, slot 1 a hammer and slot 2 a blank rune.
 * On the server, each inventory change or load rolls rune options for the blank rune's tier and
 * copies them into an int array that ContainerData exposes to the menu. tryEnchant charges the
 * player's class mana, hands over the typed rune, wears both tools, uses up one blank rune and
 * rolls again. Options are never saved and are rolled anew on load.
 */
package br.com.torsania.truperpg.blocks.rune_table;

import br.com.torsania.truperpg.content.runas.ItemEnchantRune;
import br.com.torsania.truperpg.content.runas.ItemRuneTool;
import br.com.torsania.truperpg.content.runas.RuneDefinition;
import br.com.torsania.truperpg.content.runas.RuneTier;
import br.com.torsania.truperpg.content.runas.RunesBootstrap;
import br.com.torsania.truperpg.content.runas.RunesEnchantQueries;
import br.com.torsania.truperpg.playerclass.ClassManaService;
import br.com.torsania.truperpg.rpg.PlayerRpgCacheService;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Estado da Mesa de Runas Enchantadas: inventário de 3 slots e opções calculadas no servidor.
 */
public class RuneEnchantedTableBlockEntity extends BlockEntity {
    /**
     * Layout of syncedData: 0 to 2 hold each option's position in its tier list, 3 to 5 their mana
     * costs, 6 the tier ordinal and 7 the name seed. DATA_COUNT is the array size.
     */
    public static final int DATA_OPTION_0 = 0;
    public static final int DATA_OPTION_1 = 1;
    public static final int DATA_OPTION_2 = 2;
    public static final int DATA_COST_0 = 3;
    public static final int DATA_COST_1 = 4;
    public static final int DATA_COST_2 = 5;
    public static final int DATA_TIER = 6;
    public static final int DATA_NAME_SEED = 7;
    public static final int DATA_COUNT = 8;

    private final NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    /**
     * Filled only on the server by refreshOptions. Never persisted.
     */
    private final List<RuneEnchantedTableLogic.EnchantOption> options = new ArrayList<>();
    private final int[] syncedData = new int[DATA_COUNT];
    /**
     * Null whenever the inputs are invalid or have no tier. It is synced as -1.
     */
    private RuneTier currentTier = null;
    /**
     * A random int rolled on each refresh and passed to clients at DATA_NAME_SEED. It is 0 when
     * there are no options.
     */
    private int enchantNameSeed;

    public RuneEnchantedTableBlockEntity(BlockPos pos, BlockState state) {
        super(RuneEnchantedTableBootstrap.BLOCK_ENTITY.get(), pos, state);
    }

    public NonNullList<ItemStack> items() {
        return items;
    }

    public ContainerData dataAccess() {
        return dataAccess;
    }

    public List<RuneEnchantedTableLogic.EnchantOption> options() {
        return options;
    }

    public Component title() {
        return Component.translatable("container.truperpg.rune_enchanted_table");
    }

    public AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new RuneEnchantedTableMenu(containerId, inventory, this);
    }

    /**
     * Ignored on the client, since options are computed only on the server and reach clients
     * through syncedData.
     */
    public void onInventoryChanged() {
        if (level == null || level.isClientSide()) {
            return;
        }
        refreshOptions();
    }

    /**
     * Checks in order: server side, option index in range, ServerPlayer, inputs still valid, RPG
     * row present, enough mana, rune registered. Inputs are checked again because they may have
     * changed since the roll. Any exception returns false. It returns true only after the rune has
     * been delivered.
     */
    public boolean tryEnchant(Player player, int optionIndex) {
        if (level == null || level.isClientSide()) {
            return false;
        }
        if (optionIndex < 0 || optionIndex >= options.size()) {
            return false;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        if (!hasValidInputs()) {
            return false;
        }

        RuneEnchantedTableLogic.EnchantOption option = options.get(optionIndex);
        int cost = option.manaCost();
        try {
            // A null row means the player has no RPG data, so nothing is charged.
            JsonObject row = PlayerRpgCacheService.resolveRow(serverPlayer);
            if (row == null) {
                return false;
            }
            // Sets up the mana state before reading it, so a player's first use does not fail on
            // missing data.
            ClassManaService.initializeIfMissing(serverPlayer, row);
            if (ClassManaService.current(serverPlayer, row) < cost) {
                return false;
            }

            ItemEnchantRune typedRune = RunesBootstrap.get(option.definition().id());
            if (typedRune == null) {
                return false;
            }
            // The charge comes before the rune; a cost of 0 charges nothing.
            if (cost > 0 && !ClassManaService.consume(serverPlayer, row, cost)) {
                return false;
            }
            ItemStack result = new ItemStack(typedRune);
            ItemEnchantRune.applyStoredEnchantment(result);
            // With a full inventory the rune is dropped at the player instead of being lost.
            if (!serverPlayer.getInventory().add(result)) {
                serverPlayer.drop(result, false);
            }
        } catch (Exception ignored) {
            return false;
        }

        // Runs only on success. Each tool loses one point of durability, and slot 2 gives up one
        // blank rune. Then new options are rolled.
        damageTool(0, 1);
        damageTool(1, 1);
        // If the blank rune stack reaches zero, hasValidInputs fails in the refresh below and the
        // options clear.
        items.get(2).shrink(1);
        setChanged();
        refreshOptions();
        return true;
    }

    /**
     * Clears first, so every early return leaves no options, a null tier and seed 0. On the server
     * every path ends in syncData, so clients also see the cleared state.
     */
    private void refreshOptions() {
        options.clear();
        currentTier = null;
        enchantNameSeed = 0;
        if (level == null || level.isClientSide()) {
            return;
        }
        if (!hasValidInputs()) {
            syncData();
            return;
        }

        RuneTier tier = RunesEnchantQueries.blankRuneTier(items.get(2)).orElse(null);
        if (tier == null) {
            syncData();
            return;
        }

        currentTier = tier;
        // The seed is drawn from the level's random source just before the same source rolls the
        // options.
        enchantNameSeed = level.getRandom().nextInt();
        options.addAll(RuneEnchantedTableLogic.rollOptions(tier, level.getRandom()));
        syncData();
    }

    /**
     * Slot order is fixed: chisel in 0, hammer in 1, blank rune in 2.
     */
    private boolean hasValidInputs() {
        return ItemRuneTool.isChisel(items.get(0)) && ItemRuneTool.isHammer(items.get(1))
                && RunesEnchantQueries.isBlankRune(items.get(2));
    }

    /**
     * A tool that is not damageable is left alone. When damage would reach the maximum, the slot
     * is emptied instead, so with a maximum of 64, damage 63 plus 1 removes the tool.
     */
    private void damageTool(int slot, int amount) {
        ItemStack stack = items.get(slot);
        if (stack.isEmpty() || !stack.isDamageableItem()) {
            return;
        }
        int damage = stack.getDamageValue() + amount;
        if (damage >= stack.getMaxDamage()) {
            items.set(slot, ItemStack.EMPTY);
        } else {
            stack.setDamageValue(damage);
        }
    }

    /**
     * ContainerData carries only ints, so this sends the definition's position in its tier's typed
     * list. It returns -1 for an absent option or a definition not found in that list.
     */
    private int optionIndex(int slot) {
        if (slot < 0 || slot >= options.size()) {
            return -1;
        }
        RuneDefinition definition = options.get(slot).definition();
        List<RuneDefinition> tierList = RunesEnchantQueries.typedForTier(definition.tier());
        return tierList.indexOf(definition);
    }

    /**
     * 0 for an option slot that was not rolled.
     */
    private int optionCost(int slot) {
        if (slot < 0 || slot >= options.size()) {
            return 0;
        }
        return options.get(slot).manaCost();
    }

    /**
     * Rewrites all eight entries, so stale options from a larger roll never remain.
     */
    private void syncData() {
        syncedData[DATA_OPTION_0] = optionIndex(0);
        syncedData[DATA_OPTION_1] = optionIndex(1);
        syncedData[DATA_OPTION_2] = optionIndex(2);
        syncedData[DATA_COST_0] = optionCost(0);
        syncedData[DATA_COST_1] = optionCost(1);
        syncedData[DATA_COST_2] = optionCost(2);
        syncedData[DATA_TIER] = currentTier == null ? -1 : currentTier.ordinal();
        syncedData[DATA_NAME_SEED] = enchantNameSeed;
        setChanged();
    }

    /**
     * On the server, also pushes a block update with UPDATE_ALL, so every inventory or option
     * change is resent to clients.
     */
    @Override
    public void setChanged() {
        super.setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Only items are persisted, and onLoad rolls the options again.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ContainerHelper.loadAllItems(input, items);
    }

    /**
     * Because of this roll, options and the seed differ after each reload.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        refreshOptions();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
    }

    /**
     * Drops all three stacks into the world before the block is removed.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null) {
            Containers.dropContents(level, worldPosition, items);
        }
        super.preRemoveSideEffects(pos, state);
    }

    /**
     * get returns 0 and set does nothing for an index outside 0 to 7. set is how synced values
     * arrive in the array on the receiving side.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            if (index < 0 || index >= DATA_COUNT) {
                return 0;
            }
            return syncedData[index];
        }

        @Override
        public void set(int index, int value) {
            if (index < 0 || index >= DATA_COUNT) {
                return;
            }
            syncedData[index] = value;
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };
}
