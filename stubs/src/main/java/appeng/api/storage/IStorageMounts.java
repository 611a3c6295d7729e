// Stand-in for AE2's IStorageMounts (appeng.api.storage): where a storage provider mounts its storages.
package appeng.api.storage;

public interface IStorageMounts {
    void mount(MEStorage storage, int priority);
}
