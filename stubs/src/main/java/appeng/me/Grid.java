// Stand-in for AE2's Grid (appeng.me): one ME network, plainly: its storage service and a power state (powered).
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.me.service.StorageService;

public class Grid implements IGrid {
    private final StorageService storageService = new StorageService();
    private boolean powered = true;
    private final IEnergyService energyService = () -> powered;

    @Override
    public IStorageService getStorageService() {
        return storageService;
    }

    @Override
    public IEnergyService getEnergyService() {
        return energyService;
    }

    /** Power reaching the grid (an energy source joined or lost). */
    public void setPowered(boolean powered) {
        this.powered = powered;
    }
}
