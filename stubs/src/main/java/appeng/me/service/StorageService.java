// Stand-in for AE2's StorageService (appeng.me.service): a grid's inventory, plainly: the grid's own storage cells
// (mounted first, priority 0) and the storages its global providers mount. Inserts go to the mounts by priority, then
// in mount order; extracts take from each in turn; the listed stacks are the sum of all mounts.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;

public class StorageService implements IStorageService {
    private record Mount(MEStorage storage, int priority) {
    }

    private final MEStorage cells = new Cells();
    private final Map<IStorageProvider, List<Mount>> providers = new LinkedHashMap<>();
    private final MEStorage inventory = new NetworkInventory();

    @Override
    public MEStorage getInventory() {
        return inventory;
    }

    @Override
    public KeyCounter getCachedInventory() {
        // Sums every mount into a new counter on each call, so it shows each change at once; AE2
        // instead returns a snapshot that it rebuilds on a tick, which can lag behind inserts and
        // extracts.
        KeyCounter counter = new KeyCounter();
        inventory.getAvailableStacks(counter);
        return counter;
    }

    @Override
    public void addGlobalStorageProvider(IStorageProvider provider) {
        providers.put(provider, mount(provider));
    }

    @Override
    public void removeGlobalStorageProvider(IStorageProvider provider) {
        providers.remove(provider);
    }

    @Override
    public void refreshGlobalStorageProvider(IStorageProvider provider) {
        if (providers.containsKey(provider)) {
            providers.put(provider, mount(provider));
        }
    }

    private static List<Mount> mount(IStorageProvider provider) {
        List<Mount> mounts = new ArrayList<>();
        provider.mountInventories((storage, priority) -> mounts.add(new Mount(storage, priority)));
        return mounts;
    }

    private List<Mount> mounts() {
        List<Mount> mounts = new ArrayList<>();
        mounts.add(new Mount(cells, 0));
        providers.values().forEach(mounts::addAll);
        mounts.sort(Comparator.comparingInt(Mount::priority).reversed());
        return mounts;
    }

    private final class NetworkInventory implements MEStorage {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            long inserted = 0;
            for (Mount mount : mounts()) {
                if (inserted < amount) {
                    inserted += mount.storage().insert(what, amount - inserted, mode, source);
                }
            }
            return inserted;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long extracted = 0;
            for (Mount mount : mounts()) {
                if (extracted < amount) {
                    extracted += mount.storage().extract(what, amount - extracted, mode, source);
                }
            }
            return extracted;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            for (Mount mount : mounts()) {
                mount.storage().getAvailableStacks(out);
            }
        }

        @Override
        public Component getDescription() {
            return Component.literal("ME network");
        }
    }

    // The grid's own storage cells, without a size limit.
    private static final class Cells implements MEStorage {
        private final Map<AEKey, Long> stored = new LinkedHashMap<>();

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (mode == Actionable.MODULATE) {
                stored.merge(what, amount, Long::sum);
            }
            return amount;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long extracted = Math.min(amount, stored.getOrDefault(what, 0L));
            if (mode == Actionable.MODULATE && extracted > 0) {
                stored.merge(what, -extracted, Long::sum);
                stored.remove(what, 0L);
            }
            return extracted;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            stored.forEach(out::add);
        }

        @Override
        public Component getDescription() {
            return Component.literal("ME storage cells");
        }
    }
}
