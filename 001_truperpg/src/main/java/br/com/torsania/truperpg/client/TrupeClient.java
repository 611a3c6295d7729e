/*
 * Receives the mod's server-to-client packets and turns each one into a client-side effect:
 * opening a screen, updating the screen already open, refreshing a client cache or showing a toast
 * or cinematic. One registration method binds each payload type to a handler. The open handlers
 * decide where the data goes by checking the current screen, so the same catalog can show inside
 * the phone screen or in its own screen. The result handlers pick the open screen that matches and
 * fall back to the action bar when none does. The player-profile cache and the class ability and
 * mana states are updated together whenever a profile arrives.
 */
package br.com.torsania.truperpg.client;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.bank.BankCatalog;
import br.com.torsania.truperpg.client.economy.EconomyClientCache;
import br.com.torsania.truperpg.client.entitynametag.EntityNametagClientCache;
import br.com.torsania.truperpg.client.marketplace.MarketplaceToastClient;
import br.com.torsania.truperpg.client.notify.TrupeToastClient;
import br.com.torsania.truperpg.client.phone.PhoneSettingsClient;
import br.com.torsania.truperpg.client.phone.TrupePhoneScreen;
import br.com.torsania.truperpg.client.playerclass.AuraCustomizationClientState;
import br.com.torsania.truperpg.client.playerclass.ClassAbilityClientState;
import br.com.torsania.truperpg.client.playerclass.ClassManaClientState;
import br.com.torsania.truperpg.client.playerclass.DwarfStatureClientState;
import br.com.torsania.truperpg.client.playerclass.MonarchDomainCinematicClient;
import br.com.torsania.truperpg.client.rpg.RpgClientCache;
import br.com.torsania.truperpg.client.rpg.RpgPlayerClientCache;
import br.com.torsania.truperpg.client.rpg.RpgRankingClientCache;
import br.com.torsania.truperpg.client.screen.TradeInviteScreen;
import br.com.torsania.truperpg.client.screen.TrupeAddMarketScreen;
import br.com.torsania.truperpg.client.screen.TrupeAuraCustomizerScreen;
import br.com.torsania.truperpg.client.screen.TrupeBankScreen;
import br.com.torsania.truperpg.client.screen.TrupeClassFeatureScreen;
import br.com.torsania.truperpg.client.screen.TrupeDwarfStatureScreen;
import br.com.torsania.truperpg.client.screen.TrupeEvolutionScreen;
import br.com.torsania.truperpg.client.screen.TrupeItemIconCaptureScreen;
import br.com.torsania.truperpg.client.screen.TrupeMailboxScreen;
import br.com.torsania.truperpg.client.screen.TrupePowerManagerScreen;
import br.com.torsania.truperpg.client.screen.TrupeProfileScreen;
import br.com.torsania.truperpg.client.screen.TrupeRpgScreen;
import br.com.torsania.truperpg.client.screen.TrupeShopScreen;
import br.com.torsania.truperpg.client.screen.TrupeTradeScreen;
import br.com.torsania.truperpg.client.screen.TrupeWikiDetailScreen;
import br.com.torsania.truperpg.client.screen.TrupeWikiScreen;
import br.com.torsania.truperpg.client.screen.TrupeWikiTopicScreen;
import br.com.torsania.truperpg.client.toollevel.ToolLevelClientCache;
import br.com.torsania.truperpg.evolution.EvolutionCatalog;
import br.com.torsania.truperpg.mailbox.MailboxCatalog;
import br.com.torsania.truperpg.marketplace.AddMarketCatalog;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.playerclass.AuraCustomizerCatalog;
import br.com.torsania.truperpg.playerclass.ClassFeatureKind;
import br.com.torsania.truperpg.playerclass.ClassFeaturePanelCatalog;
import br.com.torsania.truperpg.playerclass.ClassPowerManagerCatalog;
import br.com.torsania.truperpg.playerclass.DwarfStatureCatalog;
import br.com.torsania.truperpg.profile.ProfileCatalog;
import br.com.torsania.truperpg.rpg.RpgCatalog;
import br.com.torsania.truperpg.shop.ShopCatalog;
import br.com.torsania.truperpg.wiki.WikiCatalog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Registered on the mod event bus for the client dist only, so none of these handlers is set up on
 * a dedicated server.
 */
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class TrupeClient {
    /**
     * Holds only static handlers and is never instantiated.
     */
    private TrupeClient() {
    }

    /**
     * Every payload is bound here with a lambda that wraps its work in enqueueWork. That call
     * schedules the work on the client main thread, where screens, the GUI and the shared client
     * caches can be touched. Payloads named *_SYNC and RPG_RANKING only refresh caches and never
     * change the screen. OPEN_* and *_RESULT payloads go to the private helpers below.
     */
    @SubscribeEvent
    public static void registerClientPayloads(RegisterClientPayloadHandlersEvent event) {
        event.register(TrupePayloads.OPEN_SHOP, (payload, context) ->
                context.enqueueWork(() -> openShop(payload.json())));
        event.register(TrupePayloads.SHOP_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleShopActionResult(payload)));
        event.register(TrupePayloads.OPEN_MAILBOX, (payload, context) ->
                context.enqueueWork(() -> openMailbox(payload.json())));
        event.register(TrupePayloads.MAILBOX_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleMailboxActionResult(payload)));
        event.register(TrupePayloads.OPEN_BANK, (payload, context) ->
                context.enqueueWork(() -> openBank(payload.json())));
        event.register(TrupePayloads.BANK_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleBankActionResult(payload)));
        event.register(TrupePayloads.BANK_SEARCH_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleBankSearchResult(payload)));
        event.register(TrupePayloads.TRADE_INVITE_NOTIFY, (payload, context) ->
                context.enqueueWork(() -> handleTradeInvite(payload)));
        event.register(TrupePayloads.TRADE_STATE, (payload, context) ->
                context.enqueueWork(() -> handleTradeState(payload)));
        event.register(TrupePayloads.OPEN_ADD_MARKET, (payload, context) ->
                context.enqueueWork(() -> openAddMarket(payload.json())));
        event.register(TrupePayloads.MARKETPLACE_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleMarketplaceActionResult(payload)));
        event.register(TrupePayloads.OPEN_PROFILE, (payload, context) ->
                context.enqueueWork(() -> openProfile(payload.json())));
        event.register(TrupePayloads.PROFILE_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleProfileActionResult(payload)));
        event.register(TrupePayloads.OPEN_WIKI, (payload, context) ->
                context.enqueueWork(() -> openWiki(payload.json())));
        event.register(TrupePayloads.WIKI_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleWikiActionResult(payload)));
        // Sync payloads only replace cached data. Screens and HUD elements that read these caches
        // pick up the new values on their own, whatever screen is open.
        event.register(TrupePayloads.ECONOMY_SYNC, (payload, context) ->
                context.enqueueWork(() -> EconomyClientCache.update(payload.json())));
        event.register(TrupePayloads.EVOLUTION_SYNC, (payload, context) ->
                context.enqueueWork(() -> ToolLevelClientCache.update(payload.json())));
        event.register(TrupePayloads.OPEN_EVOLUTION, (payload, context) ->
                context.enqueueWork(() -> openEvolution(payload.json())));
        event.register(TrupePayloads.EVOLUTION_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleEvolutionActionResult(payload)));
        event.register(TrupePayloads.RPG_SYNC, (payload, context) ->
                context.enqueueWork(() -> RpgClientCache.update(payload.json())));
        // An empty or null profile JSON works as a reset signal and clears the cached player
        // profile. Any other value replaces the cache, and ClassAbilityClientState is told so it
        // can react to the new profile. A blank payload skips that notification.
        event.register(TrupePayloads.RPG_PROFILE_SYNC, (payload, context) ->
                context.enqueueWork(() -> {
                    if (payload.json() == null || payload.json().isBlank()) {
                        RpgPlayerClientCache.clear();
                    } else {
                        RpgPlayerClientCache.update(payload.json());
                        ClassAbilityClientState.onProfileUpdated();
                    }
                }));
        event.register(TrupePayloads.ENTITY_NAMETAG_SYNC, (payload, context) ->
                context.enqueueWork(() -> EntityNametagClientCache.applySync(payload.json())));
        // Mana travels as two plain numbers, current and max, and not as JSON, so it goes straight
        // to ClassManaClientState.
        event.register(TrupePayloads.RPG_MANA_SYNC, (payload, context) ->
                context.enqueueWork(() -> ClassManaClientState.applySync(payload.current(), payload.max())));
        event.register(TrupePayloads.OPEN_RPG, (payload, context) ->
                context.enqueueWork(() -> openRpg(payload.json())));
        event.register(TrupePayloads.RPG_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleRpgActionResult(payload)));
        event.register(TrupePayloads.RPG_RANKING, (payload, context) ->
                context.enqueueWork(() -> RpgRankingClientCache.update(payload.json())));
        event.register(TrupePayloads.PHONE_SETTINGS, (payload, context) ->
                context.enqueueWork(() -> PhoneSettingsClient.applyJson(payload.json())));
        // The wallpaper arrives as raw bytes together with the URL it belongs to, and both are
        // passed on unchanged.
        event.register(TrupePayloads.PHONE_WALLPAPER, (payload, context) ->
                context.enqueueWork(() -> PhoneSettingsClient.applyWallpaperBytes(payload.wallpaperUrl(), payload.data())));
        // Replaces whatever screen is open, the phone included, with the icon capture screen for
        // the given product, item and amount. The refresh request id is passed through to that
        // screen.
        event.register(TrupePayloads.CAPTURE_STORE_PRODUCT_ICON, (payload, context) ->
                context.enqueueWork(() -> Minecraft.getInstance().setScreen(new TrupeItemIconCaptureScreen(
                        payload.productId(),
                        payload.itemId(),
                        payload.amount(),
                        payload.refreshRequestId()))));
        event.register(TrupePayloads.MARKETPLACE_SPOTLIGHT_TOAST, (payload, context) ->
                context.enqueueWork(() -> MarketplaceToastClient.show(payload)));
        event.register(TrupePayloads.NOTIFY_TOAST, (payload, context) ->
                context.enqueueWork(() -> TrupeToastClient.show(payload)));
        event.register(TrupePayloads.MONARCH_DOMAIN_CINEMATIC, (payload, context) ->
                context.enqueueWork(() -> MonarchDomainCinematicClient.play(payload.casterName(), payload.durationMs())));
        // Both open payloads share openClassFeature, which reads the "feature" field of the JSON
        // to choose the screen. OPEN_AURA_CUSTOMIZER therefore only reaches the aura screen if its
        // JSON says so.
        event.register(TrupePayloads.OPEN_CLASS_FEATURE, (payload, context) ->
                context.enqueueWork(() -> openClassFeature(payload.json())));
        event.register(TrupePayloads.OPEN_AURA_CUSTOMIZER, (payload, context) ->
                context.enqueueWork(() -> openClassFeature(payload.json())));
        event.register(TrupePayloads.CLASS_FEATURE_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleClassFeatureResult(payload)));
        // The aura result is repacked into a ClassFeatureResultPayload with the same ok flag and
        // message, so one result handler serves every class feature screen.
        event.register(TrupePayloads.AURA_CUSTOMIZE_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleClassFeatureResult(
                        new TrupePayloads.ClassFeatureResultPayload(payload.ok(), payload.message()))));
        event.register(TrupePayloads.DWARF_STATURE_SYNC, (payload, context) ->
                context.enqueueWork(() -> DwarfStatureClientState.applySaved(payload.json())));
        // The saved customization is applied against the aura from the cached player profile as it
        // stands when this task runs. That is whatever the last profile sync or RPG open left
        // there.
        event.register(TrupePayloads.AURA_CUSTOMIZATION_SYNC, (payload, context) ->
                context.enqueueWork(() -> {
                    String aura = RpgPlayerClientCache.get().powerAura();
                    AuraCustomizationClientState.applySaved(payload.json(), aura);
                }));
    }

    /**
     * Shows a message in the overlay slot above the hotbar. It does nothing when there is no
     * player (for example on the title screen) or when the message is null or blank, so callers
     * may pass empty server messages freely.
     */
    private static void showActionBar(String message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && message != null && !message.isBlank()) {
            mc.gui.setOverlayMessage(net.minecraft.network.chat.Component.literal(message), false);
        }
    }

    /**
     * If the phone screen is open, the shop is shown inside it and the phone stays open. Otherwise
     * a standalone shop screen replaces the current screen. Any parse or screen error is logged
     * and reported in the action bar instead of being thrown out of the queued task.
     */
    private static void openShop(String json) {
        try {
            ShopCatalog.Data catalog = ShopCatalog.parse(json);
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showShop(catalog);
                return;
            }
            mc.setScreen(new TrupeShopScreen(catalog, null));
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao abrir loja in-game", e);
            showActionBar("Erro ao abrir a loja. Tente novamente.");
        }
    }

    /**
     * The catalog JSON here is optional: a non-blank value means the server sent a fresh catalog,
     * and a blank one means a status message only. Parsing happens outside any try block, unlike
     * the open helpers. A result that arrives while neither shop view is open still reaches the
     * player through the action bar, as long as the message is non-blank.
     */
    private static void handleShopActionResult(TrupePayloads.ShopActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TrupePhoneScreen phone) {
            // The phone gets a null catalog when none was sent. It always receives the message and
            // the ok flag.
            ShopCatalog.Data catalog = payload.catalogJson() != null && !payload.catalogJson().isBlank()
                    ? ShopCatalog.parse(payload.catalogJson())
                    : null;
            phone.updateShop(catalog, payload.message(), payload.ok());
            return;
        }
        if (mc.screen instanceof TrupeShopScreen shopScreen) {
            if (payload.catalogJson() != null && !payload.catalogJson().isBlank()) {
                shopScreen.updateCatalog(ShopCatalog.parse(payload.catalogJson()), payload.message());
            } else {
                shopScreen.showStatus(payload.message(), payload.ok());
            }
        } else if (!payload.message().isBlank()) {
            showActionBar(payload.message());
        }
    }

    /**
     * Follows the same routing as openShop: the phone screen embeds the mailbox view, and any
     * other screen is replaced by a standalone mailbox screen.
     */
    private static void openMailbox(String json) {
        try {
            MailboxCatalog.Data mailbox = MailboxCatalog.parse(json);
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showMailbox(mailbox);
                return;
            }
            mc.setScreen(new TrupeMailboxScreen(mailbox, null));
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao abrir mochila in-game", e);
            showActionBar("Erro ao abrir a mochila. Tente novamente.");
        }
    }

    /**
     * The mailbox JSON is parsed before the open screen is checked, and a blank or null value
     * becomes a null mailbox. When neither the phone nor a mailbox screen is open, the result is
     * dropped without any message.
     */
    private static void handleMailboxActionResult(TrupePayloads.MailboxActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        MailboxCatalog.Data mailbox = payload.mailboxJson() != null && !payload.mailboxJson().isBlank()
                ? MailboxCatalog.parse(payload.mailboxJson())
                : null;
        String message = payload.message();
        // A success with no text gets a default message. For example, ok=true with message ""
        // shows "Item resgatado!", while ok=false with "" keeps the empty string.
        if (payload.ok() && (message == null || message.isBlank())) {
            message = "Item resgatado!";
        }
        if (mc.screen instanceof TrupePhoneScreen phone) {
            phone.updateMailbox(mailbox, message, payload.ok());
            return;
        }
        if (mc.screen instanceof TrupeMailboxScreen mailboxScreen) {
            mailboxScreen.updateMailbox(mailbox, message, payload.ok());
            // On the standalone screen, failures are shown twice: inside the screen and again in
            // the action bar. Successes appear only in the screen.
            if (!payload.ok() && message != null && !message.isBlank()) {
                showActionBar(message);
            }
        }
    }

    /**
     * The bank has no phone variant. It always opens as a standalone screen and replaces whatever
     * is open.
     */
    private static void openBank(String json) {
        try {
            BankCatalog.Data bank = BankCatalog.parse(json);
            Minecraft.getInstance().setScreen(new TrupeBankScreen(bank, null));
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao abrir banco in-game", e);
            showActionBar("Erro ao abrir o banco. Tente novamente.");
        }
    }

    /**
     * Built like handleMailboxActionResult. A blank bank JSON gives a null bank, and a success
     * without text becomes "Transferencia concluida.". The result is used only while the bank
     * screen is open, and failures are also echoed to the action bar.
     */
    private static void handleBankActionResult(TrupePayloads.BankActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        BankCatalog.Data bank = payload.bankJson() != null && !payload.bankJson().isBlank()
                ? BankCatalog.parse(payload.bankJson())
                : null;
        String message = payload.message();
        if (payload.ok() && (message == null || message.isBlank())) {
            message = "Transferencia concluida.";
        }
        if (mc.screen instanceof TrupeBankScreen bankScreen) {
            bankScreen.updateBank(bank, message, payload.ok());
            if (!payload.ok() && message != null && !message.isBlank()) {
                showActionBar(message);
            }
        }
    }

    /**
     * Search results matter only to an open bank screen. If the player has closed it, the payload
     * is ignored.
     */
    private static void handleBankSearchResult(TrupePayloads.BankSearchResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TrupeBankScreen bankScreen) {
            bankScreen.updateSearchResults(BankCatalog.parseSearchResults(payload.json()));
        }
    }

    /**
     * An invite always replaces the current screen with the invite prompt, even when another
     * screen is open.
     */
    private static void handleTradeInvite(TrupePayloads.TradeInviteNotifyPayload payload) {
        Minecraft.getInstance().setScreen(new TradeInviteScreen(payload.inviteId(), payload.fromName()));
    }

    /**
     * The trade state is applied only to an open trade screen. A state that arrives when no trade
     * screen is shown is dropped.
     */
    private static void handleTradeState(TrupePayloads.TradeStatePayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TrupeTradeScreen tradeScreen) {
            tradeScreen.applyState(payload);
        }
    }

    /**
     * Data that parses but has a blank item id is rejected with the same message the player sees
     * on a parse failure. Nothing is logged in that case, because no exception occurred.
     */
    private static void openAddMarket(String json) {
        try {
            AddMarketCatalog.Data data = AddMarketCatalog.parse(json);
            if (data.itemId().isBlank()) {
                showActionBar("Erro ao abrir o marketplace. Tente novamente.");
                return;
            }
            Minecraft.getInstance().setScreen(new TrupeAddMarketScreen(data, null));
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao abrir marketplace in-game", e);
            showActionBar("Erro ao abrir o marketplace. Tente novamente.");
        }
    }

    /**
     * A status goes into the add-market screen when it is open. Otherwise it goes to the action
     * bar, and a blank message shows nothing.
     */
    private static void handleMarketplaceActionResult(TrupePayloads.MarketplaceActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TrupeAddMarketScreen addMarketScreen) {
            addMarketScreen.showStatus(payload.message(), payload.ok());
        } else if (!payload.message().isBlank()) {
            showActionBar(payload.message());
        }
    }

    /**
     * Routes like openShop: the profile hub goes into the phone when it is open, otherwise into a
     * new standalone profile screen.
     */
    private static void openProfile(String json) {
        try {
            ProfileCatalog.Data hub = ProfileCatalog.parse(json);
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showProfile(hub);
                return;
            }
            mc.setScreen(new TrupeProfileScreen(hub, null));
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao abrir perfil in-game", e);
            showActionBar("Erro ao abrir o perfil. Tente novamente.");
        }
    }

    /**
     * If the evolution screen is already open, it is refreshed in place with an empty message and
     * ok=true, so the screen is not rebuilt. Otherwise a new evolution screen opens with an empty
     * status.
     */
    private static void openEvolution(String json) {
        try {
            EvolutionCatalog.Data data = EvolutionCatalog.parse(json);
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof TrupeEvolutionScreen screen) {
                screen.updateData(data, "", true);
            } else {
                mc.setScreen(new TrupeEvolutionScreen(data, ""));
            }
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao abrir evolucao in-game", e);
            showActionBar("Erro ao abrir evolucao. Tente novamente.");
        }
    }

    /**
     * The screen is updated only when it is open and the result carried parseable data. In every
     * other case, including an open screen with a blank JSON, the message goes to the action bar
     * instead.
     */
    private static void handleEvolutionActionResult(TrupePayloads.EvolutionActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        EvolutionCatalog.Data data = payload.json() != null && !payload.json().isBlank()
                ? EvolutionCatalog.parse(payload.json())
                : null;
        if (mc.screen instanceof TrupeEvolutionScreen screen && data != null) {
            screen.updateData(data, payload.message(), payload.ok());
            return;
        }
        if (!payload.message().isBlank()) {
            showActionBar(payload.message());
        }
    }

    /**
     * The player cache is updated and ClassAbilityClientState is notified before the screen's own
     * catalog is parsed. If RpgCatalog.parse then throws, the cache still holds the new profile.
     * Clearing the overlay message removes any action-bar text left from an earlier result before
     * the RPG screen opens.
     */
    private static void openRpg(String json) {
        try {
            RpgPlayerClientCache.update(json);
            ClassAbilityClientState.onProfileUpdated();
            RpgCatalog.Data profile = RpgCatalog.parse(json);
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setOverlayMessage(net.minecraft.network.chat.Component.empty(), false);
            mc.setScreen(new TrupeRpgScreen(profile, null));
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao abrir RPG in-game", e);
            showActionBar("Erro ao abrir o RPG. Tente novamente.");
        }
    }

    /**
     * The RPG screen gets full profile updates. Outside it, only the caches are refreshed and the
     * message goes to the action bar. Either way, a non-blank profile JSON always updates
     * RpgPlayerClientCache and notifies ClassAbilityClientState, so HUD state stays in step with
     * the screen.
     */
    private static void handleRpgActionResult(TrupePayloads.RpgActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TrupeRpgScreen rpgScreen) {
            RpgCatalog.Data profile = payload.profileJson() != null && !payload.profileJson().isBlank()
                    ? RpgCatalog.parse(payload.profileJson())
                    : null;
            if (profile != null) {
                RpgPlayerClientCache.update(payload.profileJson());
                ClassAbilityClientState.onProfileUpdated();
                mc.gui.setOverlayMessage(net.minecraft.network.chat.Component.empty(), false);
                // On success the server's message is replaced by an empty status. For example,
                // ok=true with "Ponto aplicado" shows "", and ok=false with "Sem pontos" shows
                // "Sem pontos".
                rpgScreen.updateProfile(profile, payload.ok() ? "" : payload.message(), payload.ok());
            } else if (!payload.message().isBlank() && !payload.ok()) {
                rpgScreen.showStatus(payload.message(), false);
            }
            return;
        }
        if (payload.profileJson() != null && !payload.profileJson().isBlank()) {
            RpgPlayerClientCache.update(payload.profileJson());
            ClassAbilityClientState.onProfileUpdated();
        } else if (!payload.ok()) {
            ClassManaClientState.syncFromProfile();
        }
        if (!payload.message().isBlank()) {
            showActionBar(payload.message());
        }
    }

    /**
     * The hub JSON is parsed once up front. A chat JSON is parsed separately in each branch,
     * because the phone and standalone paths treat a chat differently.
     */
    private static void handleProfileActionResult(TrupePayloads.ProfileActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ProfileCatalog.Data hub = payload.hubJson() != null && !payload.hubJson().isBlank()
                ? ProfileCatalog.parse(payload.hubJson())
                : null;
        if (mc.screen instanceof TrupePhoneScreen phone) {
            ProfileCatalog.Chat chat = payload.chatJson() != null && !payload.chatJson().isBlank()
                    ? ProfileCatalog.parseChat(payload.chatJson())
                    : null;
            // A chat counts only when its userId is positive. For example, a parsed chat with
            // userId 0 is ignored, and the phone shows the hub instead.
            if (chat != null && chat.userId() > 0) {
                phone.updateChat(chat, hub, payload.message(), payload.ok());
            } else {
                phone.updateProfile(hub, payload.message(), payload.ok());
            }
            return;
        }
        ProfileCatalog.Chat chat = payload.chatJson() != null && !payload.chatJson().isBlank()
                ? ProfileCatalog.parseChat(payload.chatJson())
                : null;
        // On the standalone profile screen the choice is made in order of content: hub and chat
        // together, then hub alone, then chat alone with a null hub. A status-only update is used
        // only when neither was sent.
        if (mc.screen instanceof TrupeProfileScreen profileScreen) {
            if (hub != null && chat != null) {
                profileScreen.updateChat(chat, hub, payload.message());
            } else if (hub != null) {
                profileScreen.updateHub(hub, payload.message());
            } else if (chat != null) {
                profileScreen.updateChat(chat, null, payload.message());
            } else {
                profileScreen.showStatus(payload.message(), payload.ok());
            }
        } else if (hub != null) {
            // A hub that arrives while no profile view is open opens a new profile screen with the
            // message as its initial status. That screen replaces whatever screen was open.
            mc.setScreen(new TrupeProfileScreen(hub, payload.message()));
        } else if (!payload.message().isBlank()) {
            showActionBar(payload.message());
        }
    }

    /**
     * Routes like openShop: the wiki catalog goes into the phone when it is open, otherwise into a
     * new standalone wiki screen.
     */
    private static void openWiki(String json) {
        try {
            WikiCatalog.CatalogData catalog = WikiCatalog.parseCatalog(json);
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showWiki(catalog);
                return;
            }
            mc.setScreen(new TrupeWikiScreen(catalog, null));
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao abrir wiki in-game", e);
            showActionBar("Erro ao abrir a wiki. Tente novamente.");
        }
    }

    /**
     * Null view and JSON are turned into empty strings so the string checks below cannot throw. A
     * success whose view is neither "detail" nor "topic", or whose JSON is blank, changes nothing.
     */
    private static void handleWikiActionResult(TrupePayloads.WikiActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        String view = payload.view() == null ? "" : payload.view();
        String json = payload.json() == null ? "" : payload.json();

        // A failure is shown as a status in whichever wiki-capable screen is open: the phone, the
        // wiki list or a detail page. It falls back to the action bar only when none of these is
        // open.
        if (!payload.ok()) {
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showStatus(payload.message(), false);
            } else if (mc.screen instanceof TrupeWikiScreen wikiScreen) {
                wikiScreen.showStatus(payload.message(), false);
            } else if (mc.screen instanceof TrupeWikiDetailScreen detailScreen) {
                detailScreen.showStatus(payload.message(), false);
            } else if (!payload.message().isBlank()) {
                showActionBar(payload.message());
            }
            return;
        }

        // A detail page carries over the catalog from the current wiki list or detail screen, so
        // the new detail screen keeps the catalog the player was browsing. Opened from any other
        // screen, it starts from an empty catalog.
        if ("detail".equals(view) && !json.isBlank()) {
            WikiCatalog.DetailData detail = WikiCatalog.parseDetail(json);
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showWikiDetail(detail);
                return;
            }
            WikiCatalog.CatalogData catalog = WikiCatalog.CatalogData.empty();
            if (mc.screen instanceof TrupeWikiScreen wikiScreen) {
                catalog = wikiScreen.catalogData();
            } else if (mc.screen instanceof TrupeWikiDetailScreen detailScreen) {
                catalog = detailScreen.catalogData();
            }
            mc.setScreen(new TrupeWikiDetailScreen(catalog, detail, null));
            return;
        }

        // A topic page keeps both the catalog and the parent detail when opened from a detail
        // screen. From the wiki list only the catalog is kept, and the parent detail is empty.
        if ("topic".equals(view) && !json.isBlank()) {
            WikiCatalog.TopicData topicData = WikiCatalog.parseTopic(json);
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showWikiTopic(topicData);
                return;
            }
            WikiCatalog.CatalogData catalog = WikiCatalog.CatalogData.empty();
            WikiCatalog.DetailData parentDetail = WikiCatalog.DetailData.empty();
            if (mc.screen instanceof TrupeWikiDetailScreen detailScreen) {
                catalog = detailScreen.catalogData();
                parentDetail = detailScreen.detailData();
            } else if (mc.screen instanceof TrupeWikiScreen wikiScreen) {
                catalog = wikiScreen.catalogData();
            }
            mc.setScreen(new TrupeWikiTopicScreen(catalog, parentDetail, topicData, null));
        }
    }

    /**
     * Only the "feature" field is read from the raw JSON to choose the screen. The chosen catalog
     * class then parses the whole JSON again for its own fields. Parse failures, including a JSON
     * that is not an object, are logged and reported in the action bar.
     */
    private static void openClassFeature(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A missing "feature" field becomes an empty id, which is then resolved by
            // ClassFeatureKind.fromId like any other value.
            String feature = root.has("feature") ? root.get("feature").getAsString() : "";
            ClassFeatureKind kind = ClassFeatureKind.fromId(feature);
            switch (kind) {
                case POWER_MANAGER -> Minecraft.getInstance().setScreen(
                        new TrupePowerManagerScreen(ClassPowerManagerCatalog.parse(json)));
                case AURA -> Minecraft.getInstance().setScreen(
                        new TrupeAuraCustomizerScreen(AuraCustomizerCatalog.parse(json)));
                case DWARF_STATURE -> Minecraft.getInstance().setScreen(
                        new TrupeDwarfStatureScreen(DwarfStatureCatalog.parse(json)));
                case CLASS_PANEL -> Minecraft.getInstance().setScreen(
                        new TrupeClassFeatureScreen(ClassFeaturePanelCatalog.parse(json)));
                // Any kind without a screen of its own only gets an action-bar message, and no
                // screen is opened.
                default -> showActionBar("Menu de classe indisponivel para seu personagem.");
            }
        } catch (Exception error) {
            TrupeRpg.LOGGER.error("Falha ao abrir menu de classe", error);
            showActionBar("Erro ao abrir menu de classe.");
        }
    }

    /**
     * The result goes to whichever of the aura, dwarf stature or power manager screens is open. A
     * non-blank message is also always shown in the action bar, whether or not one of those
     * screens handled it. The class panel screen is not among these targets and receives only the
     * action-bar message.
     */
    private static void handleClassFeatureResult(TrupePayloads.ClassFeatureResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TrupeAuraCustomizerScreen auraScreen) {
            auraScreen.applyResult(payload.ok(), payload.message());
        } else if (mc.screen instanceof TrupeDwarfStatureScreen dwarfScreen) {
            dwarfScreen.applyResult(payload.ok(), payload.message());
        } else if (mc.screen instanceof TrupePowerManagerScreen powerScreen) {
            powerScreen.applyResult(payload.ok(), payload.message());
        }
        if (!payload.message().isBlank()) {
            showActionBar(payload.message());
        }
    }
}
