// Stand-in for AE2's IStorageProvider (appeng.api.storage): mounts storages into a grid's inventory.
package appeng.api.storage;

@FunctionalInterface
public interface IStorageProvider {
    void mountInventories(IStorageMounts storageMounts);
}
