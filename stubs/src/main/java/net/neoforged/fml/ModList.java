// Stand-in for FML's ModList (net.neoforged.fml): the set of loaded mod ids.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    public void add(String modId) {
        loaded.add(modId);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
