// Stand-in for FML's ModLoader (net.neoforged.fml): finds the @Mod class and the @EventBusSubscriber classes on the
// class path (read with ASM, so no other class is loaded), constructs the mod with its bus and container, loads its
// configs from TOML and fires the mod-bus events in the host's order.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import com.mojang.serialization.MapCodec;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.GameEventBus;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class ModLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    // Only classes with runtime-visible annotations are read: their constant pool names the attribute.
    private static final byte[] MARK = "RuntimeVisibleAnnotations".getBytes(StandardCharsets.ISO_8859_1);

    private final Dist dist;
    private final Path gameDir;
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();
    private final Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Registration<?>> payloads = new LinkedHashMap<>();
    private final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> clientHandlers = new LinkedHashMap<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> menuScreens = new LinkedHashMap<>();
    private final List<RegisterGuiLayersEvent.Layer> guiLayers = new ArrayList<>();
    private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> specialModelRenderers = new LinkedHashMap<>();
    private final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabContents = new LinkedHashMap<>();
    private final List<String> mixinConfigs = new ArrayList<>();
    private final List<String> mixinClasses = new ArrayList<>();
    private ModContainer container;
    private Object mod;

    public ModLoader(Dist dist, Path gameDir) {
        this.dist = dist;
        this.gameDir = gameDir.toAbsolutePath();
    }

    /** Scans, constructs the mod and fires everything up to (client) setup. */
    public void load() {
        ((GameEventBus) NeoForge.EVENT_BUS).reset();
        FMLEnvironment.setDist(dist);
        FMLPaths.setGameDir(gameDir);
        bootstrap();
        Scan scan = scan();
        if (scan.modClass == null) {
            throw new IllegalStateException("No @Mod class on the class path");
        }
        try {
            Class<?> modClass = Class.forName(scan.modClass, true, loader());
            String modId = modClass.getAnnotation(Mod.class).value();
            ModList.get().add("minecraft");
            ModList.get().add("neoforge");
            ModList.get().add(modId);
            readMetadata(modId);
            container = new ModContainer(modId);
            mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            for (Subscriber subscriber : scan.subscribers) {
                if ((subscriber.modId.isEmpty() || subscriber.modId.equals(modId))
                        && (subscriber.dists.isEmpty() || subscriber.dists.contains(dist.name()))) {
                    registerStatic(Class.forName(subscriber.className, true, loader()));
                }
            }
        } catch (ReflectiveOperationException | IOException error) {
            throw new IllegalStateException("Could not construct the mod " + scan.modClass, error);
        }
        loadConfigs();
        fireRegistration();
        // The data packs' registries (the mods' data/<namespace>/enchantment files) and block tags, as the server loads them.
        net.minecraft.resources.RegistryDataLoader.loadEnchantments((net.minecraft.core.Registry) registries.get(Registries.ENCHANTMENT), loader());
        net.minecraft.resources.RegistryDataLoader.loadBlockTags(loader());
        // The vanilla data pack's world clock of the overworld.
        ((Registry<WorldClock>) registries.get(Registries.WORLD_CLOCK)).register(WorldClocks.OVERWORLD.identifier(), new WorldClock());
        DefaultAttributes.putAll(modBus.post(new EntityAttributeCreationEvent()).getAttributes());
        modBus.post(new EntityAttributeModificationEvent(livingTypes()));
        RegisterPayloadHandlersEvent payloadEvent = modBus.post(new RegisterPayloadHandlersEvent());
        payloadEvent.registrars().forEach(registrar -> payloads.putAll(registrar.payloads()));
        modBus.post(new FMLCommonSetupEvent()).runWork();
        for (ResourceKey<CreativeModeTab> tab : creativeTabs()) {
            creativeTabContents.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab, new CreativeModeTab.ItemDisplayParameters(registryAccess()))).getParentEntries());
        }
        if (dist == Dist.CLIENT) {
            keyMappings.addAll(modBus.post(new RegisterKeyMappingsEvent()).mappings());
            // The vanilla HUD layers first, in the vanilla order (the stand-in's draw nothing), for the mods to replace or
            // place theirs above. boss_overlay is left out: the mod's replacement reads the bars through a mixin
            // accessor, and this host applies no mixin.
            for (Identifier id : List.of(VanillaGuiLayers.CROSSHAIR, VanillaGuiLayers.HOTBAR,
                    VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.ARMOR_LEVEL, VanillaGuiLayers.FOOD_LEVEL,
                    VanillaGuiLayers.AIR_LEVEL, VanillaGuiLayers.SELECTED_ITEM_NAME)) {
                guiLayers.add(new RegisterGuiLayersEvent.Layer(id, (graphics, deltaTracker) -> { }));
            }
            modBus.post(new RegisterGuiLayersEvent(guiLayers));
            modBus.post(new RegisterClientTooltipComponentFactoriesEvent());
            menuScreens.putAll(modBus.post(new RegisterMenuScreensEvent()).screens());
            EntityRenderersEvent.RegisterRenderers entityRenderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
            EntityRenderersEvent.RegisterLayerDefinitions layerDefinitions = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
            specialModelRenderers.putAll(modBus.post(new RegisterSpecialModelRendererEvent()).codecs());
            clientHandlers.putAll(modBus.post(new RegisterClientPayloadHandlersEvent()).handlers());
            modBus.post(new FMLClientSetupEvent());
            // The first resource reload: the entity model layers are baked, then the block/item models (no model files are
            // read here, so the result holds only the missing model), then the entity renderers are built (AddLayers).
            Minecraft client = Minecraft.getInstance();
            client.getEntityModels().reload(layerDefinitions.layers());
            modBus.post(new ModelEvent.ModifyBakingResult(
                    new ModelBakery.BakingResult(
                            new ModelBakery.MissingModels(new BlockStateModelPart() { })),
                    sprite -> new TextureAtlasSprite(TextureAtlas.LOCATION_BLOCKS, sprite)));
            client.getEntityRenderDispatcher().onResourceManagerReload(client.getEntityModels(), entityRenderers.renderers(), modBus);
        }
    }

    public Object getMod() {
        return mod;
    }

    public RegistryAccess registryAccess() {
        return new RegistryAccess(List.copyOf(registries.values()));
    }

    public Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Registration<?>> payloads() {
        return payloads;
    }

    public Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> clientHandlers() {
        return clientHandlers;
    }

    public Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> menuScreens() {
        return menuScreens;
    }

    public List<KeyMapping> keyMappings() {
        return keyMappings;
    }

    /** Each creative tab (vanilla and mod) with the stacks the mods put in it, in order. */
    public Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabContents() {
        return creativeTabContents;
    }

    /** The special item model renderers' codecs the mods registered, by id. */
    public Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> specialModelRenderers() {
        return specialModelRenderers;
    }

    public List<RegisterGuiLayersEvent.Layer> guiLayers() {
        return guiLayers;
    }

    /** The mixin configs the mods' metadata names, as Mixin would read them. */
    public List<String> mixinConfigs() {
        return mixinConfigs;
    }

    /** The mixin classes those configs list for this side (found, not applied: this host applies no mixin). */
    public List<String> mixinClasses() {
        return mixinClasses;
    }

    // FML's part: each META-INF/neoforge.mods.toml on the class path names its mods (they join ModList, and their
    // translations are loaded) and their mixin configs; a @Mod class whose id no metadata declares is refused.
    private void readMetadata(String modId) throws IOException {
        Set<String> declared = new LinkedHashSet<>();
        for (java.net.URL url : java.util.Collections.list(loader().getResources("META-INF/neoforge.mods.toml"))) {
            CommentedConfig toml;
            try (Reader reader = new java.io.InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                toml = new TomlParser().parse(reader);
            }
            for (CommentedConfig info : toml.<List<CommentedConfig>>getOrElse("mods", List.of())) {
                declared.add(info.get("modId"));
                ModList.get().add(info.get("modId"));
            }
            for (CommentedConfig mixin : toml.<List<CommentedConfig>>getOrElse("mixins", List.of())) {
                readMixinConfig(mixin.get("config"));
            }
        }
        if (!declared.contains(modId)) {
            throw new IllegalStateException("The mod " + modId + " has no entry in a META-INF/neoforge.mods.toml");
        }
        // The host's language: each of these mods' en_us.json.
        net.minecraft.locale.Language.load(loader(), declared);
    }

    // Mixin's part at start: the config is read and each mixin class of this side found; a required config fails on a
    // missing one. The classes are not applied.
    private void readMixinConfig(String name) throws IOException {
        try (InputStream in = loader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("The mixin config " + name + " does not exist");
            }
            com.google.gson.JsonObject json = com.google.gson.JsonParser
                    .parseReader(new java.io.InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            boolean required = json.has("required") && json.get("required").getAsBoolean();
            String pkg = json.get("package").getAsString();
            mixinConfigs.add(name);
            for (String side : List.of("mixins", dist == Dist.CLIENT ? "client" : "server")) {
                for (com.google.gson.JsonElement entry : json.has(side) ? json.getAsJsonArray(side) : new com.google.gson.JsonArray()) {
                    String className = pkg + "." + entry.getAsString();
                    if (loader().getResource(className.replace('.', '/') + ".class") != null) {
                        mixinClasses.add(className);
                    } else if (required) {
                        throw new IllegalStateException("The mixin " + className + " of " + name + " was not found");
                    }
                }
            }
        }
    }

    // The host's bootstrap: the vanilla content classes fill the built-in registries before any mod runs; then the
    // content of the other mods whose stand-ins ModList holds (AE2, Refined Storage) and JEI's client start.
    private static void bootstrap() {
        for (String name : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.ai.attributes.Attributes",
                "net.minecraft.world.effect.MobEffects", "appeng.core.definitions.AEBlocks",
                "com.refinedmods.refinedstorage.common.content.Blocks", "mezz.jei.neoforge.JustEnoughItemsClient")) {
            try {
                Class.forName(name, true, ModLoader.class.getClassLoader());
            } catch (ClassNotFoundException error) {
                throw new IllegalStateException(error);
            }
        }
    }

    private static ClassLoader loader() {
        return Thread.currentThread().getContextClassLoader() != null
                ? Thread.currentThread().getContextClassLoader() : ModLoader.class.getClassLoader();
    }

    // FML's automatic subscriber: the class joins one bus whole, the mod bus if its static @SubscribeEvent methods take
    // IModBusEvent events, else the game bus; methods of both buses in one class are a loading error. The bus itself
    // refuses a class with no @SubscribeEvent method.
    private void registerStatic(Class<?> type) {
        Set<IEventBus> buses = new LinkedHashSet<>();
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1) {
                buses.add(IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0]) ? modBus : NeoForge.EVENT_BUS);
            }
        }
        if (buses.size() > 1) {
            throw new IllegalStateException("Loading error: the @EventBusSubscriber class " + type.getName()
                    + " has @SubscribeEvent methods for both the mod bus and the game bus");
        }
        (buses.contains(modBus) ? modBus : NeoForge.EVENT_BUS).register(type);
    }

    // SERVER configs live in the world's serverconfig folder, COMMON ones in config/; absent files get the defaults.
    private void loadConfigs() {
        for (Map.Entry<ModConfig.Type, ModConfigSpec> entry : container.getConfigs().entrySet()) {
            String name = container.getModId() + "-" + entry.getKey().name().toLowerCase() + ".toml";
            Path file = entry.getKey() == ModConfig.Type.SERVER
                    ? gameDir.resolve("world/serverconfig").resolve(name) : gameDir.resolve("config").resolve(name);
            ModConfigSpec spec = entry.getValue();
            try {
                CommentedConfig config;
                if (Files.exists(file)) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        config = new TomlParser().parse(reader);
                    }
                } else {
                    config = TomlFormat.newConfig();
                }
                if (spec.correct(config)) {
                    Files.createDirectories(file.getParent());
                    try (Writer writer = Files.newBufferedWriter(file)) {
                        new TomlWriter().write(config, writer);
                    }
                }
                spec.acceptConfig(config);
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
            modBus.post(new ModConfigEvent.Loading(spec));
        }
    }

    // One RegisterEvent per registry, in the vanilla order for the ones that need each other (spawn eggs need their
    // entity type, block items their block), then the rest as Registries names them.
    private void fireRegistration() {
        for (Class<?> holder : List.of(BuiltInRegistries.class, NeoForgeRegistries.class)) {
            for (Registry<?> registry : constants(holder, Registry.class)) {
                registries.putIfAbsent(registry.key(), registry);
            }
        }
        List<ResourceKey<?>> order = new ArrayList<>();
        for (String first : List.of("SOUND_EVENT", "FLUID", "MOB_EFFECT", "BLOCK", "ENTITY_TYPE", "ITEM")) {
            try {
                order.add((ResourceKey<?>) read(Registries.class.getField(first)));
            } catch (NoSuchFieldException absent) {
                // not named by the stand-in
            }
        }
        for (ResourceKey<?> key : constants(Registries.class, ResourceKey.class)) {
            order.add(key);
        }
        order.addAll(registries.keySet());
        Set<ResourceKey<?>> fired = new LinkedHashSet<>();
        for (ResourceKey<?> key : order) {
            if (fired.add(key)) {
                Registry<?> registry = registries.computeIfAbsent(key, ModLoader::newRegistry);
                modBus.post(new RegisterEvent(registry));
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Registry<?> newRegistry(ResourceKey<?> key) {
        return new Registry((ResourceKey) key);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<EntityType<? extends LivingEntity>> livingTypes() {
        List types = new ArrayList<>();
        BuiltInRegistries.ENTITY_TYPE.forEach(types::add);
        return types;
    }

    @SuppressWarnings("unchecked")
    private List<ResourceKey<CreativeModeTab>> creativeTabs() {
        Set<ResourceKey<CreativeModeTab>> tabs = new LinkedHashSet<>();
        for (ResourceKey<?> tab : constants(CreativeModeTabs.class, ResourceKey.class)) {
            tabs.add((ResourceKey<CreativeModeTab>) tab);
        }
        Registry<CreativeModeTab> modTabs = (Registry<CreativeModeTab>) registries.get(Registries.CREATIVE_MODE_TAB);
        if (modTabs != null) {
            for (CreativeModeTab tab : modTabs) {
                tabs.add(ResourceKey.create(Registries.CREATIVE_MODE_TAB, modTabs.getKey(tab)));
            }
        }
        return List.copyOf(tabs);
    }

    // The values of the holder's public static fields of exactly that type (the registries, registry keys, tab keys it names).
    private static <T> List<T> constants(Class<?> holder, Class<T> type) {
        List<T> values = new ArrayList<>();
        for (Field field : holder.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                values.add(type.cast(read(field)));
            }
        }
        return values;
    }

    private static Object read(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException error) {
            throw new IllegalStateException(error);
        }
    }

    // ---- class path scan ----

    private record Subscriber(String className, String modId, List<String> dists) {
    }

    private static final class Scan {
        String modClass;
        final List<Subscriber> subscribers = new ArrayList<>();
        // The classes carrying each class annotation, by its descriptor, as FML's scan data keeps them.
        final Map<String, List<String>> annotated = new LinkedHashMap<>();
    }

    /** The classes on the class path that carry the annotation (FML's scan data, as JEI reads it for its plugins). */
    public static List<String> annotatedClasses(Class<? extends java.lang.annotation.Annotation> annotation) {
        return scan().annotated.getOrDefault(Type.getDescriptor(annotation), List.of());
    }

    // The class path does not change while the process runs: one scan serves every game it starts (a test run starts many).
    private static Scan scanned;

    private static synchronized Scan scan() {
        if (scanned != null) {
            return scanned;
        }
        Scan scan = new Scan();
        Set<Path> seen = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isBlank()) {
                scanEntry(Path.of(entry).toAbsolutePath().normalize(), seen, scan);
            }
        }
        scanned = scan;
        return scan;
    }

    private static void scanEntry(Path entry, Set<Path> seen, Scan scan) {
        if (!seen.add(entry) || !Files.exists(entry)) {
            return;
        }
        try {
            if (Files.isDirectory(entry)) {
                try (Stream<Path> files = Files.walk(entry)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        inspect(Files.readAllBytes(file), scan);
                    }
                }
                return;
            }
            try (JarFile jar = new JarFile(entry.toFile())) {
                Manifest manifest = jar.getManifest();
                String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                if (classPath != null) {
                    for (String more : classPath.trim().split("\\s+")) {
                        Path next = more.startsWith("file:") ? Path.of(java.net.URI.create(more)) : entry.resolveSibling(more);
                        scanEntry(next.toAbsolutePath().normalize(), seen, scan);
                    }
                }
                for (JarEntry file : (Iterable<JarEntry>) jar.stream()::iterator) {
                    if (file.getName().endsWith(".class") && !file.getName().startsWith("META-INF/")) {
                        try (InputStream in = jar.getInputStream(file)) {
                            inspect(in.readAllBytes(), scan);
                        }
                    }
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException("Could not scan " + entry, error);
        }
    }

    private static void inspect(byte[] bytes, Scan scan) {
        if (!contains(bytes, MARK)) {
            return;
        }
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                scan.annotated.computeIfAbsent(descriptor, key -> new ArrayList<>()).add(className);
                if (MOD.equals(descriptor)) {
                    scan.modClass = className;
                    return null;
                }
                if (!SUBSCRIBER.equals(descriptor)) {
                    return null;
                }
                List<String> dists = new ArrayList<>();
                String[] modId = {""};
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("modid".equals(name)) {
                            modId[0] = (String) value;
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String ignored, String enumDescriptor, String value) {
                                if ("value".equals(name)) {
                                    dists.add(value);
                                }
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        scan.subscribers.add(new Subscriber(className, modId[0], dists));
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    private static boolean contains(byte[] bytes, byte[] mark) {
        outer:
        for (int i = 0, last = bytes.length - mark.length; i <= last; i++) {
            for (int j = 0; j < mark.length; j++) {
                if (bytes[i + j] != mark[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
