/*
 * Swaps the player's worn armor for the stacks that CosArmorData says to display, so rendering
 * shows the cosmetic items, then writes the real items back. There are two paths.
 * onExtractRenderState and onFinishRenderState bracket a render pass and keep their undo actions
 * per player in a weak-keyed cache. runWithDisplayStacks wraps a single action with a local undo
 * queue and a finally block. Each swap records a runnable that puts the original stack back, and
 * restoreItems drains those runnables.
 */
package br.com.torsania.truperpg.cosarmor.client;

import br.com.torsania.truperpg.cosarmor.CosArmorData;
import br.com.torsania.truperpg.cosarmor.CosArmorSlots;
import br.com.torsania.truperpg.cosarmor.network.CosArmorClientCache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.OptionalInt;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public final class CosArmorRenderHandler {
  private static final EquipmentSlot[] SLOTS = CosArmorSlots.ARMOR;
  /**
   * Weak keys let an entry go once its player object is unreachable; the loader gives each new
   * player an empty deque on first lookup.
   */
  private static final LoadingCache<Object, Deque<Runnable>> RESTORE_CACHE =
      CacheBuilder.newBuilder()
          .weakKeys()
          .build(
              new CacheLoader<Object, Deque<Runnable>>() {
                @Override
                public @NotNull Deque<Runnable> load(@NotNull Object key) {
                  return new ArrayDeque<>();
                }
              });

  private CosArmorRenderHandler() {}

  public static void onExtractRenderState(
      AbstractClientPlayer player, AvatarRenderState state, float partialTick) {
    Deque<Runnable> restore = RESTORE_CACHE.getUnchecked(player);
    // Leftover restores are drained first, so the stacks recorded next are the real items and not
    // display stacks left from an unfinished earlier pass.
    restoreItems(restore);

    Inventory inventory = player.getInventory();
    // Originals are recorded even when the disable flag is set, so onFinishRenderState always has
    // a matching queue to drain.
    for (EquipmentSlot slot : SLOTS) {
      equipmentIndex(slot)
          .ifPresent(
              slotIndex -> {
                ItemStack stack = inventory.getItem(slotIndex);
                restore.add(() -> inventory.setItem(slotIndex, stack));
              });
    }

    if (CosArmorClientCache.clientDisabled) return;

    CosArmorData cosArmor = CosArmorClientCache.get(player.getUUID());
    // i is the position in CosArmorSlots.ARMOR, which is the index getDisplayStack takes; slots
    // with no inventory index are skipped.
    for (int i = 0; i < SLOTS.length; i++) {
      OptionalInt index = equipmentIndex(SLOTS[i]);
      if (index.isEmpty()) continue;

      int invIndex = index.getAsInt();
      ItemStack primary = inventory.getItem(invIndex);
      inventory.setItem(invIndex, cosArmor.getDisplayStack(i, primary));
    }
  }

  public static void onFinishRenderState(
      AbstractClientPlayer player, AvatarRenderState state, float partialTick) {
    restoreItems(RESTORE_CACHE.getUnchecked(player));
  }

  /**
   * Runs {@code action} with the player's equipment replaced by {@link
   * CosArmorData#getDisplayStack}, then restores the real items.
   */
  public static void runWithDisplayStacks(Player player, CosArmorData cosArmor, Runnable action) {
    // With no player or no data the action runs with the real equipment.
    if (player == null || cosArmor == null) {
      action.run();
      return;
    }

    Inventory inventory = player.getInventory();
    Deque<Runnable> restore = new ArrayDeque<>();
    for (int i = 0; i < SLOTS.length; i++) {
      final int slotIndex = i;
      equipmentIndex(SLOTS[i])
          .ifPresent(
              index -> {
                ItemStack stack = inventory.getItem(index);
                restore.add(() -> inventory.setItem(index, stack));
                // The original is recorded before the swap; when the client disable flag is set
                // nothing is swapped and the restore rewrites the same stack.
                if (!CosArmorClientCache.clientDisabled) {
                  inventory.setItem(index, cosArmor.getDisplayStack(slotIndex, stack));
                }
              });
    }

    // finally puts the real items back even if the action throws, so a failing draw cannot leave
    // display stacks in the inventory.
    try {
      action.run();
    } finally {
      restoreItems(restore);
    }
  }

  private static void restoreItems(Deque<Runnable> restore) {
    Runnable task;
    // poll takes from the head, so restores run in recorded order and the deque ends empty, which
    // makes a second drain a no-op.
    while ((task = restore.poll()) != null) {
      task.run();
    }
  }

  /**
   * Linear search of Inventory.EQUIPMENT_SLOT_MAPPING for an index mapped to the slot; empty if no
   * index maps to it.
   */
  private static OptionalInt equipmentIndex(EquipmentSlot slot) {
    for (int index :
        Inventory.EQUIPMENT_SLOT_MAPPING.keySet()) {
      if (Inventory.EQUIPMENT_SLOT_MAPPING.get(index) == slot) {
        return OptionalInt.of(index);
      }
    }
    return OptionalInt.empty();
  }
}
