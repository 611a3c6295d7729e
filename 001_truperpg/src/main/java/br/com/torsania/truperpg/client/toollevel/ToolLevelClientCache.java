/*
 * Holds the client's current ToolLevelSettings in a volatile field that starts at the defaults.
 * update replaces the field with a newly parsed object, so readers on any thread see the latest
 * reference without locking.
 */
package br.com.torsania.truperpg.client.toollevel;

import br.com.torsania.truperpg.toollevel.ToolLevelSettings;

public final class ToolLevelClientCache {

    private static volatile ToolLevelSettings cached = ToolLevelSettings.defaults();

    private ToolLevelClientCache() {
    }

    public static void update(String json) {
        cached = ToolLevelSettings.parse(json);
    }

    public static ToolLevelSettings get() {
        return cached;
    }
}
