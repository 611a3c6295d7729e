/*
 * Lists the disassembler's modes, each pairing a serialized name with a mining-speed number.
 * Declaration order carries meaning, because next cycles through it and BY_ID maps ordinals, so
 * reordering or inserting constants changes both the cycle and the mode each id stands for.
 */
package br.com.torsania.truperpg.content.disassembler;

import java.util.Locale;
import java.util.function.IntFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;

public enum TrupeDisassemblerMode implements StringRepresentable {
	NORMAL("normal", 20),
	SLOW("slow", 8),
	FAST("fast", 128),
	VEIN("vein", 20),
	OFF("off", 0);

	/**
	 * With WRAP, id 5 gives NORMAL and -1 gives OFF.
	 */
	public static final IntFunction<TrupeDisassemblerMode> BY_ID = ByIdMap.continuous(
			Enum::ordinal,
			values(),
			ByIdMap.OutOfBoundsStrategy.WRAP
	);

	private final String serializedName;
	private final int efficiency;

	TrupeDisassemblerMode(String serializedName, int efficiency) {
		this.serializedName = serializedName;
		this.efficiency = efficiency;
	}

	public int efficiency() {
		return efficiency;
	}

	/**
	 * The modulo wraps OFF back to NORMAL: (4 + 1) % 5 = 0.
	 */
	public TrupeDisassemblerMode next() {
		TrupeDisassemblerMode[] modes = values();
		return modes[(ordinal() + 1) % modes.length];
	}

	public Component displayName() {
		return Component.translatable("truperpg.disassembler.mode." + serializedName);
	}

	@Override
	public String getSerializedName() {
		return serializedName;
	}

	/**
	 * Matching ignores case. Null, blank or unknown names fall back to NORMAL, so "FAST" gives
	 * FAST and "turbo" gives NORMAL.
	 */
	public static TrupeDisassemblerMode fromName(String name) {
		if (name == null || name.isBlank()) {
			return NORMAL;
		}
		String lower = name.toLowerCase(Locale.ROOT);
		for (TrupeDisassemblerMode mode : values()) {
			if (mode.serializedName.equals(lower)) {
				return mode;
			}
		}
		return NORMAL;
	}
}
