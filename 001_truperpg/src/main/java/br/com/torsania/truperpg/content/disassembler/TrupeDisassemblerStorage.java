package br.com.torsania.truperpg.content.disassembler;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Guarda o modo do Desmontador no CustomData do item, pelo nome serializado.
 */
public final class TrupeDisassemblerStorage {
	private static final String MODE_TAG = "TrupeDisassemblerMode";

	private TrupeDisassemblerStorage() {
	}

	/**
	 * Grava o modo NORMAL em itens que ainda nao tem a tag de modo.
	 */
	public static void ensureInitialized(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return;
		}
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null || !data.copyTag().contains(MODE_TAG)) {
			setMode(stack, TrupeDisassemblerMode.NORMAL);
		}
	}

	public static TrupeDisassemblerMode getMode(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return TrupeDisassemblerMode.NORMAL;
		}
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null) {
			return TrupeDisassemblerMode.NORMAL;
		}
		// fromName falls back to NORMAL for a missing or unknown name.
		return TrupeDisassemblerMode.fromName(data.copyTag().getString(MODE_TAG).orElse(null));
	}

	public static void setMode(ItemStack stack, TrupeDisassemblerMode mode) {
		if (stack == null || stack.isEmpty()) {
			return;
		}
		// Edits a copy of the tag and replaces the whole component, keeping other custom keys.
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		tag.putString(MODE_TAG, mode.getSerializedName());
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}
}
