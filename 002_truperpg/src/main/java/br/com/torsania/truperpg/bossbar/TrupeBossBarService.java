/*
 * Renames a server boss bar to the registered glyph for a style key. The name stays unchanged for
 * a null event, a blank key, an unknown key, or a style whose texture is not ready.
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
        TrupeBossBarRegistry.byKey(bossKey).ifPresent(style -> {
            if (!style.textureReady()) {
                return;
            }
            // glyphComponent repeats the key and texture checks, so in practice the null branch is
            // only reached if the registry changes between the two lookups.
            Component glyph = TrupeBossBarRegistry.glyphComponent(bossKey);
            if (glyph != null) {
                bossEvent.setName(glyph);
            }
        });
    }
}
