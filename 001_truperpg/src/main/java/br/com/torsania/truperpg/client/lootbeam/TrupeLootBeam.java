/*
 * Starts a particle beam, tinted by the item's rarity color, on a dropped item entity. play stops
 * early when particles are set to Minimal, when the stack is empty or when the stack resolves to
 * no color. Otherwise it splits the 0xRRGGBB color into three 0–1 channels and binds an emitter
 * for the loot_beam effect to the entity, raised by the height from TrupeItemScaleHelper.
 */
package br.com.torsania.truperpg.client.lootbeam;

import br.com.torsania.truperpg.TrupeRpg;

import mod.chloeprime.aaaparticles.api.common.AAALevel;
import mod.chloeprime.aaaparticles.api.common.ParticleEmitterInfo;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Feixe de raridade para itens no chão (AAA Particles).
 * <p>
 * Desativado quando a opção de partículas está em <em>Mínimo</em>.
 */
public final class TrupeLootBeam {
	public static final Identifier EFFEK_ID = TrupeRpg.id("loot_beam");

	private TrupeLootBeam() {
	}

	public static boolean isEnabled() {
		var mc = Minecraft.getInstance();
		// Before options are loaded the beam counts as enabled.
		if (mc.options == null) {
			return true;
		}
		return mc.options.particles().get() != ParticleStatus.MINIMAL;
	}

	/**
	 * Itens cuja raridade resolvida fornece uma cor de feixe.
	 */
	public static boolean hasBeamRarity(ItemStack stack) {
		return TrupeLootBeamColors.resolveRgb(stack) >= 0;
	}

	public static void play(ItemEntity itemEntity) {
		if (itemEntity == null || !isEnabled()) {
			return;
		}
		var stack = itemEntity.getItem();
		if (stack.isEmpty() || !hasBeamRarity(stack)) {
			return;
		}
		// The color is resolved again because hasBeamRarity keeps only the sign; here it is known
		// to be non-negative.
		int rgb = TrupeLootBeamColors.resolveRgb(stack);
		// Example: rgb 0xE67E22 gives r = 0xE6/255 ≈ 0.902, g = 0x7E/255 ≈ 0.494 and b = 0x22/255
		// ≈ 0.133.
		float r = channel(rgb, 0x10);
		float g = channel(rgb, 0x08);
		float b = channel(rgb, 0x00);

		Level level = itemEntity.level();
		float yOffset = TrupeItemScaleHelper.groundBeamYOffset(stack, level, itemEntity);
		// The entity id goes into the emitter id, so each item gets its own emitter.
		var emitterId = TrupeRpg.id("loot_beam_" + itemEntity.getId());
		// Parameters 0–2 carry the color channels and parameter 3 is fixed at 1.0.
		var emitter = ParticleEmitterInfo.create(level, EFFEK_ID, emitterId)
				.bindOnEntity(itemEntity)
				.entitySpaceRelativePosition(0.0D, yOffset, 0.0D)
				.parameter(0, r)
				.parameter(1, g)
				.parameter(2, b)
				.parameter(3, 1.0F);
		AAALevel.addParticle(level, emitter);
	}

	/**
	 * Shifts the wanted byte to the low bits, masks it and scales 0–255 to 0–1.
	 */
	private static float channel(int rgb, int shift) {
		return ((rgb >> shift) & 0xFF) / 255.0F;
	}
}
