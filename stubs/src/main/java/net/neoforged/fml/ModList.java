// Stand-in for FML's ModList (net.neoforged.fml): the set of loaded mod ids. It holds the other mods whose stand-ins
// are on the class path with their content (AE2, Refined Storage, FTB Teams); the loader adds the mods it loads.
package net.neoforged.fml;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    {
        loaded.addAll(List.of("ae2", "refinedstorage", "ftbteams"));
    }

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
