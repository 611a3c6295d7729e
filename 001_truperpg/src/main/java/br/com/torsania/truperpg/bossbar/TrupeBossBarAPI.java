/*
 * Static entry points that pass style registration, entity-to-boss binding, name aliasing, glyph
 * naming and texture activation through to the registry and the service. Callers outside this
 * package need no other class.
 */
package br.com.torsania.truperpg.bossbar;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;

public final class TrupeBossBarAPI {
    private TrupeBossBarAPI() {
    }

    public static void registerStyle(TrupeBossBarStyle style) {
        TrupeBossBarRegistry.register(style);
    }

    public static void bindEntityType(Identifier entityType, String bossKey) {
        TrupeBossBarRegistry.bindEntity(entityType, bossKey);
    }

    public static void aliasBossName(String bossKey, String... nameTokens) {
        TrupeBossBarRegistry.aliasName(bossKey, nameTokens);
    }

    public static void apply(ServerBossEvent bossEvent, String bossKey) {
        TrupeBossBarService.apply(bossEvent, bossKey);
    }

    public static Component glyphName(String bossKey) {
        return TrupeBossBarRegistry.glyphComponent(bossKey);
    }

    /**
     * Style records cannot be changed, so the stored style is copied with every field kept and
     * textureReady set to true. The copy is then registered again, which replaces the entries
     * under its key and glyph. An unknown key does nothing.
     */
    public static void activateTexture(String bossKey) {
        TrupeBossBarRegistry.byKey(bossKey).ifPresent(style -> TrupeBossBarRegistry.register(
                new TrupeBossBarStyle(
                        style.key(),
                        style.glyph(),
                        style.texture(),
                        style.width(),
                        style.height(),
                        style.fontAscent(),
                        style.progressStartX(),
                        style.progressEndX(),
                        style.progressY(),
                        style.progressHeight(),
                        true
                )
        ));
    }
}
