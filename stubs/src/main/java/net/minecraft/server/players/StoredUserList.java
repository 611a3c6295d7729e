// Stand-in for Minecraft's StoredUserList (net.minecraft.server.players): entries by key, saved as JSON to a file.
package net.minecraft.server.players;

import com.google.gson.Gson;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StoredUserList<K, V extends BanListEntry<K>> {
    private final File file;
    private final Map<String, V> map = new LinkedHashMap<>();

    protected StoredUserList(File file) {
        this.file = file;
    }

    protected abstract String getKeyForUser(K user);

    public void add(V entry) {
        map.put(getKeyForUser(entry.getUser()), entry);
    }

    public boolean remove(K user) {
        return map.remove(getKeyForUser(user)) != null;
    }

    /**
     * Expired entries are still returned here; Minecraft removes them before the lookup.
     */
    public V get(K user) {
        return map.get(getKeyForUser(user));
    }

    public Collection<V> getEntries() {
        return map.values();
    }

    public void save() throws IOException {
        Files.writeString(file.toPath(), new Gson().toJson(map.values()));
    }
}
