/*
 * Static accessors for the evolution settings, taking them from the running side. The client reads
 * the synced cache; the server reads the bound service's cached copy, or defaults when no service
 * is bound. Every getter calls active, so each read sees the current snapshot.
 */
package br.com.torsania.truperpg.toollevel;

import br.com.torsania.truperpg.client.toollevel.ToolLevelClientCache;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Facade estática para {@link ToolLevelSettings}: no cliente usa o cache sincronizado,
 * no servidor a config do {@link ToolLevelConfigService}.
 */
public final class ToolLevelConfig {
    private ToolLevelConfig() {
    }

    public static ToolLevelSettings active() {
        // This checks the physical side, so on a client install the integrated server also reads
        // the client cache.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            return ToolLevelClientCache.get();
        }

        ToolLevelConfigService service = ToolLevelConfigService.getInstance();
        // The instance is null before bind and after clear.
        return service != null ? service.getCached() : ToolLevelSettings.defaults();
    }

    public static boolean enabled() {
        return active().enabled();
    }

    public static int xpBase() {
        return active().xpBase();
    }

    public static int xpBlock() {
        return active().xpBlock();
    }

    public static int xpMob() {
        return active().xpMob();
    }

    public static int xpDamageTaken() {
        return active().xpDamageTaken();
    }

    public static double speedPerLevel() {
        return active().speedPerLevel();
    }

    public static int fortuneEveryLevels() {
        return active().fortuneEveryLevels();
    }

    public static int lootingEveryLevels() {
        return active().lootingEveryLevels();
    }

    public static int sharpnessEveryLevels() {
        return active().sharpnessEveryLevels();
    }

    public static int protectionEveryLevels() {
        return active().protectionEveryLevels();
    }

    public static int regenerationEveryLevels() {
        return active().regenerationEveryLevels();
    }
}
