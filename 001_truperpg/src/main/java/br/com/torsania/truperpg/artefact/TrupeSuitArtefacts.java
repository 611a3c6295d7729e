/*
 * Stores up to 27 artefact items inside a suit armor stack's custom data component, under a fixed
 * key whose compound holds an "Items" list of encoded stacks, each tagged with a "Slot" index.
 * Reads decode entries with the item stack codec. Writes re-encode each stack, clamp it to a count
 * of one and keep only items that ArtefactDefinitions accepts. Every write copies the stack's
 * existing custom data, replaces the artefact subtree and sets the component again, so other
 * custom data keys survive. Other helpers detect suit pieces on a player and move the whole
 * artefact subtree from one stack to another.
 */
package br.com.torsania.truperpg.artefact;

import br.com.torsania.truperpg.content.suit.ItemTrupeSuitArmor;
import br.com.torsania.truperpg.content.suit.TrupeSuitType;

import com.mojang.serialization.DataResult;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class TrupeSuitArtefacts {
    private static final String ROOT_TAG = "truperpg_artifacts";

    private TrupeSuitArtefacts() {
    }

    /**
     * True only for the TRUPESUIT suit type; pieces of any other suit type are treated as having
     * no artefact storage.
     */
    public static boolean isTrupesuit(ItemStack stack) {
        return ItemTrupeSuitArmor.getSuitType(stack) == TrupeSuitType.TRUPESUIT;
    }

    /**
     * Checks the equipment slots in ArtefactSlots.ARMOR order and stops at the first suit piece.
     */
    public static boolean hasTrupesuitEquipped(Player player) {
        for (EquipmentSlot slot : ArtefactSlots.ARMOR) {
            if (isTrupesuit(player.getItemBySlot(slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans piece indices from the highest down, reading inventory positions given by
     * ArtefactSlots.inventoryIndex, so the highest-indexed suit piece wins; 0 is returned both
     * when piece 0 matches and when nothing matches.
     */
    public static int firstEquippedPiece(Player player) {
        for (int piece = ArtefactSlots.ARMOR.length - 1; piece >= 0; piece--) {
            if (isTrupesuit(player.getInventory().getItem(ArtefactSlots.inventoryIndex(piece)))) {
                return piece;
            }
        }
        return 0;
    }

    public static ItemStack getArtefact(ItemStack armorStack, int artefactIndex) {
        // A non-suit stack or an index outside 0..26 reads as empty.
        if (!isTrupesuit(armorStack) || artefactIndex < 0 || artefactIndex >= 27) {
            return ItemStack.EMPTY;
        }
        // The first entry whose Slot equals the index wins; entries without a Slot read as -1 and
        // never match.
        ListTag list = artifactsTag(armorStack).getList("Items").orElse(new ListTag());
        for (int i = 0; i < list.size(); i++) {
            Tag entry = list.get(i);
            if (entry instanceof CompoundTag itemTag) {
                int slot = itemTag.getInt("Slot").orElse(-1);
                if (slot == artefactIndex) {
                    // Uses the running server's registries if there is one, otherwise the empty
                    // registry access; a failed decode falls back to EMPTY.
                    HolderLookup.Provider provider = resolveProvider(armorStack);
                    return ItemStack.CODEC.parse(RegistryOps.create(NbtOps.INSTANCE, provider), itemTag)
                            .result()
                            .orElse(ItemStack.EMPTY);
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Rebuilds the whole list instead of editing one entry: the target slot takes the new stack,
     * and every other slot is decoded through getArtefact and re-encoded with the given provider.
     * An empty stack clears the slot, while a non-empty non-artefact leaves the armor unchanged.
     */
    public static void setArtefact(ItemStack armorStack, HolderLookup.Provider provider, int artefactIndex, ItemStack artefact) {
        if (!isTrupesuit(armorStack) || artefactIndex < 0 || artefactIndex >= 27) {
            return;
        }
        if (!artefact.isEmpty()) {
            if (artefact.getCount() > 1) {
                // A stack of 5 becomes a separate copy with count 1, so the caller's stack keeps
                // its count.
                artefact = artefact.copyWithCount(1);
            }
            if (!ArtefactDefinitions.isArtefact(artefact)) {
                return;
            }
        }
        // Starting from the existing compound keeps any keys stored beside "Items".
        CompoundTag root = artifactsTag(armorStack).copy();
        ListTag list = new ListTag();
        for (int slot = 0; slot < 27; slot++) {
            ItemStack current = slot == artefactIndex ? artefact : getArtefact(armorStack, slot);
            addEncodedArtefact(list, provider, slot, current);
        }
        root.put("Items", list);
        CompoundTag customRoot = customDataRoot(armorStack);
        customRoot.put(ROOT_TAG, root);
        armorStack.set(DataComponents.CUSTOM_DATA, CustomData.of(customRoot));
    }

    /**
     * Fills container slots 0..min(size, 27)-1 and leaves later slots untouched. There is no suit
     * check here: getArtefact returns EMPTY for a non-suit, so such a stack clears those slots.
     * Each stack is copied before it is placed.
     */
    public static void loadAllArtefacts(ItemStack armorStack, Container container) {
        int size = Math.min(container.getContainerSize(), 27);
        for (int slot = 0; slot < size; slot++) {
            ItemStack artefact = getArtefact(armorStack, slot);
            container.setItem(slot, artefact.isEmpty() ? ItemStack.EMPTY : artefact.copy());
        }
    }

    /**
     * Inverse of loadAllArtefacts. It builds a fresh compound holding only "Items", so, unlike
     * setArtefact, other keys in the artefact compound are dropped. Empty and non-artefact
     * container slots produce no entry.
     */
    public static void writeAllArtefacts(ItemStack armorStack, HolderLookup.Provider provider, Container container) {
        if (!isTrupesuit(armorStack)) {
            return;
        }
        ListTag list = new ListTag();
        int size = Math.min(container.getContainerSize(), 27);
        for (int slot = 0; slot < size; slot++) {
            addEncodedArtefact(list, provider, slot, container.getItem(slot));
        }
        CompoundTag root = new CompoundTag();
        root.put("Items", list);
        CompoundTag customRoot = customDataRoot(armorStack);
        customRoot.put(ROOT_TAG, root);
        armorStack.set(DataComponents.CUSTOM_DATA, CustomData.of(customRoot));
    }

    /**
     * Appends one encoded entry tagged with its slot; an empty stack, a non-artefact, a failed
     * encode or a non-compound result adds nothing.
     */
    private static void addEncodedArtefact(ListTag list, HolderLookup.Provider provider, int slotIndex, ItemStack artefact) {
        if (artefact.isEmpty()) {
            return;
        }
        if (artefact.getCount() > 1) {
            artefact = artefact.copyWithCount(1);
        }
        if (!ArtefactDefinitions.isArtefact(artefact)) {
            return;
        }
        DataResult<Tag> encoded = ItemStack.CODEC.encodeStart(
                RegistryOps.create(NbtOps.INSTANCE, provider),
                artefact
        );
        encoded.result().ifPresent(tag -> {
            if (tag instanceof CompoundTag compoundTag) {
                compoundTag.putInt("Slot", slotIndex);
                list.add(compoundTag);
            }
        });
    }

    private static CompoundTag artifactsTag(ItemStack armorStack) {
        // Gives the stored artefact compound, or a new empty one; it comes from a copied root, so
        // changing it does not touch the stack.
        return customDataRoot(armorStack).getCompound(ROOT_TAG).orElse(new CompoundTag());
    }

    /**
     * copyTag returns a copy, so callers may change the result, but they must set the component
     * again for a change to persist.
     */
    private static CompoundTag customDataRoot(ItemStack armorStack) {
        CustomData customData = armorStack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return new CompoundTag();
        }
        return customData.copyTag();
    }

    private static HolderLookup.Provider resolveProvider(ItemStack armorStack) {
        return ServerLifecycleHooks.getCurrentServer() != null
                ? ServerLifecycleHooks.getCurrentServer().registryAccess()
                : RegistryAccess.EMPTY;
    }

    /**
     * Detached copy, empty when the stack stores none; it pairs with applyArtifacts to carry
     * artefacts from one stack to another.
     */
    public static CompoundTag copyArtifacts(ItemStack armorStack) {
        return artifactsTag(armorStack).copy();
    }

    public static void applyArtifacts(ItemStack armorStack, CompoundTag artifacts) {
        // A null or empty compound is ignored, so this method can replace stored artefacts but
        // never clear them.
        if (!isTrupesuit(armorStack) || artifacts == null || artifacts.isEmpty()) {
            return;
        }
        CompoundTag customRoot = customDataRoot(armorStack);
        customRoot.put(ROOT_TAG, artifacts.copy());
        armorStack.set(DataComponents.CUSTOM_DATA, CustomData.of(customRoot));
    }
}
