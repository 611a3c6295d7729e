/*
 * An AE MEStorage that forwards inserts and extracts to the host's RS storage component. It
 * converts AE item and fluid keys to RS resources and Actionable modes to RS actions. Listings
 * come from the host's snapshot cache rather than a live RS query. Every operation enters
 * BridgeLoopGuard in the RS_TO_AE direction and releases it in a finally block, and each executed
 * non-zero change marks the snapshot dirty.
 */
package br.com.torsania.truperpg.integration.cablelink.ae;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import br.com.torsania.truperpg.integration.cablelink.BridgeCraftContext;
import br.com.torsania.truperpg.integration.cablelink.BridgeLoopGuard;
import br.com.torsania.truperpg.integration.cablelink.CableLinkHost;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.support.resource.FluidResource;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Expõe a rede RS como storage AE.
 */
public final class RsBackedMeStorage implements MEStorage {
    private static final Component DESCRIPTION = Component.translatable("truperpg.cable_link.ae_mirror");

    private final CableLinkHost host;
    private final Actor actor;

    public RsBackedMeStorage(CableLinkHost host, Actor actor) {
        this.host = host;
        this.actor = actor;
    }

    @Override
    public Component getDescription() {
        return DESCRIPTION;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // AE's own argument checks run before any bridge logic.
        MEStorage.checkPreconditions(what, amount, mode, source);
        if (amount <= 0) {
            return 0;
        }
        // enter is called outside the try, so exit runs only after a successful enter. A refused
        // entry moves nothing.
        if (!BridgeLoopGuard.enter(BridgeLoopGuard.Direction.RS_TO_AE)) {
            return 0;
        }

        try {
            StorageNetworkComponent storage = host.getRsStorageComponent();
            if (storage == null) {
                return 0;
            }

            ResourceKey resource = toResourceKey(what);
            if (resource == null) {
                return 0;
            }

            // AE MODULATE maps to RS EXECUTE. Simulations stay simulations on the RS side.
            Action action = mode == Actionable.SIMULATE ? Action.SIMULATE : Action.EXECUTE;
            long inserted = BridgeCraftContext.runRsNativeInsert(() ->
                storage.insert(resource, amount, action, actor)
            );
            // Simulations and zero results leave the cache valid. For example, inserting 64 items
            // in EXECUTE mode when 40 fit returns 40 and invalidates the cache.
            if (inserted > 0 && action == Action.EXECUTE) {
                host.markSnapshotDirty();
            }
            return inserted;
        } finally {
            BridgeLoopGuard.exit();
        }
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        MEStorage.checkPreconditions(what, amount, mode, source);
        if (amount <= 0 || !BridgeLoopGuard.enter(BridgeLoopGuard.Direction.RS_TO_AE)) {
            return 0;
        }

        try {
            StorageNetworkComponent storage = host.getRsStorageComponent();
            if (storage == null) {
                return 0;
            }

            ResourceKey resource = toResourceKey(what);
            if (resource == null) {
                return 0;
            }

            Action action = mode == Actionable.SIMULATE ? Action.SIMULATE : Action.EXECUTE;
            long extracted = BridgeCraftContext.runRsNativeInsert(() ->
                storage.extract(resource, amount, action, actor)
            );
            if (extracted > 0 && action == Action.EXECUTE) {
                host.markSnapshotDirty();
            }
            return extracted;
        } finally {
            BridgeLoopGuard.exit();
        }
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        // The refresh runs before the guard, so the cache can be rebuilt even when the guard then
        // refuses and nothing is written.
        host.refreshMirrorSnapshotIfNeeded();
        if (!BridgeLoopGuard.enter(BridgeLoopGuard.Direction.RS_TO_AE)) {
            return;
        }
        try {
            host.writeRsNativeStacksTo(out);
        } finally {
            BridgeLoopGuard.exit();
        }
    }

    @Nullable
    private static ResourceKey toResourceKey(AEKey key) {
        if (key instanceof AEItemKey itemKey) {
            // Items go through a full stack, so their data components become part of the RS key.
            return ItemResource.ofItemStack(itemKey.toStack());
        }

        if (key instanceof AEFluidKey fluidKey) {
            // The amount of 1 is used only to build a key. An empty stack or empty fluid yields
            // null, and the operation then returns 0. Any other key type also yields null.
            FluidStack stack = fluidKey.toStack(1);
            if (stack.isEmpty() || stack.getFluid().isSame(Fluids.EMPTY)) {
                return null;
            }
            return new FluidResource(stack.getFluid(), stack.getComponentsPatch());
        }

        return null;
    }
}
