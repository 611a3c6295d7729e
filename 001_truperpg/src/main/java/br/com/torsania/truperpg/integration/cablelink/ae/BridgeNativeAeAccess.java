/*
 * Static helpers that insert into or extract from the whole inventory of a host's AE grid. Each
 * call runs inside BridgeCraftContext.runAeNativeInsert and carries the host's AE action source.
 * Both return 0 without touching the grid when the host has no grid or the amount is not positive.
 */
package br.com.torsania.truperpg.integration.cablelink.ae;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;

import br.com.torsania.truperpg.integration.cablelink.BridgeCraftContext;
import br.com.torsania.truperpg.integration.cablelink.CableLinkHost;

/**
 * Acesso direto ao inventário da grade AE usado pelo bridge.
 */
public final class BridgeNativeAeAccess {
    private BridgeNativeAeAccess() {
    }

    public static long insert(CableLinkHost host, AEKey what, long amount, Actionable mode) {
        MEStorage inventory = getInventory(host);
        if (inventory == null || amount <= 0) {
            return 0;
        }

        // A lambda cannot assign to a local variable, so a one-element array carries the amount
        // out of the wrapped call.
        long[] inserted = {0L};
        BridgeCraftContext.runAeNativeInsert(() ->
            inserted[0] = inventory.insert(what, amount, mode, host.getAeActionSource())
        );
        return inserted[0];
    }

    public static long extract(CableLinkHost host, AEKey what, long amount, Actionable mode) {
        MEStorage inventory = getInventory(host);
        if (inventory == null || amount <= 0) {
            return 0;
        }

        long[] extracted = {0L};
        // Extraction goes through the same runAeNativeInsert wrapper as insertion.
        BridgeCraftContext.runAeNativeInsert(() ->
            extracted[0] = inventory.extract(what, amount, mode, host.getAeActionSource())
        );
        return extracted[0];
    }

    /**
     * Returns null when the host has no AE grid. Callers treat that as nothing moved.
     */
    private static MEStorage getInventory(CableLinkHost host) {
        IGrid grid = host.getAeGrid();
        if (grid == null) {
            return null;
        }
        return grid.getStorageService().getInventory();
    }
}
