/*
 * Entry point of the mod: the constructor wires configs, network payloads, attachments, content
 * bootstraps and event handlers onto the mod and game buses, with client-only overlays and setups
 * behind a distribution check. Gameplay services live in static fields that are empty until the
 * server has started and an initial SQLite sync has called back into startGameplayServices.
 * onServerStopping stops each service and resets its field to null. Login and logout handlers
 * forward players only to services that are currently non-null, and the static getters give other
 * code access to the same instances, returning null outside that window.
 */
package br.com.torsania.truperpg;

import br.com.torsania.truperpg.access.PlayerAccessLoginHandler;
import br.com.torsania.truperpg.artefact.ArtefactBootstrap;
import br.com.torsania.truperpg.artefact.client.ArtefactClientSetup;
import br.com.torsania.truperpg.artefact.client.ArtefactTooltipHandler;
import br.com.torsania.truperpg.artisan.ArtisanHandler;
import br.com.torsania.truperpg.attribute.TrupeCustomAttributes;
import br.com.torsania.truperpg.bank.BankBootstrap;
import br.com.torsania.truperpg.blocks.BlocksBootstrap;
import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeBootstrap;
import br.com.torsania.truperpg.blocks.nidavellir.client.NidavellirForgeClientSetup;
import br.com.torsania.truperpg.blocks.rune_table.RuneEnchantedTableBootstrap;
import br.com.torsania.truperpg.blocks.rune_table.client.RuneEnchantedTableClientSetup;
import br.com.torsania.truperpg.bossbar.TrupeBossBarHandler;
import br.com.torsania.truperpg.bossbar.TrupeBossBarRegistry;
import br.com.torsania.truperpg.bossbar.client.TrupeBossBarClientSetup;
import br.com.torsania.truperpg.client.TrupeKeyBindings;
import br.com.torsania.truperpg.client.disassembler.TrupeDisassemblerClientSetup;
import br.com.torsania.truperpg.client.economy.EconomyTooltipComponents;
import br.com.torsania.truperpg.client.entity.TrupeEntitiesClientSetup;
import br.com.torsania.truperpg.client.entitynametag.EntityHeadbarHudOverlay;
import br.com.torsania.truperpg.client.entitynametag.EntityHeadbarRenderer;
import br.com.torsania.truperpg.client.hud.TrupeVitalsHudOverlay;
import br.com.torsania.truperpg.client.hud.TrupeVitalsLeftHeightFix;
import br.com.torsania.truperpg.client.playerclass.ClassAbilityHudOverlay;
import br.com.torsania.truperpg.client.playerclass.MonarchDomainCinematicOverlay;
import br.com.torsania.truperpg.client.rpg.RpgHudOverlay;
import br.com.torsania.truperpg.client.suit.TrupeClientSuitSetup;
import br.com.torsania.truperpg.client.title.TrupeTitleClientSetup;
import br.com.torsania.truperpg.client.weapons.TrupeWeaponsClientSetup;
import br.com.torsania.truperpg.combat.LifestealHandler;
import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;
import br.com.torsania.truperpg.content.TrupeMaterialsBootstrap;
import br.com.torsania.truperpg.content.artefacs.ArtefactsBootstrap;
import br.com.torsania.truperpg.content.classreset.ClassResetBootstrap;
import br.com.torsania.truperpg.content.disassembler.TrupeDisassemblerBootstrap;
import br.com.torsania.truperpg.content.entity.TrupeEntitiesBootstrap;
import br.com.torsania.truperpg.content.mana.ManaCrystalBootstrap;
import br.com.torsania.truperpg.content.runas.RuneToolsBootstrap;
import br.com.torsania.truperpg.content.runas.RunesBootstrap;
import br.com.torsania.truperpg.content.suit.TrupeSuitBootstrap;
import br.com.torsania.truperpg.content.weapons.TrupeWeaponsBootstrap;
import br.com.torsania.truperpg.cosarmor.CosArmorBootstrap;
import br.com.torsania.truperpg.cosarmor.client.CosArmorClientSetup;
import br.com.torsania.truperpg.delivery.MailboxCacheService;
import br.com.torsania.truperpg.doador.DoadorChatHandler;
import br.com.torsania.truperpg.doador.DoadorPlayerService;
import br.com.torsania.truperpg.economy.EconomyService;
import br.com.torsania.truperpg.enchant.TrupeAnvilConfig;
import br.com.torsania.truperpg.enchant.UncappedAnvilHandler;
import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantmentEffects;
import br.com.torsania.truperpg.entitynametag.EntityNametagSyncService;
import br.com.torsania.truperpg.evolution.EvolutionBonusGameplayHandler;
import br.com.torsania.truperpg.evolution.TrupeEvolutionAttributes;
import br.com.torsania.truperpg.hire.HirePartyLoginHandler;
import br.com.torsania.truperpg.marketplace.MarketplaceService;
import br.com.torsania.truperpg.marketplace.MarketplaceSpotlightService;
import br.com.torsania.truperpg.minions.MinionBootstrap;
import br.com.torsania.truperpg.minions.client.MinionClientSetup;
import br.com.torsania.truperpg.minions.client.MinionEntityClientSetup;
import br.com.torsania.truperpg.moblevel.MobLevelAttachments;
import br.com.torsania.truperpg.moblevel.MobLevelCombatHandler;
import br.com.torsania.truperpg.moblevel.MobLevelHandler;
import br.com.torsania.truperpg.moblevel.MobLevelSqliteStore;
import br.com.torsania.truperpg.moblevel.MobLevelStartupPurge;
import br.com.torsania.truperpg.moderation.ModerationBanCleanup;
import br.com.torsania.truperpg.moderation.ModerationCommandHandler;
import br.com.torsania.truperpg.moderation.ModerationCommands;
import br.com.torsania.truperpg.moderation.ModerationLoginHandler;
import br.com.torsania.truperpg.moderation.ModerationService;
import br.com.torsania.truperpg.network.TrupeNetworking;
import br.com.torsania.truperpg.playerclass.ClassAuraOutlineHandler;
import br.com.torsania.truperpg.playerclass.ClassEffectApplier;
import br.com.torsania.truperpg.playerclass.ClassManaHandler;
import br.com.torsania.truperpg.playerclass.ClassPowerHandler;
import br.com.torsania.truperpg.playerclass.ClassPowerRegistry;
import br.com.torsania.truperpg.playerclass.ClassTreeRegistry;
import br.com.torsania.truperpg.playerclass.DeadPathBlockDuplicateHandler;
import br.com.torsania.truperpg.playerclass.DeadPathImpenetrableHandler;
import br.com.torsania.truperpg.playerclass.DeadPathIntangibleHandler;
import br.com.torsania.truperpg.playerclass.DeadPathNecroticBladeHandler;
import br.com.torsania.truperpg.playerclass.FlameMonarchHandler;
import br.com.torsania.truperpg.playerclass.IceMonarchStealthHandler;
import br.com.torsania.truperpg.playerclass.MonarchDomainHandler;
import br.com.torsania.truperpg.playerclass.SummonedMobGuard;
import br.com.torsania.truperpg.playerclass.TuathaAssassinCombatHandler;
import br.com.torsania.truperpg.playerclass.TuathaAssassinPassiveHandler;
import br.com.torsania.truperpg.region.RegionCommands;
import br.com.torsania.truperpg.region.RegionProtectionHandler;
import br.com.torsania.truperpg.region.RegionService;
import br.com.torsania.truperpg.rpg.RpgConfigService;
import br.com.torsania.truperpg.rpg.RpgService;
import br.com.torsania.truperpg.rpg.RpgXpHandler;
import br.com.torsania.truperpg.storage.GameSqliteSyncService;
import br.com.torsania.truperpg.storage.TrupeServerPaths;
import br.com.torsania.truperpg.sync.SyncBridgeService;
import br.com.torsania.truperpg.sync.TrupeSilentCommandHandler;
import br.com.torsania.truperpg.tablist.PlayerCombatStatsHandler;
import br.com.torsania.truperpg.tablist.TabListService;
import br.com.torsania.truperpg.toollevel.ToolLevelConfigService;
import br.com.torsania.truperpg.toollevel.ToolLevelHandler;
import br.com.torsania.truperpg.trade.TradeBootstrap;
import br.com.torsania.truperpg.trade.client.TradeClientSetup;
import br.com.torsania.truperpg.warps.WarpCommands;
import br.com.torsania.truperpg.warps.WarpService;
import br.com.torsania.truperpg.warps.WarpsBootstrap;
import br.com.torsania.truperpg.warps.client.WarpsClientSetup;
import br.com.torsania.truperpg.world.WorldAccessHandler;
import br.com.torsania.truperpg.world.WorldCommands;
import br.com.torsania.truperpg.world.WorldRegistryService;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

/**
 * The loader builds one instance of this class and passes the mod event bus and container to the
 * constructor; that instance is also the one registered on the game bus.
 */
@Mod(TrupeRpg.MODID)
public class TrupeRpg {
    /**
     * Namespace used by id() and by the annotation above, so every identifier built by id() lives
     * under this mod's namespace.
     */
    public static final String MODID = "truperpg";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * These service fields stay null until the server starts and return to null when it stops. The
     * two config services are set in onServerStarted and the rest in startGameplayServices, so
     * every reader must treat null as "not running".
     */
    private static MailboxCacheService mailboxCacheService;
    private static EconomyService economyService;
    private static TabListService tabListService;
    private static SyncBridgeService syncBridgeService;
    private static DoadorPlayerService doadorPlayerService;
    private static ToolLevelConfigService toolLevelConfigService;
    private static RpgConfigService rpgConfigService;
    private static MarketplaceSpotlightService marketplaceSpotlightService;

    /**
     * Prefixes a path with MODID, so id("mana") yields the identifier truperpg:mana.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }

    /**
     * Stateless-looking handler singletons are built once at class load and registered in the
     * constructor, so the same instances keep receiving events for every server started in this
     * JVM.
     */
    private static final DoadorChatHandler doadorChatHandler = new DoadorChatHandler();
    private static final UncappedAnvilHandler uncappedAnvilHandler = new UncappedAnvilHandler();
    private static final ArtisanHandler artisanHandler = new ArtisanHandler();
    private static final ToolLevelHandler toolLevelHandler = new ToolLevelHandler();
    private static final RpgXpHandler rpgXpHandler = new RpgXpHandler();
    private static final PlayerCombatStatsHandler playerCombatStatsHandler = new PlayerCombatStatsHandler();
    private static final ModerationCommandHandler moderationCommandHandler = new ModerationCommandHandler();
    private static final TrupeSilentCommandHandler silentCommandHandler = new TrupeSilentCommandHandler();
    private static final ModerationLoginHandler moderationLoginHandler = new ModerationLoginHandler();
    /**
     * Not final and not built here because its constructor needs the hire-party worker of the sync
     * bridge, which only exists after syncBridgeService.start().
     */
    private static HirePartyLoginHandler hirePartyLoginHandler;

    /**
     * Exposes the exact instance registered on the bus, so callers share its state rather than
     * creating a second handler that would receive no events.
     */
    public static DoadorChatHandler getDoadorChatHandler() {
        return doadorChatHandler;
    }

    /**
     * Returns null before gameplay services start and after the server stops.
     */
    public static SyncBridgeService getSyncBridgeService() {
        return syncBridgeService;
    }

    /**
     * Configs are registered first, then the payload listener and attachments, before any handler
     * or bootstrap that might rely on them. A SERVER config is per world while a COMMON config is
     * loaded once for the game.
     */
    public TrupeRpg(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, TrupeConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.COMMON, TrupeAnvilConfig.SPEC);
        modEventBus.addListener(TrupeNetworking::registerPayloads);
        MobLevelAttachments.init(modEventBus);
        // Client-only classes are touched only inside this branch, so a dedicated server never
        // loads the HUD, key binding or renderer code.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            modEventBus.addListener(TrupeVitalsHudOverlay::registerGuiLayers);
            modEventBus.addListener(RpgHudOverlay::registerGuiLayers);
            modEventBus.addListener(ClassAbilityHudOverlay::registerGuiLayers);
            modEventBus.addListener(MonarchDomainCinematicOverlay::registerGuiLayers);
            modEventBus.addListener(TrupeKeyBindings::register);
            modEventBus.addListener(EntityHeadbarHudOverlay::registerGuiLayers);
            modEventBus.addListener(ArtefactTooltipHandler::registerTooltipComponents);
            modEventBus.addListener(EconomyTooltipComponents::registerTooltipComponents);
            TrupeBossBarClientSetup.init(modEventBus);
            TrupeTitleClientSetup.init(modEventBus);
            // Registering a Class object rather than an instance hooks only its static
            // @SubscribeEvent methods.
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(EntityHeadbarRenderer.class);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(
                    TrupeVitalsLeftHeightFix.class);
        }
        TrupeEvolutionAttributes.init(modEventBus);
        TrupeCustomAttributes.init(modEventBus);
        // Passing instances hooks their non-static @SubscribeEvent methods; registering this makes
        // the lifecycle and login methods below receive game-bus events.
        NeoForge.EVENT_BUS.register(new EvolutionBonusGameplayHandler());
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(doadorChatHandler);
        NeoForge.EVENT_BUS.register(uncappedAnvilHandler);
        NeoForge.EVENT_BUS.register(artisanHandler);
        NeoForge.EVENT_BUS.register(toolLevelHandler);
        NeoForge.EVENT_BUS.register(rpgXpHandler);
        NeoForge.EVENT_BUS.register(playerCombatStatsHandler);
        // These handlers are registered as classes, so only their static @SubscribeEvent methods
        // take part.
        NeoForge.EVENT_BUS.register(ClassEffectApplier.class);
        NeoForge.EVENT_BUS.register(ClassPowerHandler.class);
        NeoForge.EVENT_BUS.register(MonarchDomainHandler.class);
        NeoForge.EVENT_BUS.register(DeadPathBlockDuplicateHandler.class);
        NeoForge.EVENT_BUS.register(DeadPathIntangibleHandler.class);
        NeoForge.EVENT_BUS.register(DeadPathImpenetrableHandler.class);
        NeoForge.EVENT_BUS.register(DeadPathNecroticBladeHandler.class);
        NeoForge.EVENT_BUS.register(IceMonarchStealthHandler.class);
        NeoForge.EVENT_BUS.register(TuathaAssassinCombatHandler.class);
        NeoForge.EVENT_BUS.register(TuathaAssassinPassiveHandler.class);
        NeoForge.EVENT_BUS.register(FlameMonarchHandler.class);
        NeoForge.EVENT_BUS.register(LifestealHandler.class);
        NeoForge.EVENT_BUS.register(SummonedMobGuard.class);
        NeoForge.EVENT_BUS.register(MobLevelHandler.class);
        NeoForge.EVENT_BUS.register(MobLevelCombatHandler.class);
        NeoForge.EVENT_BUS.register(MobLevelStartupPurge.class);
        NeoForge.EVENT_BUS.register(ClassManaHandler.class);
        NeoForge.EVENT_BUS.register(ClassAuraOutlineHandler.class);
        NeoForge.EVENT_BUS.register(RegionProtectionHandler.class);
        NeoForge.EVENT_BUS.register(WorldAccessHandler.class);
        NeoForge.EVENT_BUS.register(moderationCommandHandler);
        NeoForge.EVENT_BUS.register(silentCommandHandler);
        NeoForge.EVENT_BUS.register(moderationLoginHandler);
        NeoForge.EVENT_BUS.register(new PlayerAccessLoginHandler());
        // Content bootstraps attach their deferred registries and listeners to the mod bus; they
        // must run inside this constructor, while the mod bus still accepts registrations.
        TrupeMaterialsBootstrap.init(modEventBus);
        ArtefactsBootstrap.init(modEventBus);
        TrupeCreativeTabBootstrap.init(modEventBus);
        TrupeSuitBootstrap.init(modEventBus);
        TrupeDisassemblerBootstrap.init(modEventBus);
        TrupeWeaponsBootstrap.init(modEventBus);
        TrupeEntitiesBootstrap.init(modEventBus);
        CosArmorBootstrap.init(modEventBus);
        ArtefactBootstrap.init(modEventBus);
        WarpsBootstrap.init(modEventBus);
        BankBootstrap.init(modEventBus);
        TradeBootstrap.init(modEventBus);
        TrupeEnchantmentEffects.init(modEventBus);
        ManaCrystalBootstrap.init(modEventBus);
        RunesBootstrap.init(modEventBus);
        RuneToolsBootstrap.init(modEventBus);
        ClassResetBootstrap.init(modEventBus);
        BlocksBootstrap.init(modEventBus);
        NidavellirForgeBootstrap.init(modEventBus);
        RuneEnchantedTableBootstrap.init(modEventBus);
        MinionBootstrap.init(modEventBus);
        // The boss bar registry is bootstrapped just before its handler is put on the game bus.
        TrupeBossBarRegistry.bootstrap();
        NeoForge.EVENT_BUS.register(TrupeBossBarHandler.class);
        // Client setups for the content bootstrapped above sit behind the same distribution check
        // as the earlier overlay block.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            TrupeClientSuitSetup.init(modEventBus);
            TrupeDisassemblerClientSetup.init(modEventBus);
            TrupeWeaponsClientSetup.init(modEventBus);
            CosArmorClientSetup.init(modEventBus);
            ArtefactClientSetup.init(modEventBus);
            WarpsClientSetup.init(modEventBus);
            TrupeEntitiesClientSetup.init(modEventBus);
            TradeClientSetup.init(modEventBus);
            NidavellirForgeClientSetup.init(modEventBus);
            RuneEnchantedTableClientSetup.init(modEventBus);
            MinionClientSetup.init(modEventBus);
            MinionEntityClientSetup.init(modEventBus);
        }
        // The optional storage-mod integration is attempted last, after every unconditional
        // registration has been done.
        initCableLink(modEventBus);
    }

    /**
     * Ativa a bridge Trupe Cable Link (Link Cabo AE2 ↔ Refined Storage) SOMENTE
     * quando AE2 e Refined Storage estão presentes. Usa reflexão para que o mod
     * continue carregando em servidores/jogos SEM essas dependências.
     */
    private static void initCableLink(IEventBus modEventBus) {
        // Both mods must be loaded; if either is absent the method logs once and returns before
        // the integration class is looked up.
        if (!ModList.get().isLoaded("ae2")
                || !ModList.get().isLoaded("refinedstorage")) {
            LOGGER.info("Link cabo AE2/Refined Storage desativado — instale ae2 e refinedstorage para habilitar.");
            return;
        }
        try {
            // The bootstrap class is found by name and its static init(IEventBus) is invoked with
            // a null receiver. Method.invoke wraps anything that init throws in an
            // InvocationTargetException, which the catch below logs instead of aborting mod
            // construction.
            Class.forName("br.com.torsania.truperpg.integration.cablelink.CableLinkBootstrap")
                    .getMethod("init", IEventBus.class)
                    .invoke(null, modEventBus);
        } catch (ReflectiveOperationException error) {
            // Covers a missing class or method as well as any failure inside init; the mod keeps
            // loading without the integration.
            LOGGER.error("Falha ao inicializar link cabo AE2/Refined Storage.", error);
        }
    }

    /**
     * Like the other service getters below, returns null before the post-sync start and after
     * shutdown.
     */
    public static TabListService getTabListService() {
        return tabListService;
    }

    public static EconomyService getEconomyService() {
        return economyService;
    }

    public static MailboxCacheService getMailboxCacheService() {
        return mailboxCacheService;
    }

    public static DoadorPlayerService getDoadorPlayerService() {
        return doadorPlayerService;
    }

    public static MarketplaceSpotlightService getMarketplaceSpotlightService() {
        return marketplaceSpotlightService;
    }

    /**
     * Runs each time the game builds its command tree, so every command set is registered onto
     * that same dispatcher every time.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        TrupeCommands.register(event.getDispatcher());
        ModerationCommands.register(event.getDispatcher());
        VoteCommands.register(event.getDispatcher());
        RegionCommands.register(event.getDispatcher());
        WorldCommands.register(event.getDispatcher());
        WarpCommands.register(event.getDispatcher());
    }

    /**
     * Server layout folders are ensured first so the config services and the SQLite sync created
     * afterwards find their paths.
     */
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        TrupeServerPaths.ensureServerLayout(server);

        // Both config services are created and bound statically here, before the sync, but their
        // start() is deferred to startGameplayServices.
        toolLevelConfigService = new ToolLevelConfigService(server);
        ToolLevelConfigService.bind(toolLevelConfigService);
        rpgConfigService = new RpgConfigService(server);
        RpgConfigService.bind(rpgConfigService);

        GameSqliteSyncService sqliteSync = new GameSqliteSyncService(server);
        // The rest of gameplay startup is passed as a callback, so it runs only when the initial
        // sync reports completion rather than immediately.
        sqliteSync.startInitialSync(() -> startGameplayServices(server));
    }

    /**
     * Runs once per server start as the sync callback. Starting services in this order matters
     * only where one depends on another, as the hire-party handler does on the sync bridge.
     */
    private void startGameplayServices(MinecraftServer server) {
        // Nothing is started if the server began shutting down before the sync callback ran.
        if (!server.isRunning()) {
            return;
        }
        ModerationBanCleanup.clearVanillaBanLists(server);
        // The null checks guard the case where the server stops before this callback runs, since
        // onServerStopping resets these fields to null.
        if (toolLevelConfigService != null) {
            toolLevelConfigService.start();
        }
        if (rpgConfigService != null) {
            rpgConfigService.start();
        }
        // Bootstrap registries for the modern class system.
        ClassPowerRegistry.bootstrap();
        ClassTreeRegistry.bootstrap();

        // Each service is constructed and started immediately, and its static field is set before
        // start(), so getters already return it while it starts.
        mailboxCacheService = new MailboxCacheService(server);
        mailboxCacheService.start();

        economyService = new EconomyService(server);
        economyService.start();

        tabListService = new TabListService(server);
        tabListService.start();

        syncBridgeService = new SyncBridgeService(server);
        syncBridgeService.start();
        // Must follow syncBridgeService.start() because it takes the bridge's hire-party worker;
        // it is registered here, per server, rather than in the constructor.
        hirePartyLoginHandler = new HirePartyLoginHandler(syncBridgeService.getHirePartyWorker());
        NeoForge.EVENT_BUS.register(hirePartyLoginHandler);

        doadorPlayerService = new DoadorPlayerService(server);
        doadorPlayerService.start();

        marketplaceSpotlightService = new MarketplaceSpotlightService(server);
        marketplaceSpotlightService.start();

        // Region, world registry and warp services are singletons started with the server instead
        // of being stored in fields of this class.
        RegionService.get().start(server);

        WorldRegistryService.get().start(server);

        WarpService.get().start(server);

        // Logged only after every service above has started.
        LOGGER.info("Trupe RPG iniciado — dados de jogo sincronizados do MySQL para SQLite local.");
    }

    /**
     * Each running service is stopped and its field set to null, so getters and login/logout
     * guards see it as absent and a later server start in the same JVM creates fresh instances.
     */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        if (mailboxCacheService != null) {
            mailboxCacheService.stop();
            mailboxCacheService = null;
        }

        if (economyService != null) {
            economyService.stop();
            economyService = null;
        }

        if (tabListService != null) {
            tabListService.stop();
            tabListService = null;
        }

        if (syncBridgeService != null) {
            syncBridgeService.stop();
            syncBridgeService = null;
        }

        // Called unconditionally, whether or not gameplay services ever started.
        MobLevelSqliteStore.close();
        // The handler is unregistered from the event bus and the reference is dropped.
        if (hirePartyLoginHandler != null) {
            NeoForge.EVENT_BUS.unregister(hirePartyLoginHandler);
        }
        hirePartyLoginHandler = null;

        if (doadorPlayerService != null) {
            doadorPlayerService.stop();
            doadorPlayerService = null;
        }

        if (marketplaceSpotlightService != null) {
            marketplaceSpotlightService.stop();
            marketplaceSpotlightService = null;
        }

        // After stop, clear() drops the static binding made by bind() in onServerStarted before
        // the field itself is reset.
        if (toolLevelConfigService != null) {
            toolLevelConfigService.stop();
            ToolLevelConfigService.clear();
            toolLevelConfigService = null;
        }

        if (rpgConfigService != null) {
            rpgConfigService.stop();
            RpgConfigService.clear();
            rpgConfigService = null;
        }
    }

    /**
     * Each service is called only when non-null, so players who join before the sync callback has
     * run, or while services are down, are skipped by those services. The instanceof pattern
     * rebinds player in every branch.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (tabListService != null && event.getEntity() instanceof ServerPlayer player) {
            tabListService.onPlayerJoin(player);
        }
        if (doadorPlayerService != null && event.getEntity() instanceof ServerPlayer player) {
            doadorPlayerService.onPlayerJoin(player);
        }
        if (mailboxCacheService != null && event.getEntity() instanceof ServerPlayer player) {
            mailboxCacheService.onPlayerJoin(player);
        }
        if (economyService != null && event.getEntity() instanceof ServerPlayer player) {
            economyService.syncPlayer(player);
        }
        if (toolLevelConfigService != null && event.getEntity() instanceof ServerPlayer player) {
            toolLevelConfigService.syncPlayer(player);
        }
        if (rpgConfigService != null && event.getEntity() instanceof ServerPlayer player) {
            rpgConfigService.syncPlayer(player);
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            // These static services need no null guard; stats sync is requested with a delay value
            // of 20 instead of immediately.
            RpgService.syncPlayerStatsDelayed(player, 20);
            EntityNametagSyncService.onPlayerJoin(player);
            ModerationService.checkBanOnJoin(player);
        }
    }

    /**
     * Mirrors the join hooks for the tab list, donor and mailbox services only; the economy and
     * config services have no leave hook here.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (tabListService != null && event.getEntity() instanceof ServerPlayer player) {
            tabListService.onPlayerLeave(player);
        }
        if (doadorPlayerService != null && event.getEntity() instanceof ServerPlayer player) {
            doadorPlayerService.onPlayerLeave(player);
        }
        if (mailboxCacheService != null && event.getEntity() instanceof ServerPlayer player) {
            mailboxCacheService.onPlayerLeave(player);
        }
        // Marketplace session and nametag cleanup are static and run for every server player,
        // whether or not the services above are running.
        if (event.getEntity() instanceof ServerPlayer player) {
            MarketplaceService.clearSession(player);
            EntityNametagSyncService.onPlayerLeave(player);
        }
    }
}
