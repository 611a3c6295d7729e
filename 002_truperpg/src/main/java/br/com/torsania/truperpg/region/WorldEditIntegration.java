/*
 * Reads a player's WorldEdit selection through reflection alone, so the mod runs with or without
 * WorldEdit installed. isAvailable probes for WorldEdit once and caches the result. getSelection
 * then walks the chain: WorldEdit instance, session manager, adapted player, local session,
 * selection in the player's world, minimum and maximum points, and finally a pair of BlockPos. Any
 * missing piece returns null, either through an explicit check or through the catch in
 * getSelection, which logs a warning. Method lookups match only by name, or by name and parameter
 * count, and use the first match.
 */
package br.com.torsania.truperpg.region;

import br.com.torsania.truperpg.TrupeRpg;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Integração com WorldEdit via reflection — sem dependência de compile time.
 * Tenta os adapters de WorldEdit para NeoForge, Forge e Fabric.
 */
public final class WorldEditIntegration {

    /**
     * null means not probed yet. After the first call it holds the cached result, so the log line
     * appears once.
     */
    private static Boolean available;

    private WorldEditIntegration() {}

    public static boolean isAvailable() {
        if (available == null) {
            try {
                Class.forName("com.sk89q.worldedit.WorldEdit");
                available = true;
                TrupeRpg.LOGGER.info("[TrupeRPG] WorldEdit detectado — integração de seleção ativa.");
            } catch (ClassNotFoundException e) {
                available = false;
                TrupeRpg.LOGGER.info("[TrupeRPG] WorldEdit NAO detectado — usando apenas seleção interna.");
            }
        }
        return available;
    }

    /**
     * Lê a seleção atual do WorldEdit para o player.
     *
     * @return [min, max] em BlockPos, ou null se não disponível / sem seleção.
     */
    public static BlockPos[] getSelection(ServerPlayer player) {
        if (!isAvailable()) {
            return null;
        }
        try {
            // Every exception from the chain is turned into null, including reflective invocation
            // failures and getCoord's IllegalStateException.
            return readSelectionReflective(player);
        } catch (Exception e) {
            TrupeRpg.LOGGER.warn("[TrupeRPG] Falha ao ler seleção do WorldEdit: {} - {}",
                    e.getClass().getSimpleName(), e.getMessage());
            return null;
        }
    }

    private static BlockPos[] readSelectionReflective(ServerPlayer player) throws Exception {
        Class<?> weClass = Class.forName("com.sk89q.worldedit.WorldEdit");
        // getInstance is static, so it is invoked with a null receiver.
        Object weInstance = weClass.getMethod("getInstance").invoke(null);
        Method getSessionManager = weClass.getMethod("getSessionManager");
        Object sessionManager = getSessionManager.invoke(weInstance);

        // SessionManager.get(player) — tenta diferentes assinaturas
        Object wePlayer = adaptPlayer(player);
        if (wePlayer == null) {
            TrupeRpg.LOGGER.warn("[TrupeRPG] Nenhum adapter WorldEdit encontrado para converter jogador.");
            return null;
        }

        // The match checks name and arity but not parameter type. A mismatched overload makes
        // invoke throw, and getSelection catches that.
        Method getSession = findMethod(sessionManager.getClass(), "get", 1);
        if (getSession == null) {
            // Alternativa: getSession(player)
            getSession = findMethod(sessionManager.getClass(), "getSession", 1);
        }
        if (getSession == null) {
            TrupeRpg.LOGGER.warn("[TrupeRPG] Metodo get/getSession nao encontrado no SessionManager.");
            return null;
        }

        Object localSession = getSession.invoke(sessionManager, wePlayer);
        if (localSession == null) {
            return null;
        }

        // Extrair World do player
        Method getWorldMethod = findMethodByName(wePlayer.getClass(), "getWorld");
        if (getWorldMethod == null) {
            TrupeRpg.LOGGER.warn("[TrupeRPG] Metodo getWorld nao encontrado no player WE.");
            return null;
        }
        Object weWorld = getWorldMethod.invoke(wePlayer);

        Object region = null;
        // Only the first one-argument getSelection is tried; the loop breaks even when it throws.
        // An incomplete selection therefore leaves region null.
        for (Method m : localSession.getClass().getMethods()) {
            if (m.getName().equals("getSelection") && m.getParameterCount() == 1) {
                try {
                    region = m.invoke(localSession, weWorld);
                } catch (Exception e) {
                    // sem seleção completa
                }
                break;
            }
        }

        if (region == null) {
            return null;
        }

        Method getMin = findMethodByName(region.getClass(), "getMinimumPoint");
        Method getMax = findMethodByName(region.getClass(), "getMaximumPoint");

        if (getMin == null || getMax == null) {
            return null;
        }

        Object minVec = getMin.invoke(region);
        Object maxVec = getMax.invoke(region);

        if (minVec == null || maxVec == null) {
            return null;
        }

        // Extrair coordenadas
        int minX = getCoord(minVec, "x", "getX", "blockX");
        int minY = getCoord(minVec, "y", "getY", "blockY");
        int minZ = getCoord(minVec, "z", "getZ", "blockZ");
        int maxX = getCoord(maxVec, "x", "getX", "blockX");
        int maxY = getCoord(maxVec, "y", "getY", "blockY");
        int maxZ = getCoord(maxVec, "z", "getZ", "blockZ");

        TrupeRpg.LOGGER.info("[TrupeRPG] Seleção WE lida: ({},{},{}) -> ({},{},{})", minX, minY, minZ, maxX, maxY, maxZ);
        // Returned as min then max, in WorldEdit's order.
        return new BlockPos[]{new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ)};
    }

    /**
     * Tenta diferentes adapters de jogador do WorldEdit.
     * O nome da classe muda por loader.
     */
    private static final String[] ADAPTER_CLASSES = {
        // WorldEdit para NeoForge
        "com.sk89q.worldedit.neoforge.NeoForgeAdapter",
        // WorldEdit para Forge
        "com.sk89q.worldedit.forge.ForgeAdapter",
        // WorldEdit para Fabric
        "com.sk89q.worldedit.fabric.FabricAdapter",
    };

    /**
     * Adapter classes are tried in array order, and a missing class moves on to the next. The
     * first one-argument adaptPlayer is invoked statically and its result returned even when null,
     * so no later class is tried.
     */
    private static Object adaptPlayer(ServerPlayer player) {
        for (String className : ADAPTER_CLASSES) {
            try {
                Class<?> adapterClass = Class.forName(className);
                // Tentar: adaptPlayer(ServerPlayer)
                for (Method m : adapterClass.getMethods()) {
                    if (m.getName().equals("adaptPlayer") && m.getParameterCount() == 1) {
                        // Any other failure is logged at debug level, and the loop goes on to the
                        // next class.
                        return m.invoke(null, player);
                    }
                }
            } catch (ClassNotFoundException e) {
                // próximo
            } catch (Exception e) {
                TrupeRpg.LOGGER.debug("[TrupeRPG] Adapter {} falhou: {}", className, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Only NoSuchMethodException moves on to the next name, and so does a non-Number result. Other
     * exceptions propagate. intValue truncates toward zero: 10.7 gives 10, and -0.5 gives 0.
     */
    private static int getCoord(Object vec, String... methodNames) throws Exception {
        for (String name : methodNames) {
            try {
                Method m = vec.getClass().getMethod(name);
                Object result = m.invoke(vec);
                if (result instanceof Number n) {
                    return n.intValue();
                }
            } catch (NoSuchMethodException e) {
                // próximo nome
            }
        }
        // Reached when no listed name yields a Number.
        throw new IllegalStateException("Nenhum metodo de coordenada encontrado em " + vec.getClass().getName());
    }

    /**
     * Searches public methods, inherited ones included. getMethods has no defined order, so when
     * several methods match, which one is returned is not fixed.
     */
    private static Method findMethod(Class<?> clazz, String name, int paramCount) {
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == paramCount) {
                return m;
            }
        }
        return null;
    }

    /**
     * Ignores parameters entirely and returns the first public method with that name.
     */
    private static Method findMethodByName(Class<?> clazz, String name) {
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return null;
    }
}
