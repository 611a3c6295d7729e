package br.com.torsania.truperpg.cosarmor;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Constantes e helpers relacionados a índices do cosmetic armor.
 *
 * <p>Ordem dos slots cosméticos: {@code [FEET, LEGS, CHEST, HEAD]} (0..3).
 */
public final class CosArmorSlots {
  /** Quantidade de slots cosméticos. */
  public static final int COUNT = 4;

  /** Mapeamento: índice de array (0..3) ↔ {@link EquipmentSlot}. */
  public static final EquipmentSlot[] ARMOR = new EquipmentSlot[]{
      EquipmentSlot.FEET,
      EquipmentSlot.LEGS,
      EquipmentSlot.CHEST,
      EquipmentSlot.HEAD
  };

  private CosArmorSlots() {
  }

  /**
   * Converte um {@link EquipmentSlot} para seu índice em {@link #ARMOR}.
   *
   * @return 0..3 ou -1 se o slot não é um cosmético (ex: HAND).
   */
  public static int cosmeticIndex(final EquipmentSlot slot) {
    // Must stay the inverse of ARMOR. It also fixes the order of the flag keys and the save
    // layout.
    return switch (slot) {
      case FEET -> 0;
      case LEGS -> 1;
      case CHEST -> 2;
      case HEAD -> 3;
      default -> -1;
    };
  }

  /** Inverso: índice cosmético (0..3) → {@link EquipmentSlot}. */
  public static EquipmentSlot fromCosmeticIndex(final int index) {
    // Indexes outside 0..3, including -1 from cosmeticIndex, throw ArrayIndexOutOfBoundsException.
    return ARMOR[index];
  }
}
