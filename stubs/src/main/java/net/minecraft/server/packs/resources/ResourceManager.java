// Stand-in for Minecraft's ResourceManager (net.minecraft.server.packs.resources): the loaded resources by id.
package net.minecraft.server.packs.resources;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

public class ResourceManager {
    private final Map<Identifier, Resource> resources = new LinkedHashMap<>();

    /**
     * Live map to fill; Minecraft's ResourceManager, an interface, has no such method.
     */
    public Map<Identifier, Resource> getResources() {
        return resources;
    }

    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new LinkedHashMap<>();
        resources.forEach((id, resource) -> {
            if (id.getPath().startsWith(directory + "/") && filter.test(id)) {
                found.put(id, resource);
            }
        });
        return found;
    }
}
