/*
 * Bridges a Refined Storage network and an Applied Energistics grid by registering two mirror
 * storages. The AE-backed mirror is added as a source on the RS storage component, and the
 * RS-backed mirror is mounted through a global AE storage provider. ensureAttached attaches or
 * detaches both sides depending on canBridgeStorage, and the aeAttached and rsAttached flags make
 * repeated calls harmless. Both mirrors read their listings from the shared snapshot cache. That
 * cache is rebuilt lazily from RS totals and invalidated on every executed change, and an AE
 * refresh is queued while the provider is registered.
 */
package br.com.torsania.truperpg.integration.cablelink;

import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageProvider;

import br.com.torsania.truperpg.integration.cablelink.ae.RsBackedMeStorage;
import br.com.torsania.truperpg.integration.cablelink.rs.AeBackedRsStorage;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Sessão ativa de um Cable Link entre uma rede RS e uma grade AE.
 */
public final class CableLinkSession implements CableLinkHost {
    /**
     * One actor instance is handed to both mirrors, so every RS operation issued by the bridge
     * carries the same identity.
     */
    private static final Actor RS_ACTOR = () -> "truperpg:cable_link";

    private final BlockPos anchorPos;
    private final Network rsNetwork;
    private final IGrid aeGrid;

    /**
     * Shared by both mirrors. It stays valid until notifyStorageChanged invalidates it or detach
     * clears it, and refreshMirrorSnapshotIfNeeded rebuilds it from RS totals.
     */
    private final BridgeSnapshotCache snapshotCache = new BridgeSnapshotCache();
    private final AeBackedRsStorage aeMirrorOnRs = new AeBackedRsStorage(this, RS_ACTOR);
    private final RsBackedMeStorage rsMirrorOnAe = new RsBackedMeStorage(this, RS_ACTOR);
    private final CableLinkRsStorageListener rsStorageListener = new CableLinkRsStorageListener(this);
    /**
     * Bridging is checked again each time AE asks for mounts, so an unpowered grid gets no RS
     * mirror even while this provider is still registered. The RS mirror is mounted at priority 0.
     */
    private final IStorageProvider aeGlobalProvider = storageMounts -> {
        if (canBridgeStorage()) {
            storageMounts.mount(rsMirrorOnAe, 0);
        }
    };

    private boolean aeAttached;
    private boolean rsAttached;
    /**
     * Set only while a rebuild is running, so a nested call to refreshMirrorSnapshotIfNeeded
     * returns without starting a second rebuild.
     */
    private boolean refreshingSnapshot;

    CableLinkSession(BlockPos anchorPos, Network rsNetwork, IGrid aeGrid) {
        this.anchorPos = anchorPos;
        this.rsNetwork = rsNetwork;
        this.aeGrid = aeGrid;
    }

    /**
     * Safe to call repeatedly. Once bridging is lost, both registrations are undone and the cache
     * is dropped, so no stale totals survive the next attach.
     */
    void ensureAttached() {
        if (canBridgeStorage()) {
            attachIfNeeded();
        } else {
            detachIfNeeded();
            snapshotCache.clear();
        }
    }

    void detach() {
        detachIfNeeded();
        snapshotCache.clear();
    }

    boolean isRefreshingSnapshot() {
        return refreshingSnapshot;
    }

    @Override
    public void refreshMirrorSnapshotIfNeeded() {
        // Does nothing if the cache is still valid, a rebuild is already in progress, or the link
        // cannot bridge.
        if (snapshotCache.isValid() || refreshingSnapshot || !canBridgeStorage()) {
            return;
        }

        StorageNetworkComponent storage = getRsStorageComponent();
        if (storage == null) {
            return;
        }

        refreshingSnapshot = true;
        try {
            // The AE mirror is taken out of the RS storage while totals are read, so they count
            // only RS-native contents and not AE contents shown through the mirror. The inner
            // finally re-adds it even if reading throws.
            if (rsAttached) {
                storage.removeSource(aeMirrorOnRs);
            }
            try {
                Map<ResourceKey, Long> rsTotals = BridgeSnapshotCache.readRsTotals(storage);
                snapshotCache.rebuild(this, rsTotals);
            } finally {
                if (rsAttached) {
                    storage.addSource(aeMirrorOnRs);
                }
            }
        } finally {
            // Cleared in the outer finally, so an exception during the rebuild cannot leave later
            // refreshes blocked.
            refreshingSnapshot = false;
        }
    }

    @Override
    public List<ResourceAmount> aeMirrorSnapshot() {
        return snapshotCache.aeNativeAsResourceAmounts();
    }

    /**
     * The AE side registers as soon as it is asked. The RS side registers only when the network
     * has a storage component, so rsAttached can stay false and is retried on the next
     * ensureAttached.
     */
    private void attachIfNeeded() {
        if (!aeAttached) {
            aeGrid.getStorageService().addGlobalStorageProvider(aeGlobalProvider);
            aeAttached = true;
        }

        if (!rsAttached) {
            StorageNetworkComponent storage = getRsStorageComponent();
            if (storage != null) {
                storage.addSource(aeMirrorOnRs);
                storage.addListener(rsStorageListener);
                rsAttached = true;
            }
        }

        // Fills the cache right after attaching, so the first AE or RS listing has data.
        refreshMirrorSnapshotIfNeeded();
    }

    private void detachIfNeeded() {
        if (aeAttached) {
            aeGrid.getStorageService().removeGlobalStorageProvider(aeGlobalProvider);
            aeAttached = false;
        }

        if (rsAttached) {
            StorageNetworkComponent storage = getRsStorageComponent();
            if (storage != null) {
                storage.removeListener(rsStorageListener);
                storage.removeSource(aeMirrorOnRs);
            }
            // Cleared even when the storage component is already gone, so a later attach registers
            // again.
            rsAttached = false;
        }
    }

    /**
     * Invalidation is immediate, but AE re-queries the provider only once the scheduler calls
     * flushAeStorageRefresh.
     */
    void notifyStorageChanged() {
        snapshotCache.invalidate();
        if (aeAttached) {
            CableLinkAeRefreshScheduler.requestRefresh(this);
        }
    }

    void flushAeStorageRefresh() {
        // A refresh queued before the link lost power or detached is dropped here.
        if (!aeAttached || !canBridgeStorage()) {
            return;
        }
        aeGrid.getStorageService().refreshGlobalStorageProvider(aeGlobalProvider);
    }

    @Override
    public BlockPos getAnchorPos() {
        return anchorPos;
    }

    @Override
    public boolean canBridgeStorage() {
        // Both endpoints must exist and the AE grid must be powered. This one condition controls
        // attaching, mounting and snapshot rebuilds.
        return rsNetwork != null
            && aeGrid != null
            && aeGrid.getEnergyService().isNetworkPowered();
    }

    @Override
    public Network getRsNetwork() {
        return rsNetwork;
    }

    @Override
    public IGrid getAeGrid() {
        return aeGrid;
    }

    @Override
    @Nullable
    public StorageNetworkComponent getRsStorageComponent() {
        return rsNetwork.getComponent(StorageNetworkComponent.class);
    }

    @Override
    public Storage getAeMirrorOnRsStorage() {
        return aeMirrorOnRs;
    }

    @Override
    public void markSnapshotDirty() {
        notifyStorageChanged();
    }

    @Override
    public IActionSource getAeActionSource() {
        // AE operations issued by the bridge carry an empty action source rather than one tied to
        // a player or machine.
        return IActionSource.empty();
    }

    @Override
    public void writeRsNativeStacksTo(KeyCounter out) {
        snapshotCache.writeRsNativeTo(out);
    }

    @Override
    public Map<ResourceKey, Long> getAeNativeSnapshot() {
        return snapshotCache.aeNative();
    }
}
