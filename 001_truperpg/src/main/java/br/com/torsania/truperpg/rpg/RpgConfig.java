/*
 * Exposes the RPG enabled flag and the XP amounts for mobs and blocks from the active settings
 * snapshot. The source depends on the physical distribution. A client reads the synced client
 * cache. A server reads RpgConfigService's cached settings, or defaults while no service is bound.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.client.rpg.RpgClientCache;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Acesso estático às flags RPG (cliente: cache de sync; servidor: cache do service).
 */
public final class RpgConfig {
    private RpgConfig() {
    }

    public static boolean enabled() {
        return active().enabled();
    }

    public static int xpMob() {
        return active().xpMob();
    }

    public static int xpBlock() {
        return active().xpBlock();
    }

    private static RpgSettings active() {
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            return RpgClientCache.get();
        }
        RpgConfigService service = RpgConfigService.getInstance();
        return service != null ? service.getCached() : RpgSettings.defaults();
    }
}
