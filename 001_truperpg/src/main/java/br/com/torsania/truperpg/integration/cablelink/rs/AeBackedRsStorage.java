/*
 * An RS Storage view of the AE grid. Inserts and extracts go to the grid's inventory through
 * BridgeNativeAeAccess, and listings come from the host's AE snapshot. Each path runs under
 * BridgeLoopGuard in the AE_TO_RS direction, and each executed non-zero change marks the host
 * snapshot dirty. Only item and fluid resources can be converted, so other resource types move
 * nothing.
 */
package br.com.torsania.truperpg.integration.cablelink.rs;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import br.com.torsania.truperpg.integration.cablelink.BridgeLoopGuard;
import br.com.torsania.truperpg.integration.cablelink.CableLinkHost;
import br.com.torsania.truperpg.integration.cablelink.ae.BridgeNativeAeAccess;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.common.support.resource.FluidResource;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.util.Collection;
import java.util.List;

import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Expõe a rede AE como storage RS.
 */
public final class AeBackedRsStorage implements Storage {
    private final CableLinkHost host;
    private final Actor actor;

    public AeBackedRsStorage(CableLinkHost host, Actor actor) {
        this.host = host;
        this.actor = actor;
    }

    @Override
    public Collection<ResourceAmount> getAll() {
        // The cache is refreshed before the guarded read. An empty list is passed to runGuarded as
        // the fallback value.
        host.refreshMirrorSnapshotIfNeeded();
        return BridgeLoopGuard.runGuarded(
            BridgeLoopGuard.Direction.AE_TO_RS,
            host::aeMirrorSnapshot,
            List.of()
        );
    }

    @Override
    public long getStored() {
        // The sum covers items and fluids together, so 64 items plus 1000 fluid units give 1064.
        // Each call goes through getAll, so it may trigger a snapshot rebuild.
        long total = 0;
        for (ResourceAmount entry : getAll()) {
            total += entry.amount();
        }
        return total;
    }

    @Override
    public long insert(ResourceKey resource, long amount, Action action, Actor insertActor) {
        if (amount <= 0) {
            return 0;
        }
        // A refused guard entry returns 0 before any AE call is made.
        if (!BridgeLoopGuard.enter(BridgeLoopGuard.Direction.AE_TO_RS)) {
            return 0;
        }

        try {
            AEKey key = toAeKey(resource);
            if (key == null) {
                return 0;
            }

            // RS EXECUTE maps to AE MODULATE.
            Actionable mode = action == Action.SIMULATE ? Actionable.SIMULATE : Actionable.MODULATE;
            long inserted = BridgeNativeAeAccess.insert(host, key, amount, mode);
            // Only executed, non-zero moves invalidate the snapshot.
            if (inserted > 0 && action == Action.EXECUTE) {
                host.markSnapshotDirty();
            }
            return inserted;
        } finally {
            BridgeLoopGuard.exit();
        }
    }

    @Override
    public long extract(ResourceKey resource, long amount, Action action, Actor extractActor) {
        if (amount <= 0) {
            return 0;
        }
        if (!BridgeLoopGuard.enter(BridgeLoopGuard.Direction.AE_TO_RS)) {
            return 0;
        }

        try {
            AEKey key = toAeKey(resource);
            if (key == null) {
                return 0;
            }

            Actionable mode = action == Action.SIMULATE ? Actionable.SIMULATE : Actionable.MODULATE;
            // The result is whatever the AE inventory actually released, which may be less than
            // requested.
            long extracted = BridgeNativeAeAccess.extract(host, key, amount, mode);
            if (extracted > 0 && action == Action.EXECUTE) {
                host.markSnapshotDirty();
            }
            return extracted;
        } finally {
            BridgeLoopGuard.exit();
        }
    }

    @Nullable
    private static AEKey toAeKey(ResourceKey resource) {
        if (resource instanceof ItemResource itemResource) {
            return AEItemKey.of(itemResource.toItemStack());
        }

        if (resource instanceof FluidResource fluidResource) {
            // Amount 1 only builds a key. The resource's components are kept, so fluids with
            // different data map to different AE keys.
            FluidStack stack = new FluidStack(fluidResource.fluid(), 1, fluidResource.components());
            if (stack.isEmpty() || stack.getFluid().isSame(Fluids.EMPTY)) {
                return null;
            }
            return AEFluidKey.of(stack);
        }

        return null;
    }
}
