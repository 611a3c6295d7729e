/*
 * Stores a tool's accumulated XP as a long under one key in the item's custom data component, and
 * derives level and bonuses from it. No level is stored: ToolLevelProgress computes it from the
 * XP. addXp and addLevels both write XP and report the level change by comparing levelOf before
 * and after. Writes copy the custom data tag, edit the copy and store it back with set, because
 * edits to the copy alone do not reach the stack.
 */
package br.com.torsania.truperpg.toollevel;

import br.com.torsania.truperpg.doador.DoadorBuffService;
import br.com.torsania.truperpg.evolution.EvolutionUnlockStorage;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Persiste XP de nivel da ferramenta no CustomData do item.
 */
public final class ToolLevelStorage {
	private static final String XP_TAG = "TrupeToolXp";

	private ToolLevelStorage() {
	}

	public static long xpOf(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return 0L;
		}

		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null) {
			return 0L;
		}

		CompoundTag tag = data.copyTag();
		if (tag.contains(XP_TAG)) {
			return tag.getLong(XP_TAG).orElse(0L);
		}
		return tag.getInt(XP_TAG).map(Integer::longValue).orElse(0L);
	}

	public static int levelOf(ItemStack stack) {
		return ToolLevelProgress.levelFromXp(xpOf(stack));
	}

	public static ToolLevelBonuses bonusesOf(ItemStack stack) {
		ToolLevelKind kind = ToolLevelCatalog.kindOf(stack);
		if (kind == null) {
			return ToolLevelBonuses.none();
		}
		return ToolLevelBonuses.fromUnlockedNodes(EvolutionUnlockStorage.unlockedNodes(stack), kind);
	}

	/**
	 * Same bonuses as the one-argument overload, passed through DoadorBuffService for this player.
	 */
	public static ToolLevelBonuses bonusesOf(ItemStack stack, ServerPlayer player) {
		return DoadorBuffService.scaleToolBonuses(player, bonusesOf(stack));
	}

	/**
	 * Negative XP is clamped to zero. Zero removes the key instead of storing it, and drops the
	 * whole component when nothing else is left, so after setXp(stack, 0) hasLevelData returns
	 * false.
	 */
	public static void setXp(ItemStack stack, long xp) {
		if (stack == null || stack.isEmpty()) {
			return;
		}

		long clamped = Math.max(0L, xp);
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		if (clamped <= 0L) {
			tag.remove(XP_TAG);
			if (tag.isEmpty()) {
				stack.remove(DataComponents.CUSTOM_DATA);
			} else {
				stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
			}
			return;
		}

		tag.putLong(XP_TAG, clamped);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	public static int addXp(ItemStack stack, int amount) {
		if (amount <= 0 || stack == null || stack.isEmpty()) {
			return 0;
		}
		int before = levelOf(stack);
		setXp(stack, xpOf(stack) + amount);
		return levelOf(stack) - before;
	}

	/**
	 * Sets XP to the start of the target level, so partial progress within the current level is
	 * discarded. Items outside the levelable catalog are left untouched and return 0.
	 */
	public static int addLevels(ItemStack stack, int levels) {
		if (levels <= 0 || stack == null || stack.isEmpty() || !ToolLevelCatalog.isLevelable(stack)) {
			return 0;
		}
		ensureInitialized(stack);
		int before = levelOf(stack);
		int target = before + levels;
		setXp(stack, ToolLevelProgress.xpAtLevelStart(target));
		return levelOf(stack) - before;
	}

	public static boolean hasLevelData(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return false;
		}
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		return data != null && data.copyTag().contains(XP_TAG);
	}

	/**
	 * Grava XP zero em itens niveláveis que ainda nao tem a tag de XP.
	 */
	public static void ensureInitialized(ItemStack stack) {
		if (stack == null || stack.isEmpty() || !ToolLevelCatalog.isLevelable(stack)) {
			return;
		}
		if (!hasLevelData(stack)) {
			CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
			tag.putLong(XP_TAG, 0L);
			stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		}
	}
}
