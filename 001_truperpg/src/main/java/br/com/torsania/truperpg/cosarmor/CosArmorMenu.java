package br.com.torsania.truperpg.cosarmor;

import br.com.torsania.truperpg.cosarmor.network.CosArmorClientCache;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu do cosmetic armor — armadura real + player main inventory + hotbar + offhand + 4 slots cosméticos.
 *
 * <p>Layout:
 * <pre>
 *   Slots  0–3  : armadura REAL HEAD / CHEST / LEGS / FEET  (x = 8, y = 8 + i*18)
 *   Slots  4–30 : main inventory (3×9, y = 84..120)
 *   Slots 31–39 : hotbar (y = 142)
 *   Slot  40    : offhand      (x = 77, y = 62) — index 40 do player inventory
 *   Slot  41–44 : cosméticos HEAD / CHEST / LEGS / FEET  (x = 98 + i*18, y = 62)
 * </pre>
 */
public class CosArmorMenu extends AbstractContainerMenu {

  /** Registro do MenuType. */
  public static final DeferredRegister<MenuType<?>> MENUS =
      DeferredRegister.create(Registries.MENU, "truperpg");

  /**
   * The factory constructor is the one used on the client. It resolves the data from
   * CosArmorClientCache.
   */
  public static final DeferredHolder<MenuType<?>, MenuType<CosArmorMenu>> TYPE =
      MENUS.register("cos_armor", () -> new MenuType<>(CosArmorMenu::new, FeatureFlags.VANILLA_SET));

  private final Player player;
  private final CosArmorData cosArmor;

  /** Construtor factory — usado pelo MenuType registry. */
  public CosArmorMenu(final int containerId, final Inventory playerInventory) {
    this(containerId, playerInventory, resolveData(playerInventory.player), playerInventory.player);
  }

  /** Client: cache espelhado via sync. Server: dados do {@link CosArmorManager}. */
  private static CosArmorData resolveData(final Player player) {
    if (player.level().isClientSide()) {
      return CosArmorClientCache.get(player.getUUID());
    }
    return CosArmorManager.get(player.getUUID());
  }

  /** Construtor principal — cliente + servidor criam equivalentes. */
  public CosArmorMenu(final int containerId, final Inventory playerInventory,
                      final CosArmorData cosArmor, final Player player) {
    super(TYPE.get(), containerId);
    this.player = player;
    this.cosArmor = cosArmor;

    // === Armadura REAL do player (slots 0–3, HEAD primeiro) ===
    for (int i = 0; i < CosArmorSlots.COUNT; i++) {
      // i=0 maps inventory index 39 to ARMOR[3] (HEAD). i=3 maps index 36 to ARMOR[0] (FEET). This
      // follows the vanilla armor indices 36..39 running from feet to head.
      final int invIndex = 39 - i;
      final int cosmeticIndex = 3 - i;
      this.addSlot(new Slot(playerInventory, invIndex, 8, 8 + i * 18) {
        @Override
        public boolean mayPlace(final ItemStack stack) {
          return stack.canEquip(CosArmorSlots.ARMOR[cosmeticIndex], player);
        }

        @Override
        public int getMaxStackSize() {
          return 1;
        }
      });
    }

    // === Players main inventory (3×9) ===
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 9; col++) {
        // Player inventory indices 9..35 map to menu slots 4..30.
        this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
      }
    }

    // === Hotbar y=142 ===
    for (int col = 0; col < 9; col++) {
      this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
    }

    // === Offhand (slot index 40 do player inventory) ===
    this.addSlot(new Slot(playerInventory, 40, 77, 62) {
      @Override public int getMaxStackSize() { return 1; }
    });

    // === Cosméticos (slots 41–44, HEAD primeiro) ===
    for (int i = 0; i < 4; i++) {
      // HEAD comes first on screen: menu slot 41 is cosmetic index 3, and menu slot 44 is index 0.
      final int cosmeticSlot = 3 - i;
      this.addSlot(new Slot(cosArmor, cosmeticSlot, 98 + i * 18, 62) {
        @Override
        public boolean mayPlace(final ItemStack stack) {
          return stack.canEquip(CosArmorSlots.ARMOR[cosmeticSlot], player);
        }

        @Override
        public int getMaxStackSize() {
          return 1;
        }
      });
    }
  }

  // ===== shift-click =====

  @Override
  public ItemStack quickMoveStack(final Player player, final int slotIndex) {
    ItemStack result = ItemStack.EMPTY;
    final Slot slot = this.slots.get(slotIndex);
    if (slot == null || !slot.hasItem()) return result;

    final ItemStack stack = slot.getItem();
    result = stack.copy();
    final EquipmentSlot equipSlot = player.getEquipmentSlotForItem(stack);

    // The order of these branches matters. Armor in slots 4–39 and anything in 41–44 are handled
    // first, so the armor branch below is reached only from slots 0–3 and 40.
    if (slotIndex >= 4 && slotIndex < 40
        && equipSlot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
      // Main/hotbar → cosméticos
      if (!this.moveItemStackTo(stack, 41, 45, false)) {
        return ItemStack.EMPTY;
      }
    } else if (slotIndex >= 41 && slotIndex < 45) {
      // Cosméticos → main/hotbar
      if (!this.moveItemStackTo(stack, 4, 40, false)) {
        return ItemStack.EMPTY;
      }
    } else if (equipSlot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
      // Tenta a armadura real; se ocupada ou recusada, o cosmético correspondente; por fim o inventário.
      final int targetRealIdx = CosArmorSlots.COUNT - 1 - equipSlot.getIndex();
      final Slot targetReal = this.slots.get(targetRealIdx);
      if (targetReal.hasItem()
          || !this.moveItemStackTo(stack, targetRealIdx, targetRealIdx + 1, false)) {
        final int targetCosmeticIdx = 41 + (CosArmorSlots.COUNT - 1 - equipSlot.getIndex());
        if (!this.moveItemStackTo(stack, targetCosmeticIdx, targetCosmeticIdx + 1, false)
            && !this.moveItemStackTo(stack, 4, 40, false)) {
          return ItemStack.EMPTY;
        }
      }
    } else if (slotIndex >= 4 && slotIndex < 31) {
      // Main → hotbar
      if (!this.moveItemStackTo(stack, 31, 40, false)) {
        return ItemStack.EMPTY;
      }
    } else if (slotIndex >= 31 && slotIndex < 40) {
      // Hotbar → main
      if (!this.moveItemStackTo(stack, 4, 31, false)) {
        return ItemStack.EMPTY;
      }
    } else if (!this.moveItemStackTo(stack, 4, 40, false)) {
      return ItemStack.EMPTY;
    }

    if (stack.isEmpty()) {
      slot.set(ItemStack.EMPTY);
    } else {
      slot.setChanged();
    }

    // Returning EMPTY when nothing moved tells the caller to stop repeating the shift-click.
    if (stack.getCount() == result.getCount()) {
      return ItemStack.EMPTY;
    }

    slot.onTake(player, stack);
    return result;
  }

  @Override
  public boolean stillValid(final Player player) {
    return true;
  }

  public CosArmorData cosArmor() {
    return this.cosArmor;
  }

  public Player player() {
    return this.player;
  }
}
