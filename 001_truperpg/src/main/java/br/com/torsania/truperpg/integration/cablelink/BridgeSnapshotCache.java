/*
 * Keeps two snapshots for one bridge, keyed by RS resource keys: amounts native to the RS network
 * and amounts native to the AE2 grid. rebuild takes the RS totals read without the mirror as they
 * are, and derives the AE-native part by taking the previous RS-native snapshot off the AE2 cached
 * inventory. The AE side then reads the RS-native part through writeRsNativeTo, and the RS side
 * reads the AE-native part through aeNative. Static helpers convert item and fluid keys between
 * the two mods' types.
 */
package br.com.torsania.truperpg.integration.cablelink;

import appeng.api.networking.IGrid;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.support.resource.FluidResource;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Mantém a separação entre recursos nativos da rede RS e recursos nativos da grade AE2.
 * Estima os totais nativos de cada lado subtraindo do total da grade AE2 o que o espelho RS mostra nela.
 */
public final class BridgeSnapshotCache {
    /**
     * Both maps are swapped whole and never changed in place: rebuild installs unmodifiable maps
     * and clear puts back empty immutable ones.
     */
    private Map<ResourceKey, Long> rsNative = Map.of();
    private Map<ResourceKey, Long> aeNative = Map.of();
    /**
     * Set only by rebuild; invalidate drops it but keeps the maps, so the old RS-native map is
     * still what the next rebuild subtracts.
     */
    private boolean valid;

    boolean isValid() {
        return valid;
    }

    void invalidate() {
        valid = false;
    }

    void clear() {
        rsNative = Map.of();
        aeNative = Map.of();
        valid = false;
    }

    Map<ResourceKey, Long> aeNative() {
        return aeNative;
    }

    /**
     * Builds a new list on each call, one ResourceAmount per AE-native entry.
     */
    List<ResourceAmount> aeNativeAsResourceAmounts() {
        List<ResourceAmount> amounts = new ArrayList<>(aeNative.size());
        for (Map.Entry<ResourceKey, Long> entry : aeNative.entrySet()) {
            amounts.add(new ResourceAmount(entry.getKey(), entry.getValue()));
        }
        return amounts;
    }

    /**
     * Entries whose resource has no AE form are skipped; for items, the amount passed to toAeKey
     * only sizes the template stack.
     */
    void writeRsNativeTo(KeyCounter out) {
        for (Map.Entry<ResourceKey, Long> entry : rsNative.entrySet()) {
            AEKey key = toAeKey(entry.getKey(), entry.getValue());
            if (key != null) {
                out.add(key, entry.getValue());
            }
        }
    }

    /**
     * rsTotalWithoutMirror is copied into a new map, so later changes by the caller do not reach
     * the snapshot.
     */
    void rebuild(CableLinkHost host, Map<ResourceKey, Long> rsTotalWithoutMirror) {
        // When bridging is not possible both snapshots are emptied, so the next valid rebuild
        // subtracts nothing from the AE total.
        if (!host.canBridgeStorage()) {
            clear();
            return;
        }

        Map<ResourceKey, Long> aeTotal = toResourceMap(host.getAeGrid());
        // The RS total was read without the AE mirror, so it is RS-native as it is. The AE total
        // still holds what the RS mirror showed AE, the previous RS-native snapshot, which is taken
        // off. Example with one key, RS-native 10 and AE-native 15: AE total 25, so AE-native 15.
        Map<ResourceKey, Long> rsNativeEstimate = new HashMap<>(rsTotalWithoutMirror);
        Map<ResourceKey, Long> aeNativeEstimate = subtractPositive(aeTotal, rsNative);

        this.rsNative = Collections.unmodifiableMap(rsNativeEstimate);
        this.aeNative = Collections.unmodifiableMap(aeNativeEstimate);
        this.valid = true;
    }

    /**
     * merge sums repeated resources; a null storage gives an empty immutable map.
     */
    private static Map<ResourceKey, Long> toResourceMap(@Nullable StorageNetworkComponent storage) {
        if (storage == null) {
            return Map.of();
        }

        Map<ResourceKey, Long> totals = new HashMap<>();
        for (ResourceAmount entry : storage.getAll()) {
            totals.merge(entry.resource(), entry.amount(), Long::sum);
        }
        return totals;
    }

    /**
     * Lê os totais brutos do armazenamento da rede RS.
     */
    static Map<ResourceKey, Long> readRsTotals(StorageNetworkComponent storage) {
        return toResourceMap(storage);
    }

    /**
     * Reads AE2's cached inventory rather than scanning storage; keys that are neither items nor
     * usable fluids are skipped, and AE keys that map to the same RS resource are added together.
     */
    private static Map<ResourceKey, Long> toResourceMap(@Nullable IGrid grid) {
        if (grid == null) {
            return Map.of();
        }

        IStorageService storageService = grid.getStorageService();
        KeyCounter cached = storageService.getCachedInventory();
        Map<ResourceKey, Long> totals = new HashMap<>();

        for (Object2LongMap.Entry<AEKey> entry : cached) {
            ResourceKey resource = toResourceKey(entry.getKey());
            if (resource != null) {
                totals.merge(resource, entry.getLongValue(), Long::sum);
            }
        }
        return totals;
    }

    private static Map<ResourceKey, Long> subtractPositive(
        Map<ResourceKey, Long> total,
        Map<ResourceKey, Long> toSubtract
    ) {
        Map<ResourceKey, Long> result = new HashMap<>();
        for (Map.Entry<ResourceKey, Long> entry : total.entrySet()) {
            // Example: AE total 8 against an old RS-native 10 gives -2, so the key is left out
            // instead of stored as negative. Keys found only in toSubtract never appear in the
            // result.
            long amount = entry.getValue() - toSubtract.getOrDefault(entry.getKey(), 0L);
            if (amount > 0L) {
                result.put(entry.getKey(), amount);
            }
        }
        return result;
    }

    /**
     * A fluid key is turned into a one-unit stack only to read its fluid and components; an empty
     * stack or the empty fluid gives null, as does any key type that is neither item nor fluid.
     */
    public static @Nullable ResourceKey toResourceKey(AEKey key) {
        if (key instanceof AEItemKey itemKey) {
            return ItemResource.ofItemStack(itemKey.toStack());
        }
        if (key instanceof AEFluidKey fluidKey) {
            FluidStack stack = fluidKey.toStack(1);
            if (stack.isEmpty() || stack.getFluid().isSame(Fluids.EMPTY)) {
                return null;
            }
            return new FluidResource(stack.getFluid(), stack.getComponentsPatch());
        }
        return null;
    }

    public static @Nullable AEKey toAeKey(ResourceKey resource, long amount) {
        if (resource instanceof ItemResource itemResource) {
            // The stack count is capped at the resource's interface export limit before the int
            // cast; the count only shapes the stack that the AE item key is built from.
            ItemStack stack = itemResource.toItemStack((int) Math.min(amount, itemResource.getInterfaceExportLimit()));
            return AEItemKey.of(stack);
        }
        if (resource instanceof FluidResource fluidResource) {
            // Fluid keys hold no amount, so a one-unit stack is enough to build one.
            return AEFluidKey.of(new FluidStack(fluidResource.fluid(), 1, fluidResource.components()));
        }
        return null;
    }
}
