/*
 * Declares what the bridge code needs from the owner of one RS–AE2 link: the two networks, their
 * storage handles, an AE action source, and access to the native and mirror snapshots.
 */
package br.com.torsania.truperpg.integration.cablelink;

import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.KeyCounter;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Storage;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Contrato mínimo para hospedar a ponte AE2 ↔ RS.
 */
public interface CableLinkHost {

    BlockPos getAnchorPos();

    /**
     * When false, BridgeSnapshotCache.rebuild clears both snapshots without reading any storage.
     */
    boolean canBridgeStorage();

    Network getRsNetwork();

    IGrid getAeGrid();

    StorageNetworkComponent getRsStorageComponent();

    Storage getAeMirrorOnRsStorage();

    void markSnapshotDirty();

    IActionSource getAeActionSource();

    void writeRsNativeStacksTo(KeyCounter out);

    Map<ResourceKey, Long> getAeNativeSnapshot();

    void refreshMirrorSnapshotIfNeeded();

    List<ResourceAmount> aeMirrorSnapshot();
}
