/*
 * Renames a server boss event to its style's one-character glyph component. A null event, a null
 * or blank key, or a key with no registered style leaves the name unchanged.
 */
package br.com.torsania.truperpg.bossbar;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;

public final class TrupeBossBarService {
    private TrupeBossBarService() {
    }

    public static void apply(ServerBossEvent bossEvent, String bossKey) {
        if (bossEvent == null || bossKey == null || bossKey.isBlank()) {
            return;
        }
        Component glyph = TrupeBossBarRegistry.glyphComponent(bossKey);
        if (glyph != null) {
            bossEvent.setName(glyph);
        }
    }
}
