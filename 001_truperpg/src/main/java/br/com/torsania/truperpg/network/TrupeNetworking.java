/*
 * Declares the mod's custom network payloads: each type the client and server exchange, with the
 * stream codec that encodes it and, for some, the handler that runs when it arrives. NeoForge
 * fires RegisterPayloadHandlersEvent and registerPayloads binds each TrupePayloads id to its codec
 * through one registrar. Server-bound payloads are routed straight to the class that owns the
 * feature, whose handler receives the decoded payload and NeoForge's payload context. Client-bound
 * payloads here mostly carry only a codec, with two cosmetic-armor exceptions that also bind a
 * handler.
 */
package br.com.torsania.truperpg.network;

import br.com.torsania.truperpg.artefact.network.ArtefactNetworking;
import br.com.torsania.truperpg.bank.BankService;
import br.com.torsania.truperpg.content.weapons.GinnungagapHandler;
import br.com.torsania.truperpg.cosarmor.network.CosArmorNetworking;
import br.com.torsania.truperpg.evolution.EvolutionService;
import br.com.torsania.truperpg.mailbox.MailboxService;
import br.com.torsania.truperpg.marketplace.MarketplaceService;
import br.com.torsania.truperpg.phone.PhoneService;
import br.com.torsania.truperpg.playerclass.AuraService;
import br.com.torsania.truperpg.playerclass.ClassFeatureSaveHandler;
import br.com.torsania.truperpg.playerclass.ClassFeatureService;
import br.com.torsania.truperpg.profile.ProfileService;
import br.com.torsania.truperpg.rpg.RpgService;
import br.com.torsania.truperpg.shop.ShopService;
import br.com.torsania.truperpg.shop.StoreProductIconService;
import br.com.torsania.truperpg.trade.TradeService;
import br.com.torsania.truperpg.warps.network.WarpsNetworking;
import br.com.torsania.truperpg.wiki.WikiService;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class TrupeNetworking {
    private TrupeNetworking() {
    }

    /**
     * Each payload id may be registered once; registering the same TrupePayloads type twice makes
     * NeoForge reject the registration, so a new payload needs a new id as well as a line here.
     */
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string applies to every payload registered through this registrar, and
        // NeoForge compares it between the two sides of a connection, so changing a codec's wire
        // format goes together with changing this value on both client and server.
        PayloadRegistrar registrar = event.registrar("2");
        // These client-bound registrations bind only the type and its codec, which lets the server
        // encode and send them; what the client does on receipt is not bound in this method.
        registrar.playToClient(TrupePayloads.OPEN_SHOP, TrupePayloads.OpenShopPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.SHOP_ACTION_RESULT, TrupePayloads.ShopActionResultPayload.STREAM_CODEC);
        // The bank group's requests come back through BANK_TRANSFER and BANK_SEARCH to
        // BankService, and the mailbox's through MAILBOX_CLAIM to MailboxService, registered
        // further down.
        registrar.playToClient(TrupePayloads.OPEN_MAILBOX, TrupePayloads.OpenMailboxPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.MAILBOX_ACTION_RESULT, TrupePayloads.MailboxActionResultPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.OPEN_BANK, TrupePayloads.OpenBankPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.BANK_ACTION_RESULT, TrupePayloads.BankActionResultPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.BANK_SEARCH_RESULT, TrupePayloads.BankSearchResultPayload.STREAM_CODEC);
        // Trade state flows to the client here, while invites, responses and trade actions arrive
        // at TradeService through the server-bound registrations below.
        registrar.playToClient(TrupePayloads.TRADE_INVITE_NOTIFY, TrupePayloads.TradeInviteNotifyPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.TRADE_STATE, TrupePayloads.TradeStatePayload.STREAM_CODEC);
        // Marketplace results and the listing screen go to the client, while posting and
        // cancelling come back to MarketplaceService and marketplace buying to ShopService.
        registrar.playToClient(TrupePayloads.MARKETPLACE_ACTION_RESULT, TrupePayloads.MarketplaceActionResultPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.OPEN_ADD_MARKET, TrupePayloads.OpenAddMarketPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.OPEN_PROFILE, TrupePayloads.OpenProfilePayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.PROFILE_ACTION_RESULT, TrupePayloads.ProfileActionResultPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.OPEN_WIKI, TrupePayloads.OpenWikiPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.WIKI_ACTION_RESULT, TrupePayloads.WikiActionResultPayload.STREAM_CODEC);
        // Economy, evolution and RPG data use several client-bound types, but each of these
        // features takes requests from the client through a single server-bound payload,
        // ECONOMY_SELL, EVOLUTION_ACTION or RPG_ACTION.
        registrar.playToClient(TrupePayloads.ECONOMY_SYNC, TrupePayloads.EconomySyncPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.EVOLUTION_SYNC, TrupePayloads.EvolutionSyncPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.OPEN_EVOLUTION, TrupePayloads.OpenEvolutionPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.EVOLUTION_ACTION_RESULT, TrupePayloads.EvolutionActionResultPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.RPG_SYNC, TrupePayloads.RpgSyncPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.RPG_PROFILE_SYNC, TrupePayloads.RpgProfileSyncPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.RPG_MANA_SYNC, TrupePayloads.RpgManaSyncPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.OPEN_RPG, TrupePayloads.OpenRpgPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.RPG_ACTION_RESULT, TrupePayloads.RpgActionResultPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.RPG_RANKING, TrupePayloads.RpgRankingPayload.STREAM_CODEC);
        // PHONE_SETTINGS and PHONE_WALLPAPER are answered from PhoneService, which receives
        // PHONE_APP_REQUEST and PHONE_SETTINGS_REQUEST from the client.
        registrar.playToClient(TrupePayloads.PHONE_SETTINGS, TrupePayloads.PhoneSettingsPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.PHONE_WALLPAPER, TrupePayloads.PhoneWallpaperPayload.STREAM_CODEC);
        // CAPTURE_STORE_PRODUCT_ICON has a server-bound counterpart, STORE_PRODUCT_ICON_UPLOAD,
        // handled by StoreProductIconService.handleIconUpload, so this exchange starts on the
        // server and finishes with data sent back by the client.
        registrar.playToClient(TrupePayloads.CAPTURE_STORE_PRODUCT_ICON, TrupePayloads.CaptureStoreProductIconPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.MARKETPLACE_SPOTLIGHT_TOAST, TrupePayloads.MarketplaceSpotlightToastPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.NOTIFY_TOAST, TrupePayloads.NotifyToastPayload.STREAM_CODEC);
        // Class features and aura each have client-bound open, result and sync types; their
        // requests return through CLASS_FEATURE_OPEN_REQUEST, CLASS_FEATURE_SAVE,
        // AURA_OPEN_REQUEST and AURA_CUSTOMIZE_SAVE.
        registrar.playToClient(TrupePayloads.OPEN_CLASS_FEATURE, TrupePayloads.OpenClassFeaturePayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.CLASS_FEATURE_RESULT, TrupePayloads.ClassFeatureResultPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.DWARF_STATURE_SYNC, TrupePayloads.DwarfStatureSyncPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.OPEN_AURA_CUSTOMIZER, TrupePayloads.OpenAuraCustomizerPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.AURA_CUSTOMIZE_RESULT, TrupePayloads.AuraCustomizeResultPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.AURA_CUSTOMIZATION_SYNC, TrupePayloads.AuraCustomizationSyncPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.ENTITY_NAMETAG_SYNC, TrupePayloads.EntityNametagSyncPayload.STREAM_CODEC);
        registrar.playToClient(TrupePayloads.MONARCH_DOMAIN_CINEMATIC, TrupePayloads.MonarchDomainCinematicPayload.STREAM_CODEC);

        // Cosmetic armor is the one feature here with client-bound handlers bound at registration:
        // CosArmorNetworking handles the slot and visibility syncs on the client as well as the
        // four requests coming to the server.
        registrar.playToClient(TrupePayloads.COS_ARMOR_SLOT_SYNC,
                TrupePayloads.CosArmorSlotSyncPayload.STREAM_CODEC, CosArmorNetworking::handleSlotSync);
        registrar.playToClient(TrupePayloads.COS_ARMOR_VISIBILITY_SYNC,
                TrupePayloads.CosArmorVisibilitySyncPayload.STREAM_CODEC, CosArmorNetworking::handleVisibilitySync);
        // The registrar is never switched to the network thread, so NeoForge runs these
        // server-bound handlers on the main server thread by default, where touching players and
        // worlds directly is allowed.
        registrar.playToServer(TrupePayloads.COS_ARMOR_OPEN_REQUEST,
                TrupePayloads.CosArmorOpenRequestPayload.STREAM_CODEC, CosArmorNetworking::handleOpenRequest);
        registrar.playToServer(TrupePayloads.COS_ARMOR_SET_HIDE_PRIMARY,
                TrupePayloads.CosArmorSetHidePrimaryPayload.STREAM_CODEC, CosArmorNetworking::handleSetHidePrimary);
        registrar.playToServer(TrupePayloads.COS_ARMOR_SET_COSMETIC_SKIN,
                TrupePayloads.CosArmorSetCosmeticSkinPayload.STREAM_CODEC, CosArmorNetworking::handleSetCosmeticSkin);
        registrar.playToServer(TrupePayloads.COS_ARMOR_SLOT_CHANGE,
                TrupePayloads.CosArmorSlotChangePayload.STREAM_CODEC, CosArmorNetworking::handleSlotChange);

        // ArtefactNetworking takes two client requests and has no client-bound payload registered
        // in this method.
        registrar.playToServer(TrupePayloads.ARTEFACT_OPEN_REQUEST,
                TrupePayloads.ArtefactOpenRequestPayload.STREAM_CODEC, ArtefactNetworking::handleOpenRequest);
        registrar.playToServer(TrupePayloads.ARTEFACT_SELECT_PIECE,
                TrupePayloads.ArtefactSelectPiecePayload.STREAM_CODEC, ArtefactNetworking::handleSelectPiece);

        // ShopService takes three requests, shop buy, marketplace buy and economy sell, so
        // marketplace purchases go through ShopService while posting and cancelling listings go
        // through MarketplaceService.
        registrar.playToServer(TrupePayloads.SHOP_BUY, TrupePayloads.ShopBuyPayload.STREAM_CODEC, ShopService::handleBuyRequest);
        registrar.playToServer(TrupePayloads.MARKETPLACE_BUY, TrupePayloads.MarketplaceBuyPayload.STREAM_CODEC, ShopService::handleMarketplaceBuyRequest);
        registrar.playToServer(TrupePayloads.ECONOMY_SELL, TrupePayloads.EconomySellPayload.STREAM_CODEC, ShopService::handleEconomySellRequest);
        registrar.playToServer(TrupePayloads.MAILBOX_CLAIM, TrupePayloads.MailboxClaimPayload.STREAM_CODEC, MailboxService::handleClaimRequest);
        registrar.playToServer(TrupePayloads.BANK_TRANSFER, TrupePayloads.BankTransferPayload.STREAM_CODEC, BankService::handleTransferRequest);
        registrar.playToServer(TrupePayloads.BANK_SEARCH, TrupePayloads.BankSearchPayload.STREAM_CODEC, BankService::handleSearchRequest);
        // Despite its BANK_ prefix, this invite is handled by TradeService together with
        // TRADE_INVITE_RESPONSE and TRADE_ACTION, so all trade steps reach the same service.
        registrar.playToServer(TrupePayloads.BANK_TRADE_INVITE, TrupePayloads.BankTradeInvitePayload.STREAM_CODEC, TradeService::handleTradeInvite);
        registrar.playToServer(TrupePayloads.TRADE_INVITE_RESPONSE, TrupePayloads.TradeInviteResponsePayload.STREAM_CODEC, TradeService::handleInviteResponse);
        registrar.playToServer(TrupePayloads.TRADE_ACTION, TrupePayloads.TradeActionPayload.STREAM_CODEC, TradeService::handleTradeAction);
        registrar.playToServer(TrupePayloads.MARKETPLACE_POST, TrupePayloads.MarketplacePostPayload.STREAM_CODEC, MarketplaceService::handlePostRequest);
        registrar.playToServer(TrupePayloads.MARKETPLACE_CANCEL, TrupePayloads.MarketplaceCancelPayload.STREAM_CODEC, MarketplaceService::handleCancelRequest);
        // Profile, RPG, evolution and wiki each have one server-bound payload type, so every
        // distinct action for those features has to be carried inside that single payload and told
        // apart by its handler.
        registrar.playToServer(TrupePayloads.PROFILE_ACTION, TrupePayloads.ProfileActionPayload.STREAM_CODEC, ProfileService::handleActionRequest);
        registrar.playToServer(TrupePayloads.RPG_ACTION, TrupePayloads.RpgActionPayload.STREAM_CODEC, RpgService::handleActionRequest);
        registrar.playToServer(TrupePayloads.EVOLUTION_ACTION, TrupePayloads.EvolutionActionPayload.STREAM_CODEC, EvolutionService::handleActionRequest);
        registrar.playToServer(TrupePayloads.WIKI_ACTION, TrupePayloads.WikiActionPayload.STREAM_CODEC, WikiService::handleActionRequest);
        registrar.playToServer(TrupePayloads.PHONE_APP_REQUEST, TrupePayloads.PhoneAppRequestPayload.STREAM_CODEC, PhoneService::handleAppRequest);
        registrar.playToServer(TrupePayloads.PHONE_SETTINGS_REQUEST, TrupePayloads.PhoneSettingsRequestPayload.STREAM_CODEC, PhoneService::handleSettingsRequest);
        registrar.playToServer(TrupePayloads.STORE_PRODUCT_ICON_UPLOAD, TrupePayloads.StoreProductIconUploadPayload.STREAM_CODEC, StoreProductIconService::handleIconUpload);
        // Opening and saving class features go to two different classes, ClassFeatureService and
        // ClassFeatureSaveHandler, while both aura requests go to AuraService.
        registrar.playToServer(TrupePayloads.CLASS_FEATURE_OPEN_REQUEST, TrupePayloads.ClassFeatureOpenRequestPayload.STREAM_CODEC, ClassFeatureService::handleOpenRequest);
        registrar.playToServer(TrupePayloads.CLASS_FEATURE_SAVE, TrupePayloads.ClassFeatureSavePayload.STREAM_CODEC, ClassFeatureSaveHandler::handle);
        registrar.playToServer(TrupePayloads.AURA_CUSTOMIZE_SAVE, TrupePayloads.AuraCustomizeSavePayload.STREAM_CODEC, AuraService::handleSaveRequest);
        registrar.playToServer(TrupePayloads.AURA_OPEN_REQUEST, TrupePayloads.AuraOpenRequestPayload.STREAM_CODEC, AuraService::handleOpenRequest);
        // Warps have only server-bound payloads registered here, one to open and one to teleport,
        // both handled by WarpsNetworking.
        registrar.playToServer(TrupePayloads.WARPS_OPEN_REQUEST, TrupePayloads.WarpsOpenRequestPayload.STREAM_CODEC, WarpsNetworking::handleOpenRequest);
        registrar.playToServer(TrupePayloads.WARP_TELEPORT, TrupePayloads.WarpTeleportPayload.STREAM_CODEC, WarpsNetworking::handleTeleport);
        // The game itself does not send left clicks on empty air to the server, so this payload is
        // how GinnungagapHandler learns of them.
        registrar.playToServer(TrupePayloads.GINNUNGAGAP_LEFT_CLICK_EMPTY, TrupePayloads.GinnungagapLeftClickEmptyPayload.STREAM_CODEC, GinnungagapHandler::handleLeftClickEmpty);
    }
}
