package br.com.torsania.truperpg.cosarmor;

import java.util.function.IntConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Container de 4 slots cosméticos (FEET / LEGS / CHEST / HEAD) + 2 flags por slot:
 * <ul>
 *   <li><b>hidePrimary</b>  — esconde a armadura REAL desta posição quando não há cosmético.
 *       Default {@code false}.</li>
 *   <li><b>cosmeticSkin</b> — o item cosmético é usado só como skin: nenhum item é exibido
 *       nesta posição. Default {@code false} (item normal).</li>
 * </ul>
 *
 * <p>Serialização é um {@link CompoundTag}; {@link CosArmorManager} lê/escreve do disco.
 */
public class CosArmorData implements Container {
  /** Ordem: {@code [FEET, LEGS, CHEST, HEAD]}. */
  private final NonNullList<ItemStack> items = NonNullList.<ItemStack>withSize(CosArmorSlots.COUNT, ItemStack.EMPTY);
  /** true = esconder a armadura REAL por slot. */
  private boolean[] hidePrimary = new boolean[CosArmorSlots.COUNT];
  /** true = o item cosmético vira APENAS skin (nunca exibido como item). Default false. */
  private boolean[] cosmeticSkin = new boolean[CosArmorSlots.COUNT];

  /** Listener chamado com o índice do slot alterado — usado pelo {@code CosArmorManager} p/ broadcast. */
  private IntConsumer changeListener = slot -> {};

  /** Define o listener de mudança (passa {@code null} pra desligar). */
  public void setChangeListener(final IntConsumer listener) {
    // A null listener becomes a no-op, so callers never have to null-check before notifying.
    this.changeListener = listener == null ? slot -> {} : listener;
  }

  /** Lê a flag "esconder armadura real" do slot indicado. */
  public boolean isHidePrimary(final int slot) {
    validateSlotIndex(slot);
    return this.hidePrimary[slot];
  }

  /** Define a flag "esconder armadura real" para um slot — dispara listener se mudou. */
  public void setHidePrimary(final int slot, final boolean hide) {
    validateSlotIndex(slot);
    // Setting the same value is ignored, so no broadcast is sent for it.
    if (this.hidePrimary[slot] == hide) return;
    this.hidePrimary[slot] = hide;
    this.changeListener.accept(slot);
  }

  /** O item cosmético deste slot é só skin? */
  public boolean isCosmeticSkin(final int slot) {
    validateSlotIndex(slot);
    return this.cosmeticSkin[slot];
  }

  /**
   * Define se o item cosmético deste slot é SÓ uma skin (e não um item exibido).
   * Dispara o listener se mudou.
   */
  public void setCosmeticSkin(final int slot, final boolean skin) {
    validateSlotIndex(slot);
    if (this.cosmeticSkin[slot] == skin) return;
    this.cosmeticSkin[slot] = skin;
    this.changeListener.accept(slot);
  }

  /**
   * Item que deve ser exibido no slot do jogador.
   * Modo skin deixa o slot VAZIO; senão o cosmético tem precedência; se vazio cai no primary,
   * a menos que {@code hidePrimary} esteja ativo.
   *
   * @param primary a armadura real daquele slot
   * @return o item que DEVE estar visível naquele slot — pode ser {@code EMPTY}
   */
  public ItemStack getDisplayStack(final int slot, final ItemStack primary) {
    // Precedence is skin mode, then cosmetic item, then hidePrimary, then the real piece. For
    // example, skin off with an empty cosmetic and hidePrimary on gives EMPTY, while a non-empty
    // cosmetic wins even with hidePrimary on.
    validateSlotIndex(slot);
    // Em modo skin nada é exibido como item neste slot.
    if (isCosmeticSkin(slot)) return ItemStack.EMPTY;
    ItemStack cos = this.getItem(slot);
    if (!cos.isEmpty()) return cos;
    if (isHidePrimary(slot)) return ItemStack.EMPTY;
    return primary;
  }

  /** Persiste itens + flags ({@code hidePrimary} e {@code cosmeticSkin}) em um {@link CompoundTag}. */
  public CompoundTag save(final HolderLookup.Provider registries) {
    final CompoundTag out = new CompoundTag();
    final ListTag list = new ListTag();
    for (int i = 0; i < this.items.size(); i++) {
      final ItemStack stack = this.items.get(i);
      // Empty slots are not written, so a missing "Slot" entry reads back as EMPTY.
      if (stack.isEmpty()) continue;
      final int slot = i;
      // Serialização via ItemStack.CODEC
      ItemStack.CODEC.encodeStart(RegistryOps.<Tag>create(NbtOps.INSTANCE, registries), stack)
          .result().ifPresent(tag -> {
            // Only compound encodings can carry the "Slot" key, so other tag shapes are dropped.
            if (tag instanceof final CompoundTag ctag) {
              ctag.putInt("Slot", slot);
              list.add(ctag);
            }
          });
    }
    out.put("Items", list);
    // Flags salvas fora da lista de itens
    out.putBoolean("HideFeet", this.hidePrimary[0]);
    out.putBoolean("HideLegs", this.hidePrimary[1]);
    out.putBoolean("HideChest", this.hidePrimary[2]);
    out.putBoolean("HideHead", this.hidePrimary[3]);
    out.putBoolean("SkinFeet", this.cosmeticSkin[0]);
    out.putBoolean("SkinLegs", this.cosmeticSkin[1]);
    out.putBoolean("SkinChest", this.cosmeticSkin[2]);
    out.putBoolean("SkinHead", this.cosmeticSkin[3]);
    return out;
  }

  /** Carrega state a partir de NBT salvo previamente. */
  public void load(final HolderLookup.Provider registries, final CompoundTag tag) {
    // The list is reset before reading, so slots absent from the tag end up EMPTY rather than
    // keeping old items.
    this.items.clear();
    for (int i = 0; i < CosArmorSlots.COUNT; i++) this.items.set(i, ItemStack.EMPTY);
    tag.getList("Items").ifPresent(list -> {
      for (int i = 0; i < list.size(); i++) {
        list.getCompound(i).ifPresent(ctag ->
            ctag.getInt("Slot").ifPresent(slot -> {
              // Out-of-range slot numbers and stacks that fail to decode are skipped. Items are
              // written straight into the list, so the change listener is not fired while loading.
              if (slot < 0 || slot >= this.items.size()) return;
              // Desserialização via ItemStack.CODEC
              ItemStack.CODEC.parse(RegistryOps.<Tag>create(NbtOps.INSTANCE, registries), ctag)
                  .result().ifPresent(stack -> this.items.set(slot, stack));
            }));
      }
    });
    // Flags salvas fora da lista de itens
    this.hidePrimary[0] = tag.getBoolean("HideFeet").orElse(false);
    // Missing keys default to false, which matches the state of a fresh instance.
    this.hidePrimary[1] = tag.getBoolean("HideLegs").orElse(false);
    this.hidePrimary[2] = tag.getBoolean("HideChest").orElse(false);
    this.hidePrimary[3] = tag.getBoolean("HideHead").orElse(false);
    this.cosmeticSkin[0] = tag.getBoolean("SkinFeet").orElse(false);
    this.cosmeticSkin[1] = tag.getBoolean("SkinLegs").orElse(false);
    this.cosmeticSkin[2] = tag.getBoolean("SkinChest").orElse(false);
    this.cosmeticSkin[3] = tag.getBoolean("SkinHead").orElse(false);
  }

  /**
   * Used by the flag accessors only. Container methods rely on the list's own bounds check.
   */
  private static void validateSlotIndex(final int slot) {
    if (slot < 0 || slot >= CosArmorSlots.COUNT) {
      throw new IndexOutOfBoundsException("Invalid cosmetic armor slot: " + slot);
    }
  }

  // ===== Container contract =====

  @Override
  public int getContainerSize() {
    return CosArmorSlots.COUNT;
  }

  @Override
  public boolean isEmpty() {
    for (final ItemStack stack : this.items) {
      if (!stack.isEmpty()) return false;
    }
    return true;
  }

  @Override
  public ItemStack getItem(final int slot) {
    return this.items.get(slot);
  }

  @Override
  public ItemStack removeItem(final int slot, final int amount) {
    final ItemStack result = ContainerHelper.removeItem(this.items, slot, amount);
    if (!result.isEmpty()) this.setChanged();
    return result;
  }

  @Override
  public ItemStack removeItemNoUpdate(final int slot) {
    // Does not call setChanged, so no change is broadcast for this removal.
    return ContainerHelper.takeItem(this.items, slot);
  }

  @Override
  public void setItem(final int slot, final ItemStack stack) {
    this.items.set(slot, stack);
    this.setChanged();
  }

  @Override
  public void setChanged() {
    // O Container não informa qual slot mudou, então o listener é avisado para todos.
    for (int slot = 0; slot < CosArmorSlots.COUNT; slot++) {
      // Each notification makes CosArmorManager send 2 packets to every online player. One change
      // therefore costs 8 packets per recipient.
      this.changeListener.accept(slot);
    }
  }

  @Override
  public boolean stillValid(final Player player) {
    return true;
  }

  @Override
  public void clearContent() {
    // NonNullList.clear() refills the slots with EMPTY instead of shrinking the list, so the size
    // stays COUNT.
    this.items.clear();
    this.setChanged();
  }
}
