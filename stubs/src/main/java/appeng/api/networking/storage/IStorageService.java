// Stand-in for AE2's IStorageService (appeng.api.networking.storage): a grid's combined inventory and its providers.
package appeng.api.networking.storage;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();

    KeyCounter getCachedInventory();

    void addGlobalStorageProvider(IStorageProvider provider);

    void removeGlobalStorageProvider(IStorageProvider provider);

    void refreshGlobalStorageProvider(IStorageProvider provider);
}
