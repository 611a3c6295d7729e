package br.com.torsania.truperpg.client.lootbeam;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Ajusta a altura base do efeito {@link TrupeLootBeam} conforme a escala de itens no chão.
 *
 * <p>Este helper não consulta bounds de modelos. Usa apenas {@link #GROUND_SCALE_Y} em
 * {@link #groundBeamYOffset(ItemStack, Level, ItemEntity)}.
 * Esta classe <strong>não</strong> altera o item.
 */
public final class TrupeItemScaleHelper {
	/** Escala vertical usada para itens no chão. */
	private static final float GROUND_SCALE_Y = 0.5F;

	private static final float BASE_OFFSET = 0.1125F;
	private static final float SCALE_FACTOR = 0.25F;

	private TrupeItemScaleHelper() {
	}

	/**
	 * Offset vertical do feixe em relação ao {@link ItemEntity}, sem bounds dinâmicos.
	 * Todos os itens usam a mesma configuração; os parâmetros não são consultados.
	 */
	public static float groundBeamYOffset(ItemStack stack, Level level, ItemEntity owner) {
		float scaleY = GROUND_SCALE_Y;
		// Every item gets the same offset: 0.1125 + 0.25 * (0.5 * 0.5 + 0.5) = 0.1125 + 0.1875 =
		// 0.3 above the entity origin.
		return BASE_OFFSET + SCALE_FACTOR * ((scaleY * 0.5F) + 0.5F);
	}
}
