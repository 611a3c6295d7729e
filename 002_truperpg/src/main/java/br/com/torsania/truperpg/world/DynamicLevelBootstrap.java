/*
 * Prepares server levels for dimensions created at runtime and offers reflection helpers around
 * them. finalizeLevel is the entry point for a new level: it applies the server's view and
 * simulation distances, resets some server fields by name, wires the world border and runs one
 * tick. Chunk distances go through the public chunk-cache setters first. If those throw, the
 * values are copied from the overworld by scanning methods and fields whose names contain a
 * fragment. The other static helpers read level flags, check data ownership, classify dimension
 * keys and push a block state to one client.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeRpg;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.LevelStem;

/**
 * Prepara instancias {@link ServerLevel} de dimensoes dinamicas (chunk distances, world border, tick inicial).
 */
public final class DynamicLevelBootstrap {
    private DynamicLevelBootstrap() {
    }

    public static Optional<LevelStem> resolveStem(MinecraftServer server, ResourceKey<Level> levelKey) {
        // The stem is looked up under the same identifier as the level key; for example, a level
        // keyed truperpg:arena looks for stem truperpg:arena. A missing entry and a lookup failure
        // both yield an empty Optional.
        Identifier id = levelKey.identifier();
        ResourceKey<LevelStem> stemKey = ResourceKey.create(Registries.LEVEL_STEM, id);
        try {
            Registry<LevelStem> registry = server.registryAccess().lookupOrThrow(Registries.LEVEL_STEM);
            Optional<Holder.Reference<LevelStem>> holder = registry.get(stemKey);
            if (holder.isPresent()) {
                TrupeRpg.LOGGER.debug("LevelStem encontrado no registro para {}", id);
                return Optional.of(holder.get().value());
            }
        } catch (Exception error) {
            TrupeRpg.LOGGER.debug("Falha ao resolver LevelStem de {}: {}", id, error.getMessage());
        }
        return Optional.empty();
    }

    public static void finalizeLevel(MinecraftServer server, ServerLevel level) {
        // Chunk distances are applied before the initial tick below runs.
        configureChunkSource(server, level);
        invalidateWorldArrayCache(server);

        ServerLevel overworld = server.overworld();
        // The overworld is skipped, and so is every level when the server has no overworld yet.
        if (overworld != null && level != overworld) {
            level.getWorldBorder().setAbsoluteMaxSize(server.getAbsoluteMaxWorldSize());
            server.getPlayerList().addWorldborderListener(level);
            try {
                // The supplier always returns true. A failure during the tick is logged as a
                // warning and is not rethrown.
                level.tick(() -> true);
            } catch (Exception error) {
                TrupeRpg.LOGGER.warn("Tick inicial falhou para {}: {}", level.dimension().identifier(), error.getMessage());
            }
        }
    }

    public static void configureChunkSource(MinecraftServer server, ServerLevel level) {
        ServerLevel overworld = server.overworld();
        // The overworld is the source of the fallback values below, so it is never reconfigured
        // itself.
        if (overworld == null || level == overworld) {
            return;
        }

        int viewDistance = server.getPlayerList().getViewDistance();
        int simulationDistance = server.getPlayerList().getSimulationDistance();
        ServerChunkCache chunkCache = level.getChunkSource();

        // applyChunkDistance catches Throwable, so a setter missing at runtime also falls through
        // to the reflective mirror.
        boolean viewApplied = applyChunkDistance(chunkCache, viewDistance, simulationDistance);
        if (!viewApplied) {
            // Each fragment pair is tried on its own, so a setting that cannot be found does not
            // stop the others. The log line still reports the player-list values even when the
            // mirror copied the overworld's values instead.
            mirrorChunkSetting(overworld, level, "ViewDistance", "viewDistance");
            mirrorChunkSetting(overworld, level, "SimulationDistance", "simulationDistance");
            mirrorChunkSetting(overworld, level, "ServerViewDistance", "serverViewDistance");
        }

        TrupeRpg.LOGGER.info("Chunk config {}: view={} simulation={} applied={}",
                level.dimension().identifier(),
                viewDistance,
                simulationDistance,
                viewApplied);
    }

    /**
     * Either value is null when no matching int getter or field was found on the chunk cache.
     */
    public static ChunkDistanceSnapshot readChunkDistances(ServerLevel level) {
        ServerChunkCache cache = level.getChunkSource();
        Integer view = readChunkInt(cache, "ViewDistance", "viewDistance");
        Integer simulation = readChunkInt(cache, "SimulationDistance", "simulationDistance");
        return new ChunkDistanceSnapshot(view, simulation);
    }

    public static boolean shouldTickTime(ServerLevel level) {
        // Returns the first of these declared ServerLevel fields that exists and is a boolean. A
        // missing, differently typed or unreadable field moves on to the next name, and true is
        // returned when none qualifies.
        for (String fieldName : new String[]{"tickTime", "shouldTickTime"}) {
            try {
                Field field = ServerLevel.class.getDeclaredField(fieldName);
                if (field.getType() != boolean.class) {
                    continue;
                }
                field.setAccessible(true);
                return field.getBoolean(level);
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    private static boolean applyChunkDistance(ServerChunkCache chunkCache, int viewDistance, int simulationDistance) {
        try {
            chunkCache.setViewDistance(viewDistance);
            chunkCache.setSimulationDistance(simulationDistance);
            return true;
        } catch (Throwable error) {
            TrupeRpg.LOGGER.warn("Falha ao aplicar chunk distances via API direta: {}", error.getMessage());
            return false;
        }
    }

    /**
     * describe prints ? for an unknown value; for example, view 10 with no simulation value gives
     * "view=10 simulation=?".
     */
    public record ChunkDistanceSnapshot(Integer viewDistance, Integer simulationDistance) {
        public String describe() {
            return "view=" + (viewDistance == null ? "?" : viewDistance)
                    + " simulation=" + (simulationDistance == null ? "?" : simulationDistance);
        }
    }

    /**
     * Copies one int setting from the source cache to the target cache. Nothing is written if the
     * source value cannot be found, and the debug line appears only after a successful write.
     */
    private static void mirrorChunkSetting(ServerLevel source, ServerLevel target, String methodFragment, String fieldFragment) {
        ServerChunkCache sourceCache = source.getChunkSource();
        ServerChunkCache targetCache = target.getChunkSource();
        Integer value = readChunkInt(sourceCache, methodFragment, fieldFragment);
        if (value == null) {
            return;
        }
        if (applyChunkInt(targetCache, methodFragment, fieldFragment, value)) {
            TrupeRpg.LOGGER.debug("Chunk {}={} aplicado em {}", fieldFragment, value, target.dimension().identifier());
        }
    }

    /**
     * Names are matched as case-insensitive substrings. Public methods with zero parameters and an
     * int return are tried first, and the first one that returns without throwing supplies the
     * value. Only then are int fields tried.
     */
    private static Integer readChunkInt(Object chunkCache, String methodFragment, String fieldFragment) {
        for (Method method : chunkCache.getClass().getMethods()) {
            if (method.getParameterCount() != 0 || method.getReturnType() != int.class) {
                continue;
            }
            if (!method.getName().toLowerCase().contains(methodFragment.toLowerCase())) {
                continue;
            }
            try {
                return (Integer) method.invoke(chunkCache);
            } catch (Exception ignored) {
            }
        }

        // Walks from the runtime class up through each superclass, so fields declared on a parent
        // class are found too, including private ones made accessible.
        for (Class<?> clazz = chunkCache.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getType() != int.class) {
                    continue;
                }
                if (!field.getName().toLowerCase().contains(fieldFragment.toLowerCase())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    return field.getInt(chunkCache);
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Uses the same search as readChunkInt, but for writing: first a public method with a single
     * int parameter, then an int field anywhere up the hierarchy. Returns true on the first write
     * that does not throw, and false when nothing matched.
     */
    private static boolean applyChunkInt(Object chunkCache, String methodFragment, String fieldFragment, int value) {
        for (Method method : chunkCache.getClass().getMethods()) {
            if (method.getParameterCount() != 1 || method.getParameterTypes()[0] != int.class) {
                continue;
            }
            if (!method.getName().toLowerCase().contains(methodFragment.toLowerCase())) {
                continue;
            }
            try {
                method.invoke(chunkCache, value);
                return true;
            } catch (Exception ignored) {
            }
        }

        for (Class<?> clazz = chunkCache.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getType() != int.class) {
                    continue;
                }
                if (!field.getName().toLowerCase().contains(fieldFragment.toLowerCase())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.setInt(chunkCache, value);
                    return true;
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Each listed int field of MinecraftServer that exists is set to 0, and a missing or
     * inaccessible field is skipped silently. Only fields declared on MinecraftServer itself are
     * looked up, not fields on its subclasses.
     */
    private static void invalidateWorldArrayCache(MinecraftServer server) {
        for (String fieldName : new String[]{"worldArrayMarker", "worldArrayLast"}) {
            try {
                Field field = MinecraftServer.class.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.setInt(server, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends the server's current state at pos to this one player only; any null argument makes the
     * call a no-op.
     */
    public static void pushBlockUpdate(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (player == null || level == null || pos == null) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        player.connection.send(new ClientboundBlockUpdatePacket(pos, state));
    }

    /**
     * afterTeleport and snapshot use this test to pick out levels whose data object is a
     * TrupeLevelData.
     */
    public static boolean isTrupeManagedData(ServerLevel level) {
        return level.getLevelData() instanceof TrupeLevelData;
    }

    /** Dimensao de outro mod (namespace diferente de minecraft e truperpg); chave vazia ou invalida tambem conta. */
    public static boolean isForeignModDimension(String worldKey) {
        if (worldKey == null || worldKey.isBlank()) {
            return true;
        }
        Identifier id = Identifier.tryParse(worldKey);
        if (id == null) {
            return true;
        }
        // Examples: minecraft:overworld and truperpg:arena give false, while othermod:caves gives
        // true.
        String namespace = id.getNamespace();
        return !namespace.equals("minecraft") && !namespace.equals("truperpg");
    }

    /**
     * Searches from the server's runtime class upward and returns the value of the first declared
     * field whose type is assignable to type. The cast is unchecked, and null comes back when no
     * field matches or every match fails to read.
     */
    static <T> T readField(MinecraftServer server, Class<T> type) {
        for (Class<?> clazz = server.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (type.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        return (T) field.get(server);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return null;
    }
}
