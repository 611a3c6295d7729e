package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.region.RegionService;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Cria, carrega, descarrega e remove mundos dinamicamente.
 *
 * <p>
 * Operações de descarregamento, recarga e remoção sobre as dimensões
 * protegidas do Minecraft ({@code overworld}, {@code nether}, {@code end})
 * são bloqueadas.
 */
public final class WorldCreationService {
    /**
     * Keys are stored lowercase and compared against a lowercased input, so "Minecraft:Overworld"
     * is protected too. Only these three namespaced ids match; a bare "overworld" does not.
     */
    private static final Set<String> PROTECTED_DIMENSIONS = Set.of(
            "minecraft:overworld",
            "minecraft:the_nether",
            "minecraft:the_end");

    private WorldCreationService() {
    }

    /**
     * Retorna {@code true} se o {@code worldKey} refere-se a uma das dimensões
     * vanilla que nunca devem ser descarregadas, recarregadas ou removidas.
     */
    public static boolean isProtectedDimension(String worldKey) {
        if (worldKey == null)
            return false;
        return PROTECTED_DIMENSIONS.contains(worldKey.toLowerCase());
    }

    /**
     * Indica se um mundo já carregado precisa ser descarregado e recriado
     * antes do uso. Dimensões protegidas nunca são recarregadas.
     */
    public static boolean canReload(ServerLevel level, String worldKey) {
        // The protected check comes first, so vanilla dimensions never report a reload even when
        // they fail the data checks in needsReload.
        if (isProtectedDimension(worldKey)) {
            return false;
        }
        return needsReload(level);
    }

    /**
     * Tipos de mundo suportados para criação dinâmica.
     */
    public enum WorldType {
        /** Terreno normal, com o gerador do overworld */
        NORMAL,
        /** Mundo super-plano (como o Superflat do Minecraft) */
        FLAT,
        /** Mundo vazio sem blocos */
        VOID
    }

    /**
     * Cria uma nova dimensão com as configurações especificadas.
     *
     * <p>
     * A dimensão é criada no runtime e fica disponível imediatamente.
     * Os dados são persistidos no SQLite via {@link WorldRegistryService}.
     *
     * @param server     Instância do servidor
     * @param name       Nome/alias do mundo (ex: "Arena PvP")
     * @param type       Tipo de gerador de terreno
     * @return O {@link ServerLevel} criado (ou já existente), ou Optional.empty() se falhou
     */
    public static Optional<ServerLevel> createWorld(MinecraftServer server,
            String name, WorldType type) {
        // Verifica se já existe uma dimensão com esse nome
        String dimensionId = "truperpg:" + name.toLowerCase().replace(' ', '_');

        Identifier id = Identifier.tryParse(dimensionId);
        if (id == null) {
            TrupeRpg.LOGGER.error("ID de dimensao invalido: {}", dimensionId);
            return Optional.empty();
        }

        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, id);
        // An already loaded dimension counts as success, but it is returned without writing
        // anything to the SQLite registry.
        ServerLevel existing = server.getLevel(levelKey);
        if (existing != null) {
            TrupeRpg.LOGGER.warn("Dimensao ja existe: {}", dimensionId);
            return Optional.of(existing);
        }

        // Cria o LevelStem baseado no tipo de mundo
        try {
            LevelStem stem = buildStem(server, type);
            if (stem == null) {
                TrupeRpg.LOGGER.error("Nao foi possivel criar LevelStem para tipo: {}", type);
                return Optional.empty();
            }

            ServerLevel newLevel = invokeCreateLevel(server, levelKey, stem);

            // Null means the reflective creation failed. In that case nothing has been registered,
            // either in the levels map or in SQLite.
            if (newLevel == null) {
                TrupeRpg.LOGGER.warn(
                        "Criacao dinamica de dimensao nao disponivel nesta versao do NeoForge. " +
                                "Use datapacks para criar dimensoes e /mv import para registra-las.");
                return Optional.empty();
            }

            // Registra no SQLite
            TrupeWorldProperties props = new TrupeWorldProperties(dimensionId);
            props.setAlias(name);
            props.setWorldType(type.name().toLowerCase());
            WorldRegistryService.get().saveWorld(props);

            TrupeRpg.LOGGER.info("Dimensao criada: {} (tipo: {})", dimensionId, type);
            MobSpawnDiagnostics.logWorldSnapshot(newLevel, "mv-create");
            return Optional.of(newLevel);
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao criar dimensao: {}", dimensionId, e);
            return Optional.empty();
        }
    }

    /**
     * Cria o {@link LevelStem} para o tipo de mundo especificado.
     */
    private static LevelStem buildStem(MinecraftServer server, WorldType type) {
        try {
            Registry<LevelStem> stemRegistry = server.registryAccess()
                    .lookupOrThrow(Registries.LEVEL_STEM);

            // Usa o overworld padrão como base e substitui o gerador
            LevelStem overworldStem = stemRegistry.getOrThrow(LevelStem.OVERWORLD).value();

            // NORMAL returns the overworld stem itself, so the generator instance is shared. FLAT
            // and VOID keep the overworld dimension type, so their height limits follow the
            // overworld.
            return switch (type) {
                case NORMAL -> overworldStem; // Herda o gerador completo do overworld

                case FLAT -> {
                    // Usa o superflat padrão
                    HolderGetter<Biome> biomes = server.registryAccess()
                            .lookupOrThrow(Registries.BIOME);
                    HolderGetter<StructureSet> structures = server.registryAccess()
                            .lookupOrThrow(Registries.STRUCTURE_SET);
                    HolderGetter<PlacedFeature> features = server.registryAccess()
                            .lookupOrThrow(Registries.PLACED_FEATURE);

                    FlatLevelGeneratorSettings flatSettings = FlatLevelGeneratorSettings
                            .getDefault(biomes, structures, features);

                    FlatLevelSource flatGen = new FlatLevelSource(flatSettings);
                    yield new LevelStem(overworldStem.type(), flatGen);
                }

                case VOID -> {
                    // Gerador superflat sem camadas = mundo vazio
                    HolderGetter<Biome> biomes = server.registryAccess()
                            .lookupOrThrow(Registries.BIOME);
                    // No structure overrides, the void biome, and an empty layer list, so no
                    // blocks are ever generated.
                    FlatLevelGeneratorSettings voidSettings = new FlatLevelGeneratorSettings(
                            java.util.Optional.empty(),
                            biomes.getOrThrow(Biomes.THE_VOID),
                            List.of());
                    FlatLevelSource voidGen = new FlatLevelSource(voidSettings);
                    yield new LevelStem(overworldStem.type(), voidGen);
                }
            };
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Erro ao criar LevelStem", e);
            // Null is the failure signal; every caller checks for it instead of catching.
            return null;
        }
    }

    /** Indica se o mundo precisa sair e entrar para limpar dados vanilla. */
    public static boolean needsReload(ServerLevel level) {
        if (level == null) {
            return false;
        }
        if (level.isDebug()) {
            return true;
        }
        if (!DynamicLevelBootstrap.isTrupeManagedData(level)) {
            return true;
        }
        if (!DynamicLevelBootstrap.shouldTickTime(level)) {
            return true;
        }
        DynamicLevelBootstrap.ChunkDistanceSnapshot distances = DynamicLevelBootstrap.readChunkDistances(level);
        // A null simulation distance means it could not be read and does not force a reload. Only
        // a known value of zero or less does.
        if (distances.simulationDistance() != null && distances.simulationDistance() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Carrega uma dimensão já existente no disco.
     *
     * <p>
     * Se a dimensão já estiver carregada e precisar de recarga, descarrega-a
     * antes; em seguida cria o {@link ServerLevel} via reflexão.
     */
    public static ServerLevel loadExistingDimension(MinecraftServer server,
            ResourceKey<Level> levelKey) {
        String worldKey = levelKey.identifier().toString();

        if (isProtectedDimension(worldKey)) {
            // Protected dimensions are returned as they are, possibly null, and are never unloaded
            // or recreated here.
            return server.getLevel(levelKey);
        }

        ServerLevel existing = server.getLevel(levelKey);
        if (existing != null) {
            if (!canReload(existing, worldKey)) {
                return existing;
            }
            TrupeRpg.LOGGER.info("Recarregando dimensao {} com dados independentes.", levelKey.identifier());
            unloadDimension(server, levelKey, existing);
        }

        // Stem resolution order is: the registered stem, then a noise stem built from the
        // overworld presets, then the overworld stem itself. Null is returned only if all of them
        // fail.
        LevelStem stem = resolveStemForDimension(server, levelKey);
        if (stem == null) {
            stem = buildStem(server, WorldType.NORMAL);
        }
        if (stem == null) {
            return null;
        }

        return invokeCreateLevel(server, levelKey, stem);
    }

    /**
     * Reaplica os dados independentes da dimensao sem restart.
     *
     * <p>Move jogadores online para o overworld, descarrega no Forge/MC e recria
     * pelo bootstrap lendo as propriedades efetivas do {@code level.dat}.
     */
    public static ServerLevel reloadDimension(MinecraftServer server, ResourceKey<Level> levelKey) {
        String worldKey = levelKey.identifier().toString();
        if (isProtectedDimension(worldKey)) {
            TrupeRpg.LOGGER.warn("Dimensao protegida nao pode ser recarregada: {}", worldKey);
            return server.getLevel(levelKey);
        }

        ServerLevel existing = server.getLevel(levelKey);
        if (existing != null) {
            // The level is unloaded unconditionally, then loaded again. Once it is gone from the
            // levels map, loadExistingDimension no longer finds it and always builds a new one.
            unloadDimension(server, levelKey, existing);
        }
        return loadExistingDimension(server, levelKey);
    }

    private static void unloadDimension(MinecraftServer server, ResourceKey<Level> levelKey, ServerLevel level) {
        if (isProtectedDimension(levelKey.identifier().toString())) {
            TrupeRpg.LOGGER.error("Bloqueado descarregamento de dimensao protegida: {}", levelKey.identifier());
            return;
        }

        ServerLevel fallback = server.getLevel(Level.OVERWORLD);
        // The overworld is the only destination for evicted players, so without it the method
        // stops before changing anything.
        if (fallback == null) {
            TrupeRpg.LOGGER.error("Nao foi possivel descarregar {}: overworld indisponivel.", levelKey.identifier());
            return;
        }

        // The players list is copied because teleporting a player out removes them from
        // level.players() during the loop.
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            LevelData.RespawnData spawn = fallback.getRespawnData();
            BlockPos pos = spawn.pos();
            // Adding +0.5 centres the player on the spawn block. The empty relative set makes all
            // coordinates absolute, and pitch is reset to 0.
            player.teleportTo(fallback, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, java.util.Set.of(),
                    spawn.yaw(), 0.0f, true);
        }

        // The Unload event is posted while the level is still in the levels map, so listeners can
        // still resolve it through the server.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));

        try {
            level.save(null, true, false);
            level.close();
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao salvar/fechar dimensao {}", levelKey.identifier(), e);
        }

        Map<ResourceKey<Level>, ServerLevel> levels = getLevelsMap(server);
        if (levels != null) {
            // If the map cannot be reached, the level stays registered on the server even though
            // players were moved and Unload was posted.
            levels.remove(levelKey);
        }
    }

    private static LevelStem resolveStemForDimension(MinecraftServer server, ResourceKey<Level> levelKey) {
        Optional<LevelStem> registered = DynamicLevelBootstrap.resolveStem(server, levelKey);
        if (registered.isPresent()) {
            return registered.get();
        }

        // Dimensão não registrada — cria um stem com NoiseBasedChunkGenerator
        // usando os biomas e o dimension_type do overworld.
        return buildNoiseStem(server);
    }

    /**
     * Cria um LevelStem baseado em noise com o preset de biomas do overworld,
     * para dimensões sem stem registrado.
     */
    private static LevelStem buildNoiseStem(MinecraftServer server) {
        try {
            Registry<LevelStem> stemRegistry = server.registryAccess()
                    .lookupOrThrow(Registries.LEVEL_STEM);
            LevelStem overworldStem = stemRegistry.getOrThrow(LevelStem.OVERWORLD).value();

            // Usa o dimension_type do overworld como base para herdar max_y, min_y, etc
            Holder<DimensionType> dimensionType = overworldStem.type();

            // Usa o noise settings do overworld (NoiseBasedChunkGenerator)
            Holder.Reference<NoiseGeneratorSettings> noiseSettings = server.registryAccess()
                    .lookupOrThrow(Registries.NOISE_SETTINGS)
                    .getOrThrow(NoiseGeneratorSettings.OVERWORLD);

            // Usa o preset de biomas do overworld
            Holder.Reference<MultiNoiseBiomeSourceParameterList> biomeParamList = server.registryAccess()
                    .lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                    .getOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD);

            MultiNoiseBiomeSource biomeSource = MultiNoiseBiomeSource.createFromPreset(biomeParamList);

            NoiseBasedChunkGenerator generator = new NoiseBasedChunkGenerator(
                    biomeSource,
                    noiseSettings);

            return new LevelStem(dimensionType, generator);
        } catch (Exception e) {
            TrupeRpg.LOGGER.warn("Nao foi possivel criar stem noise: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Lê a posição de spawn do {@code level.dat} da dimensão.
     * Usado no /mv import.
     *
     * @return array [x, y, z] ou null se não encontrou
     */
    public static int[] readSpawnFromLevelDat(Path dimensionFolder) {
        return LevelDatReader.readSpawnCoords(dimensionFolder);
    }

    // =========================================================================
    // Reflexão para criação e gestão de ServerLevel
    // =========================================================================

    private static ServerLevel invokeCreateLevel(MinecraftServer server,
            ResourceKey<Level> levelKey, LevelStem stem) {
        try {
            // Takes the first declared field whose type is assignable, searching the runtime class
            // before its superclasses. The result depends on only one such field existing per
            // class.
            Executor executor = getField(server, Executor.class);
            LevelStorageSource.LevelStorageAccess storageSource = getField(server,
                    LevelStorageSource.LevelStorageAccess.class);

            if (executor == null || storageSource == null) {
                TrupeRpg.LOGGER.error("Nao foi possivel acessar campos executor/storageSource do MinecraftServer");
                return null;
            }

            WorldData worldData = server.getWorldData();
            Path dimensionFolder = DimensionType.getStorageFolder(levelKey,
                    storageSource.getLevelPath(LevelResource.ROOT));
            LevelDatMetadata metadata = LevelDatReader.read(dimensionFolder);

            long seed = resolveSeed(server);
            // The seed is hashed the same way vanilla does for biome zoom, so biome blending
            // matches a world with this seed.
            long biomeZoomSeed = BiomeManager.obfuscateSeed(seed);

            // Spawn and other properties come from the dimension's own level.dat metadata, read
            // from its storage folder under the world root.
            TrupeLevelData levelData = new TrupeLevelData(worldData, levelKey, metadata);
            BlockPos spawnPos = levelData.getRespawnData().pos();

            ServerLevel newLevel = new ServerLevel(
                    server,
                    executor,
                    storageSource,
                    levelData,
                    levelKey,
                    stem,
                    false,
                    biomeZoomSeed,
                    ImmutableList.of(),
                    true);

            Map<ResourceKey<Level>, ServerLevel> levels = getLevelsMap(server);
            // If the map cannot be found, the freshly built level is dropped without being
            // registered.
            if (levels == null) {
                TrupeRpg.LOGGER.error("Nao foi possivel acessar o mapa 'levels' do MinecraftServer");
                return null;
            }
            // put replaces any existing entry for this key.
            levels.put(levelKey, newLevel);

            // Order matters. The level is registered in the map before finalizing, region tracking
            // and the Load event, so listeners can look it up through server.getLevel.
            DynamicLevelBootstrap.finalizeLevel(server, newLevel);
            RegionService.get().trackLevel(newLevel);

            // Notifica os mods que a dimensao foi carregada
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(newLevel));

            LevelDatWriter.ensure(newLevel);

            TrupeRpg.LOGGER.info("Dimensao carregada dinamicamente: {} (trupeData={}, spawn={})",
                    levelKey.identifier(), true, spawnPos);
            MobSpawnDiagnostics.logWorldSnapshot(newLevel, "dynamic-load");
            return newLevel;

        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao criar dimensao dinamicamente: {}", levelKey.identifier(), e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<ResourceKey<Level>, ServerLevel> getLevelsMap(MinecraftServer server) {
        for (Class<?> clazz = server.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                // Matches on the raw Map type plus a generic signature that mentions ResourceKey,
                // and the first such field wins.
                if (field.getType() == Map.class &&
                        field.getGenericType().toString().contains("ResourceKey")) {
                    try {
                        field.setAccessible(true);
                        return (Map<ResourceKey<Level>, ServerLevel>) field.get(server);
                    } catch (Exception e) {
                        TrupeRpg.LOGGER.debug("Campo {} inacessivel: {}", field.getName(), e.getMessage());
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T getField(MinecraftServer server, Class<T> type) {
        for (Class<?> clazz = server.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (type.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        return (T) field.get(server);
                    } catch (Exception e) {
                        TrupeRpg.LOGGER.debug("Campo {} inacessivel: {}", field.getName(), e.getMessage());
                    }
                }
            }
        }
        return null;
    }

    private static long resolveSeed(MinecraftServer server) {
        // Seed fallback order is: the loaded overworld, then the server's WorldGenSettings field,
        // then 0.
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld != null) {
            return overworld.getSeed();
        }

        WorldGenSettings settings = getField(server, WorldGenSettings.class);
        if (settings != null) {
            return settings.options().seed();
        }

        TrupeRpg.LOGGER.warn("Seed indisponivel; usando 0.");
        return 0L;
    }

    // =========================================================================
    // Gestão avançada de mundos
    // =========================================================================

    /**
     * Remove um mundo do registro e move os jogadores presentes nele para o
     * spawn de entrada.
     * OBS: NÃO deleta os arquivos do disco — apenas desregistra.
     *
     * @return true se o mundo foi removido do registro
     */
    public static boolean deleteWorld(MinecraftServer server, String worldKey) {
        Optional<TrupeWorldProperties> propsOpt = WorldRegistryService.get().findWorld(worldKey);
        // Only worlds present in the registry can be deleted. A loaded level without a registry
        // entry returns false.
        if (propsOpt.isEmpty())
            return false;

        TrupeWorldProperties props = propsOpt.get();
        String key = props.worldKey();

        // The check uses the key stored in the registry, not the argument as given.
        if (isProtectedDimension(key)) {
            return false;
        }

        // Move os jogadores para fora antes de remover
        Identifier id = Identifier.tryParse(key);
        if (id == null)
            return false;

        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, id);
        ServerLevel level = server.getLevel(levelKey);

        // Players are moved to the join spawn, but the level itself stays loaded and its files
        // stay on disk.
        if (level != null) {
            for (ServerPlayer player : new ArrayList<>(level.players())) {
                WorldJoinSpawnService.teleportToJoinSpawn(player, true);
            }
        }

        try {
            // If the SQLite delete throws, removeWorld is skipped and the registry entry stays.
            WorldSqliteStore.deleteWorld(key);
            WorldRegistryService.get().removeWorld(key);
            TrupeRpg.LOGGER.info("Mundo removido do registro: {}", key);
            return true;
        } catch (SQLException e) {
            TrupeRpg.LOGGER.error("Erro ao remover mundo: {}", key, e);
            return false;
        }
    }

    /**
     * Importa um mundo existente no disco para o registro do plugin.
     *
     * <p>Fluxo:
     * <ol>
     *   <li>Verifica se a dimensão já está carregada</li>
     *   <li>Se não, procura a pasta de dimensão no disco (ex:
     *       {@code world/dimensions/minecraft/the_nether/})</li>
     *   <li>Se a pasta existir, cria o {@link ServerLevel} dinamicamente
     *       (sem restart)</li>
     *   <li>Registra no SQLite</li>
     * </ol>
     *
     * @param worldKey Chave/alias do mundo (ex: "the_nether", "my_dimension")
     * @return true se o mundo foi importado/carregado com sucesso
     */
    public static boolean importWorld(MinecraftServer server, String worldKey) {
        // A bare name gets the minecraft namespace: "the_nether" becomes "minecraft:the_nether",
        // and "my_dimension" becomes "minecraft:my_dimension".
        String normalized = worldKey.contains(":") ? worldKey : "minecraft:" + worldKey;

        // 1. Verifica se já está carregado
        Identifier id = Identifier.tryParse(normalized);
        if (id == null)
            return false;

        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, id);
        ServerLevel level = server.getLevel(levelKey);

        // 1b. Se não encontrado por ID exato, tenta fuzzy match
        if (level == null) {
            for (ServerLevel loaded : server.getAllLevels()) {
                String key = WorldRegistryService.dimensionKey(loaded);
                // Matches either the full key ignoring case, or any namespace whose path equals
                // the original argument. For example, "my_dimension" finds
                // "truperpg:my_dimension". The first match wins, and levelKey and normalized take
                // the matched level's key.
                if (key.equalsIgnoreCase(normalized) || key.endsWith(":" + worldKey)) {
                    level = loaded;
                    levelKey = loaded.dimension();
                    normalized = key;
                    break;
                }
            }
        }

        if (level != null) {
            if (canReload(level, normalized)) {
                level = reloadDimension(server, levelKey);
            }
            // A reload can return null when recreation fails, and the import then reports failure.
            if (level == null) {
                return false;
            }

            Path dimFolder = DimensionType.getStorageFolder(levelKey,
                    server.getWorldPath(LevelResource.ROOT));
            TrupeWorldProperties props = WorldRegistryService.get().findWorld(normalized)
                    .orElse(new TrupeWorldProperties(normalized));
            props.setAlias(worldKey);

            int[] spawn = readSpawnFromLevelDat(dimFolder);
            // A spawn in level.dat always wins, with yaw and pitch set to 0. Otherwise an existing
            // registry spawn is kept, and the level's respawn data is used only when none is
            // stored.
            if (spawn != null) {
                props.setSpawn(spawn[0] + 0.5, spawn[1], spawn[2] + 0.5,
                        0f, 0f, normalized);
            } else if (!props.hasSpawn()) {
                LevelData.RespawnData respawn = level.getRespawnData();
                props.setSpawn(
                        respawn.pos().getX() + 0.5,
                        respawn.pos().getY(),
                        respawn.pos().getZ() + 0.5,
                        respawn.yaw(), 0f,
                        normalized);
            }
            try {
                WorldRegistryService.get().saveWorld(props);
            } catch (Exception e) {
                // A failed save is only logged, and the import still returns true because the
                // level is loaded.
                TrupeRpg.LOGGER.warn("Nao salvou props: {}", e.getMessage());
            }
            return true;
        }

        // 2. Verifica se a pasta de dimensão existe no disco
        Path dimensionFolder = DimensionType.getStorageFolder(levelKey,
                server.getWorldPath(LevelResource.ROOT));

        if (Files.isDirectory(dimensionFolder)) {
            // Pasta existe mas não está carregada — tenta carregar dinamicamente
            if (!Files.exists(dimensionFolder.resolve("level.dat"))) {
                TrupeRpg.LOGGER.warn("Dimensao {} sem level.dat — sera criado ao carregar.", normalized);
            }

            TrupeRpg.LOGGER.info("Pasta de dimensao encontrada: {}. Carregando dinamicamente...",
                    dimensionFolder);

            ServerLevel newLevel = loadExistingDimension(server, levelKey);
            if (newLevel != null) {
                TrupeWorldProperties props = new TrupeWorldProperties(normalized);
                props.setAlias(worldKey);

                int[] spawn = readSpawnFromLevelDat(dimensionFolder);
                if (spawn != null) {
                    props.setSpawn(spawn[0] + 0.5, spawn[1], spawn[2] + 0.5, 0f, 0f, normalized);
                    TrupeRpg.LOGGER.info("Spawn lido do level.dat: {},{},{}", spawn[0], spawn[1], spawn[2]);
                } else {
                    LevelData.RespawnData respawn = newLevel.getRespawnData();
                    props.setSpawn(
                            respawn.pos().getX() + 0.5,
                            respawn.pos().getY(),
                            respawn.pos().getZ() + 0.5,
                            respawn.yaw(), 0f,
                            normalized);
                }
                try {
                    WorldRegistryService.get().saveWorld(props);
                } catch (Exception e) {
                    TrupeRpg.LOGGER.warn("Nao foi possivel salvar props: {}", e.getMessage());
                }
                MobSpawnDiagnostics.logWorldSnapshot(newLevel, "mv-import");
                return true;
            }

            // 3. Dinâmico falhou — registra apenas no SQLite (mundo existe no disco)
            TrupeRpg.LOGGER.warn("Criacao dinamica falhou. Registrando apenas no banco de dados.");
            try {
                TrupeWorldProperties props = new TrupeWorldProperties(normalized);
                props.setAlias(worldKey);
                int[] spawn = readSpawnFromLevelDat(dimensionFolder);
                if (spawn != null) {
                    props.setSpawn(spawn[0] + 0.5, spawn[1], spawn[2] + 0.5, 0f, 0f, normalized);
                }
                WorldRegistryService.get().saveWorld(props);
            } catch (Exception e) {
                TrupeRpg.LOGGER.error("Falha ao salvar mundo importado: {}", normalized, e);
                return false;
            }
            return true;
        }

        // 4. Pasta não existe — dimensão não encontrada fisicamente
        TrupeRpg.LOGGER.warn("Dimensao '{}' nao encontrada. Pasta esperada: {}",
                normalized, dimensionFolder);
        // False is returned only when the dimension is neither loaded nor present as a folder on
        // disk.
        return false;
    }
}
