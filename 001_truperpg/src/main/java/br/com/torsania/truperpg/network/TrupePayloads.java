/*
 * Declares every custom network message of the truperpg namespace, pairing each with a record that
 * holds its fields and a STREAM_CODEC that turns those fields into bytes on a
 * RegistryFriendlyByteBuf and back. Each record's type() returns one of the Type constants, which
 * links an instance to its identifier. Fields are written and read in one fixed order per record,
 * so sender and receiver must share the same field order and string limits or decoding fails or
 * misreads. Most messages carry JSON text, short strings, VarInts or booleans. A few carry item
 * stacks, UUIDs or raw bytes, and some carry nothing at all. Bodies that can outgrow the default
 * string limit go through writeLargeJson and readLargeJson, which share LARGE_JSON_CHAR_LIMIT.
 */
package br.com.torsania.truperpg.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Holder with only static members: the id constants, the two large-JSON helpers and the nested
 * payload records. A message on the wire is defined jointly by one id constant and the codec of
 * the record whose type() returns it.
 */
public final class TrupePayloads {
    /**
     * Every id combines the namespace truperpg with a snake_case path, and no path repeats in this
     * list. The id labels the message on the wire, so renaming a path changes the protocol, and
     * both client and server must be built from the same list.
     */
    public static final CustomPacketPayload.Type<OpenShopPayload> OPEN_SHOP = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "open_shop"));
    public static final CustomPacketPayload.Type<ShopBuyPayload> SHOP_BUY = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "shop_buy"));
    public static final CustomPacketPayload.Type<MarketplaceBuyPayload> MARKETPLACE_BUY = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "marketplace_buy"));
    public static final CustomPacketPayload.Type<ShopActionResultPayload> SHOP_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "shop_action_result"));
    public static final CustomPacketPayload.Type<OpenMailboxPayload> OPEN_MAILBOX = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "open_mailbox"));
    public static final CustomPacketPayload.Type<MailboxClaimPayload> MAILBOX_CLAIM = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "mailbox_claim"));
    public static final CustomPacketPayload.Type<MailboxActionResultPayload> MAILBOX_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "mailbox_action_result"));
    public static final CustomPacketPayload.Type<OpenBankPayload> OPEN_BANK = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "open_bank"));
    public static final CustomPacketPayload.Type<BankTransferPayload> BANK_TRANSFER = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "bank_transfer"));
    public static final CustomPacketPayload.Type<BankActionResultPayload> BANK_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "bank_action_result"));
    public static final CustomPacketPayload.Type<BankSearchPayload> BANK_SEARCH = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "bank_search"));
    public static final CustomPacketPayload.Type<BankSearchResultPayload> BANK_SEARCH_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "bank_search_result"));
    public static final CustomPacketPayload.Type<BankTradeInvitePayload> BANK_TRADE_INVITE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "bank_trade_invite"));
    public static final CustomPacketPayload.Type<TradeInviteNotifyPayload> TRADE_INVITE_NOTIFY = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "trade_invite_notify"));
    public static final CustomPacketPayload.Type<TradeInviteResponsePayload> TRADE_INVITE_RESPONSE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "trade_invite_response"));
    public static final CustomPacketPayload.Type<TradeActionPayload> TRADE_ACTION = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "trade_action"));
    public static final CustomPacketPayload.Type<TradeStatePayload> TRADE_STATE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "trade_state"));
    public static final CustomPacketPayload.Type<MarketplacePostPayload> MARKETPLACE_POST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "marketplace_post"));
    public static final CustomPacketPayload.Type<MarketplaceActionResultPayload> MARKETPLACE_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "marketplace_action_result"));
    public static final CustomPacketPayload.Type<OpenAddMarketPayload> OPEN_ADD_MARKET = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "open_add_market"));
    public static final CustomPacketPayload.Type<MarketplaceCancelPayload> MARKETPLACE_CANCEL = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "marketplace_cancel"));
    public static final CustomPacketPayload.Type<OpenProfilePayload> OPEN_PROFILE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "open_profile"));
    public static final CustomPacketPayload.Type<ProfileActionPayload> PROFILE_ACTION = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "profile_action"));
    public static final CustomPacketPayload.Type<ProfileActionResultPayload> PROFILE_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "profile_action_result"));
    public static final CustomPacketPayload.Type<OpenWikiPayload> OPEN_WIKI = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "open_wiki"));
    public static final CustomPacketPayload.Type<WikiActionPayload> WIKI_ACTION = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "wiki_action"));
    public static final CustomPacketPayload.Type<WikiActionResultPayload> WIKI_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "wiki_action_result"));
    /**
     * The economy and evolution sync bodies are read with the default string limit. The RPG
     * profile, ranking, aura, class-feature, dwarf-stature and nametag bodies further down use the
     * larger limit.
     */
    public static final CustomPacketPayload.Type<EconomySyncPayload> ECONOMY_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "economy_sync"));
    public static final CustomPacketPayload.Type<EvolutionSyncPayload> EVOLUTION_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "evolution_sync"));
    public static final CustomPacketPayload.Type<OpenEvolutionPayload> OPEN_EVOLUTION = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "open_evolution"));
    public static final CustomPacketPayload.Type<EvolutionActionPayload> EVOLUTION_ACTION = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "evolution_action"));
    public static final CustomPacketPayload.Type<EvolutionActionResultPayload> EVOLUTION_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "evolution_action_result"));
    public static final CustomPacketPayload.Type<RpgSyncPayload> RPG_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "rpg_sync"));
    public static final CustomPacketPayload.Type<RpgProfileSyncPayload> RPG_PROFILE_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "rpg_profile_sync"));
    public static final CustomPacketPayload.Type<OpenRpgPayload> OPEN_RPG = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "open_rpg"));
    public static final CustomPacketPayload.Type<RpgActionPayload> RPG_ACTION = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "rpg_action"));
    public static final CustomPacketPayload.Type<RpgActionResultPayload> RPG_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "rpg_action_result"));
    public static final CustomPacketPayload.Type<RpgRankingPayload> RPG_RANKING = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "rpg_ranking"));
    public static final CustomPacketPayload.Type<RpgManaSyncPayload> RPG_MANA_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "rpg_mana_sync"));
    public static final CustomPacketPayload.Type<EconomySellPayload> ECONOMY_SELL = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "economy_sell"));
    public static final CustomPacketPayload.Type<PhoneAppRequestPayload> PHONE_APP_REQUEST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "phone_app_request"));
    public static final CustomPacketPayload.Type<PhoneSettingsPayload> PHONE_SETTINGS = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "phone_settings"));
    public static final CustomPacketPayload.Type<PhoneWallpaperPayload> PHONE_WALLPAPER = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "phone_wallpaper"));
    public static final CustomPacketPayload.Type<PhoneSettingsRequestPayload> PHONE_SETTINGS_REQUEST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "phone_settings_request"));
    public static final CustomPacketPayload.Type<CaptureStoreProductIconPayload> CAPTURE_STORE_PRODUCT_ICON = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "capture_store_product_icon"));
    public static final CustomPacketPayload.Type<StoreProductIconUploadPayload> STORE_PRODUCT_ICON_UPLOAD = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "store_product_icon_upload"));
    public static final CustomPacketPayload.Type<MarketplaceSpotlightToastPayload> MARKETPLACE_SPOTLIGHT_TOAST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "marketplace_spotlight_toast"));
    public static final CustomPacketPayload.Type<NotifyToastPayload> NOTIFY_TOAST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "notify_toast"));
    public static final CustomPacketPayload.Type<OpenAuraCustomizerPayload> OPEN_AURA_CUSTOMIZER = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "open_aura_customizer"));
    public static final CustomPacketPayload.Type<AuraCustomizeSavePayload> AURA_CUSTOMIZE_SAVE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "aura_customize_save"));
    public static final CustomPacketPayload.Type<AuraCustomizeResultPayload> AURA_CUSTOMIZE_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "aura_customize_result"));
    public static final CustomPacketPayload.Type<AuraCustomizationSyncPayload> AURA_CUSTOMIZATION_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "aura_customization_sync"));
    public static final CustomPacketPayload.Type<AuraOpenRequestPayload> AURA_OPEN_REQUEST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "aura_open_request"));
    public static final CustomPacketPayload.Type<OpenClassFeaturePayload> OPEN_CLASS_FEATURE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "open_class_feature"));
    public static final CustomPacketPayload.Type<ClassFeatureOpenRequestPayload> CLASS_FEATURE_OPEN_REQUEST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "class_feature_open_request"));
    public static final CustomPacketPayload.Type<ClassFeatureSavePayload> CLASS_FEATURE_SAVE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "class_feature_save"));
    public static final CustomPacketPayload.Type<ClassFeatureResultPayload> CLASS_FEATURE_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "class_feature_result"));
    public static final CustomPacketPayload.Type<DwarfStatureSyncPayload> DWARF_STATURE_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "dwarf_stature_sync"));
    public static final CustomPacketPayload.Type<EntityNametagSyncPayload> ENTITY_NAMETAG_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "entity_nametag_sync"));
    public static final CustomPacketPayload.Type<MonarchDomainCinematicPayload> MONARCH_DOMAIN_CINEMATIC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "monarch_domain_cinematic"));
    public static final CustomPacketPayload.Type<CosArmorOpenRequestPayload> COS_ARMOR_OPEN_REQUEST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "cos_armor_open_request"));
    public static final CustomPacketPayload.Type<CosArmorSetHidePrimaryPayload> COS_ARMOR_SET_HIDE_PRIMARY = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "cos_armor_set_hide_primary"));
    public static final CustomPacketPayload.Type<CosArmorSetCosmeticSkinPayload> COS_ARMOR_SET_COSMETIC_SKIN = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "cos_armor_set_cosmetic_skin"));
    public static final CustomPacketPayload.Type<CosArmorSlotChangePayload> COS_ARMOR_SLOT_CHANGE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "cos_armor_slot_change"));
    public static final CustomPacketPayload.Type<CosArmorSlotSyncPayload> COS_ARMOR_SLOT_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "cos_armor_slot_sync"));
    public static final CustomPacketPayload.Type<CosArmorVisibilitySyncPayload> COS_ARMOR_VISIBILITY_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "cos_armor_visibility_sync"));
    public static final CustomPacketPayload.Type<ArtefactOpenRequestPayload> ARTEFACT_OPEN_REQUEST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "artefact_open_request"));
    public static final CustomPacketPayload.Type<ArtefactSelectPiecePayload> ARTEFACT_SELECT_PIECE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "artefact_select_piece"));
    public static final CustomPacketPayload.Type<WarpsOpenRequestPayload> WARPS_OPEN_REQUEST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "warps_open_request"));
    public static final CustomPacketPayload.Type<WarpTeleportPayload> WARP_TELEPORT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "warp_teleport"));
    /**
     * Adding a message takes three things: a constant here with a path not used above, a record
     * whose type() returns it, and a codec that writes and reads the same fields in the same
     * order.
     */
    public static final CustomPacketPayload.Type<GinnungagapLeftClickEmptyPayload> GINNUNGAGAP_LEFT_CLICK_EMPTY = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("truperpg", "ginnungagap_left_click_empty"));

    /**
     * Private so the holder is never instantiated; everything here is reached through static
     * access.
     */
    private TrupePayloads() {
    }

    /**
     * Upper bound, in characters, for strings that pass through writeLargeJson and readLargeJson.
     * 262144 is 256 × 1024, about eight times the 32767-character default that writeUtf() and
     * ByteBufCodecs.STRING_UTF8 apply to every other string in this file. The reader's limit must
     * be at least the writer's, or bodies the writer accepted are rejected on arrival.
     */
    public static final int LARGE_JSON_CHAR_LIMIT = 262144;

    /**
     * A null body is written as the empty string, so the matching readLargeJson returns "" instead
     * of the write failing. A body longer than LARGE_JSON_CHAR_LIMIT characters makes writeUtf
     * throw rather than truncate.
     */
    private static void writeLargeJson(RegistryFriendlyByteBuf buf, String json) {
        // Uses a higher character limit than the default writeUtf for large JSON payloads.
        buf.writeUtf(json == null ? "" : json, LARGE_JSON_CHAR_LIMIT);
    }

    /**
     * Must sit at the same position in a decoder as writeLargeJson did in the encoder, because the
     * length prefix and the limit have to line up. Reading such a field with plain readUtf() would
     * reject any body longer than the default limit.
     */
    private static String readLargeJson(RegistryFriendlyByteBuf buf) {
        return buf.readUtf(LARGE_JSON_CHAR_LIMIT);
    }

    /**
     * Shop screen contents as one JSON string with the default writeUtf/readUtf limit, so the body
     * must fit in 32767 characters. The larger limit is only available through the payloads that
     * call writeLargeJson.
     */
    public record OpenShopPayload(String json) implements CustomPacketPayload {
        /**
         * StreamCodec.of pairs a hand-written writer with a reader. Here both handle a single
         * string, so the bytes are a VarInt length followed by the UTF-8 text.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenShopPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> buf.writeUtf(payload.json()), buf -> new OpenShopPayload(buf.readUtf()));

        /**
         * The id returned here is what labels this record on the wire and selects its decoder on
         * arrival. Returning another record's constant would have these bytes decoded by the wrong
         * codec; every other type() below follows the same rule.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_SHOP;
        }
    }

    /**
     * Compra {@code quantity} unidades de um produto vindo da loja oficial.
     * Cliente envia {@code productId} + {@code quantity} (no mínimo 1).
     */
    public record ShopBuyPayload(int productId, int quantity) implements CustomPacketPayload {
        /**
         * Written by hand instead of with composite so the writer can clamp quantity. The reader
         * takes the two VarInts back in the order they were written, productId first.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopBuyPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeVarInt(payload.productId());
                    // Quantities below 1 are sent as 1: ShopBuyPayload(7, 0) goes out as productId
                    // 7, quantity 1, and a quantity of -5 also becomes 1. The reader does not
                    // clamp, so an instance built locally keeps its raw quantity until it is
                    // encoded.
                    buf.writeVarInt(Math.max(1, payload.quantity()));
                },
                buf -> new ShopBuyPayload(buf.readVarInt(), buf.readVarInt())
        );

        /**
         * One-unit purchase, which is also the value any quantity below 1 turns into on encoding.
         */
        public ShopBuyPayload(int productId) {
            this(productId, 1);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return SHOP_BUY;
        }
    }

    /**
     * A single VarInt holding the listing id. No clamping is applied, so a negative id is sent
     * as-is and takes the full five VarInt bytes.
     */
    public record MarketplaceBuyPayload(int listingId) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, MarketplaceBuyPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeVarInt(payload.listingId()), buf -> new MarketplaceBuyPayload(buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MARKETPLACE_BUY;
        }
    }

    /**
     * Result of a shop action. The three fields are encoded in the order ok flag, message, catalog
     * JSON. Both strings use STRING_UTF8 with its 32767-character cap, so a catalog body longer
     * than that cannot travel in this payload.
     */
    public record ShopActionResultPayload(boolean ok, String message, String catalogJson)
            implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopActionResultPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL,
                        ShopActionResultPayload::ok,
                        ByteBufCodecs.STRING_UTF8,
                        ShopActionResultPayload::message,
                        ByteBufCodecs.STRING_UTF8,
                        ShopActionResultPayload::catalogJson,
                        ShopActionResultPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return SHOP_ACTION_RESULT;
        }
    }

    /**
     * Mailbox contents as one default-limit JSON string, with the same byte layout as
     * OpenShopPayload.
     */
    public record OpenMailboxPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenMailboxPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> buf.writeUtf(payload.json()), buf -> new OpenMailboxPayload(buf.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_MAILBOX;
        }
    }

    /**
     * The delivery id travels as a length-prefixed string rather than a number, so any id format
     * fits as long as it stays within the default string limit.
     */
    public record MailboxClaimPayload(String deliveryId) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, MailboxClaimPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.deliveryId()), buf -> new MailboxClaimPayload(buf.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MAILBOX_CLAIM;
        }
    }

    /**
     * Same ok/message/JSON shape as ShopActionResultPayload, with the third field holding mailbox
     * JSON. The decoder rebuilds the record through the canonical constructor in the same field
     * order.
     */
    public record MailboxActionResultPayload(boolean ok, String message, String mailboxJson)
            implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, MailboxActionResultPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL,
                        MailboxActionResultPayload::ok,
                        ByteBufCodecs.STRING_UTF8,
                        MailboxActionResultPayload::message,
                        ByteBufCodecs.STRING_UTF8,
                        MailboxActionResultPayload::mailboxJson,
                        MailboxActionResultPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MAILBOX_ACTION_RESULT;
        }
    }

    /**
     * Bank screen contents as one JSON string, capped by the default readUtf limit like the other
     * one-string open payloads.
     */
    public record OpenBankPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenBankPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> buf.writeUtf(payload.json()), buf -> new OpenBankPayload(buf.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_BANK;
        }
    }

    /**
     * The recipient can be identified twice, by receiverQuery text and by receiverId. How the two
     * are reconciled is left to the code handling the payload.
     */
    public record BankTransferPayload(String receiverQuery, String amount, String note, int receiverId)
            implements CustomPacketPayload {
        /**
         * Field order on the wire is receiverQuery, amount, note, receiverId. amount is text
         * rather than a number, so no numeric range or format is enforced at this layer. Of the
         * strings, only note is null-guarded and becomes "", so a transfer without a note still
         * encodes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BankTransferPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8,
                        BankTransferPayload::receiverQuery,
                        ByteBufCodecs.STRING_UTF8,
                        BankTransferPayload::amount,
                        ByteBufCodecs.STRING_UTF8,
                        payload -> payload.note() == null ? "" : payload.note(),
                        ByteBufCodecs.VAR_INT,
                        BankTransferPayload::receiverId,
                        BankTransferPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return BANK_TRANSFER;
        }
    }

    /**
     * A composite over one string produces the same bytes as writeUtf/readUtf with the default
     * limit: a length prefix and the UTF-8 text.
     */
    public record BankSearchPayload(String query) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, BankSearchPayload> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.STRING_UTF8, BankSearchPayload::query, BankSearchPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return BANK_SEARCH;
        }
    }

    /**
     * Search results as one JSON string within the default 32767-character limit. Result lists
     * longer than that cannot be carried by this payload.
     */
    public record BankSearchResultPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, BankSearchResultPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> buf.writeUtf(payload.json()), buf -> new BankSearchResultPayload(buf.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return BANK_SEARCH_RESULT;
        }
    }

    /**
     * Bank action result with the shared ok, message, JSON layout; bankJson is the third and last
     * field on the wire.
     */
    public record BankActionResultPayload(boolean ok, String message, String bankJson)
            implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, BankActionResultPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL,
                        BankActionResultPayload::ok,
                        ByteBufCodecs.STRING_UTF8,
                        BankActionResultPayload::message,
                        ByteBufCodecs.STRING_UTF8,
                        BankActionResultPayload::bankJson,
                        BankActionResultPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return BANK_ACTION_RESULT;
        }
    }

    /**
     * Invite target as query text plus numeric id, followed by the player name. The name is the
     * only null-guarded field here and becomes "" when absent.
     */
    public record BankTradeInvitePayload(String receiverQuery, int receiverId, String receiverMinecraftName)
            implements CustomPacketPayload {
        /**
         * Encoded order is receiverQuery, receiverId, receiverMinecraftName. The decoder always
         * fills receiverMinecraftName with a string, so a receiver never sees null for it, even if
         * the sender had none.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BankTradeInvitePayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8,
                        BankTradeInvitePayload::receiverQuery,
                        ByteBufCodecs.VAR_INT,
                        BankTradeInvitePayload::receiverId,
                        ByteBufCodecs.STRING_UTF8,
                        payload -> payload.receiverMinecraftName() == null ? "" : payload.receiverMinecraftName(),
                        BankTradeInvitePayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return BANK_TRADE_INVITE;
        }
    }

    /**
     * The sender's UUID travels as text, not through UUIDUtil.STREAM_CODEC as in the CoS armor
     * payloads below. In its 36-character text form a UUID costs 37 bytes here (length byte plus
     * characters), against 16 bytes as two longs.
     */
    public record TradeInviteNotifyPayload(String inviteId, String fromName, String fromUuid)
            implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, TradeInviteNotifyPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8,
                        TradeInviteNotifyPayload::inviteId,
                        ByteBufCodecs.STRING_UTF8,
                        TradeInviteNotifyPayload::fromName,
                        ByteBufCodecs.STRING_UTF8,
                        TradeInviteNotifyPayload::fromUuid,
                        TradeInviteNotifyPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TRADE_INVITE_NOTIFY;
        }
    }

    /**
     * Answer to an invite, matched to it by inviteId; accept is a single boolean byte written
     * after the id.
     */
    public record TradeInviteResponsePayload(String inviteId, boolean accept) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, TradeInviteResponsePayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8,
                        TradeInviteResponsePayload::inviteId,
                        ByteBufCodecs.BOOL,
                        TradeInviteResponsePayload::accept,
                        TradeInviteResponsePayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TRADE_INVITE_RESPONSE;
        }
    }

    /**
     * action holds one of the ACTION_* codes below. The value string carries any argument the
     * action needs, and is sent as "" when absent.
     */
    public record TradeActionPayload(String sessionId, int action, String value) implements CustomPacketPayload {
        /**
         * The codes are plain ints on the wire, so the numbers themselves are part of the
         * protocol. Renumbering them requires both sides to change together; an unknown number
         * still decodes, because the codec does not check the range.
         */
        public static final int ACTION_SET_COINS = 1;
        public static final int ACTION_TOGGLE_READY = 2;
        public static final int ACTION_CANCEL = 3;

        /**
         * Order is sessionId, action, value. Only value is null-guarded, so an action such as
         * ACTION_TOGGLE_READY can be built with a null value and still encode as "".
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TradeActionPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8,
                        TradeActionPayload::sessionId,
                        ByteBufCodecs.VAR_INT,
                        TradeActionPayload::action,
                        ByteBufCodecs.STRING_UTF8,
                        payload -> payload.value() == null ? "" : payload.value(),
                        TradeActionPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TRADE_ACTION;
        }
    }

    /**
     * Snapshot of one trade session from the receiving player's side: each player's readiness and
     * coin amount, and the partner's display name.
     */
    public record TradeStatePayload(
            String sessionId,
            boolean selfReady,
            boolean partnerReady,
            String selfCoins,
            String partnerCoins,
            String partnerName
    ) implements CustomPacketPayload {
        /**
         * Six fields in the order sessionId, selfReady, partnerReady, selfCoins, partnerCoins,
         * partnerName. Coin amounts are strings, so they arrive exactly as formatted by the
         * sender, with no numeric conversion.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TradeStatePayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8,
                        TradeStatePayload::sessionId,
                        ByteBufCodecs.BOOL,
                        TradeStatePayload::selfReady,
                        ByteBufCodecs.BOOL,
                        TradeStatePayload::partnerReady,
                        ByteBufCodecs.STRING_UTF8,
                        TradeStatePayload::selfCoins,
                        ByteBufCodecs.STRING_UTF8,
                        TradeStatePayload::partnerCoins,
                        ByteBufCodecs.STRING_UTF8,
                        TradeStatePayload::partnerName,
                        TradeStatePayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TRADE_STATE;
        }
    }

    /**
     * A new marketplace listing. price and paymentMethod are free text; the item image, when
     * present, travels as Base64 text.
     */
    public record MarketplacePostPayload(String title, String description, String price, String paymentMethod,
                                         String itemImageBase64) implements CustomPacketPayload {
        /**
         * Five strings in declaration order; only the image is null-guarded. Under the
         * 32767-character STRING_UTF8 cap, Base64 text holds at most 8191 four-character groups,
         * that is 24573 bytes of raw image data. Anything larger fails to encode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MarketplacePostPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, MarketplacePostPayload::title,
                ByteBufCodecs.STRING_UTF8, MarketplacePostPayload::description,
                ByteBufCodecs.STRING_UTF8, MarketplacePostPayload::price,
                ByteBufCodecs.STRING_UTF8, MarketplacePostPayload::paymentMethod,
                ByteBufCodecs.STRING_UTF8, payload -> payload.itemImageBase64() == null ? "" : payload.itemImageBase64(),
                MarketplacePostPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MARKETPLACE_POST;
        }
    }

    /**
     * Minimal result: ok flag, then message. Unlike the shop and bank results, there is no JSON
     * body to refresh a screen with.
     */
    public record MarketplaceActionResultPayload(boolean ok, String message) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, MarketplaceActionResultPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, MarketplaceActionResultPayload::ok,
                ByteBufCodecs.STRING_UTF8, MarketplaceActionResultPayload::message,
                MarketplaceActionResultPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MARKETPLACE_ACTION_RESULT;
        }
    }

    /**
     * Data for the listing-creation screen as one default-limit JSON string.
     */
    public record OpenAddMarketPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenAddMarketPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.json()), buf -> new OpenAddMarketPayload(buf.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_ADD_MARKET;
        }
    }

    /**
     * Carries no fields. The writer emits nothing and every decode builds a fresh instance;
     * component-less records compare equal, so these instances are interchangeable.
     */
    public record MarketplaceCancelPayload() implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, MarketplaceCancelPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {},
                buf -> new MarketplaceCancelPayload()
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MARKETPLACE_CANCEL;
        }
    }

    /**
     * Profile screen contents as one JSON string, limited to the default 32767 characters.
     */
    public record OpenProfilePayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenProfilePayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> buf.writeUtf(payload.json()), buf -> new OpenProfilePayload(buf.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_PROFILE;
        }
    }

    /**
     * A generic profile action: the action string selects what happens, targetUserId names the
     * other user, and text and accept carry whatever arguments that action uses.
     */
    public record ProfileActionPayload(String action, int targetUserId, String text, boolean accept)
            implements CustomPacketPayload {
        /**
         * Order is action, targetUserId, text, accept. text is null-guarded to "". The accept flag
         * is always written, even for actions that have no yes/no choice.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ProfileActionPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8,
                        ProfileActionPayload::action,
                        ByteBufCodecs.VAR_INT,
                        ProfileActionPayload::targetUserId,
                        ByteBufCodecs.STRING_UTF8,
                        payload -> payload.text() == null ? "" : payload.text(),
                        ByteBufCodecs.BOOL,
                        ProfileActionPayload::accept,
                        ProfileActionPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return PROFILE_ACTION;
        }
    }

    /**
     * Result carrying two separate JSON bodies, so one reply can refresh both a hub view and a
     * chat view.
     */
    public record ProfileActionResultPayload(boolean ok, String message, String hubJson, String chatJson)
            implements CustomPacketPayload {
        /**
         * ok, message, hubJson, chatJson, in that order. Both JSON fields fall back to "" when
         * null, so a receiver can test for an empty string instead of null. Each is capped at
         * 32767 characters.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ProfileActionResultPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL,
                        ProfileActionResultPayload::ok,
                        ByteBufCodecs.STRING_UTF8,
                        ProfileActionResultPayload::message,
                        ByteBufCodecs.STRING_UTF8,
                        payload -> payload.hubJson() == null ? "" : payload.hubJson(),
                        ByteBufCodecs.STRING_UTF8,
                        payload -> payload.chatJson() == null ? "" : payload.chatJson(),
                        ProfileActionResultPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return PROFILE_ACTION_RESULT;
        }
    }

    /**
     * Wiki screen contents as one default-limit JSON string.
     */
    public record OpenWikiPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenWikiPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> buf.writeUtf(payload.json()), buf -> new OpenWikiPayload(buf.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_WIKI;
        }
    }

    /**
     * Navigation request: the action string plus the slugs of the wiki and topic it applies to.
     * Either slug may be absent.
     */
    public record WikiActionPayload(String action, String wikiSlug, String topicSlug)
            implements CustomPacketPayload {
        /**
         * Missing slugs are written as "". An action that needs only the wiki, or neither slug,
         * can pass nulls and still encode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, WikiActionPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8,
                        WikiActionPayload::action,
                        ByteBufCodecs.STRING_UTF8,
                        payload -> payload.wikiSlug() == null ? "" : payload.wikiSlug(),
                        ByteBufCodecs.STRING_UTF8,
                        payload -> payload.topicSlug() == null ? "" : payload.topicSlug(),
                        WikiActionPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return WIKI_ACTION;
        }
    }

    /**
     * Wiki reply: the ok flag and message, then a view name and a JSON body that both fall back to
     * "" when null.
     */
    public record WikiActionResultPayload(boolean ok, String message, String view, String json)
            implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, WikiActionResultPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL,
                        WikiActionResultPayload::ok,
                        ByteBufCodecs.STRING_UTF8,
                        WikiActionResultPayload::message,
                        ByteBufCodecs.STRING_UTF8,
                        payload -> payload.view() == null ? "" : payload.view(),
                        ByteBufCodecs.STRING_UTF8,
                        payload -> payload.json() == null ? "" : payload.json(),
                        WikiActionResultPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return WIKI_ACTION_RESULT;
        }
    }

    /**
     * Economy state pushed as one JSON string with the default limit.
     */
    public record EconomySyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, EconomySyncPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> buf.writeUtf(payload.json()), buf -> new EconomySyncPayload(buf.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ECONOMY_SYNC;
        }
    }

    /**
     * Evolution state as default-limit JSON. OpenEvolutionPayload and EvolutionActionResultPayload
     * carry their JSON with the large limit instead.
     */
    public record EvolutionSyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, EvolutionSyncPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> buf.writeUtf(payload.json()), buf -> new EvolutionSyncPayload(buf.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return EVOLUTION_SYNC;
        }
    }

    /**
     * Sell request naming an item by its textual id plus a count.
     */
    public record EconomySellPayload(String minecraftItem, int quantity) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, EconomySellPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    // A null item id is written as "". What an empty item id means is decided by
                    // the code that handles the payload.
                    buf.writeUtf(payload.minecraftItem() == null ? "" : payload.minecraftItem());
                    // The count is clamped like ShopBuyPayload's: EconomySellPayload("x", 0) goes
                    // out with quantity 1. Only the writer clamps; decoding returns whatever
                    // VarInt arrived.
                    buf.writeVarInt(Math.max(1, payload.quantity()));
                },
                buf -> new EconomySellPayload(buf.readUtf(), buf.readVarInt())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ECONOMY_SELL;
        }
    }

    /**
     * Single string naming the requested phone app; null is sent as "".
     */
    public record PhoneAppRequestPayload(String appId) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, PhoneAppRequestPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> buf.writeUtf(payload.appId() == null ? "" : payload.appId()),
                        buf -> new PhoneAppRequestPayload(buf.readUtf())
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return PHONE_APP_REQUEST;
        }
    }

    /**
     * Phone settings as one JSON string; null is written as "" and the default 32767-character
     * limit applies.
     */
    public record PhoneSettingsPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, PhoneSettingsPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> buf.writeUtf(payload.json() == null ? "" : payload.json()),
                        buf -> new PhoneSettingsPayload(buf.readUtf())
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return PHONE_SETTINGS;
        }
    }

    /**
     * Wallpaper as a URL string plus raw bytes. The bytes are framed by hand with a VarInt length,
     * because there is no string limit for binary data.
     */
    public record PhoneWallpaperPayload(String wallpaperUrl, byte[] data) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, PhoneWallpaperPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    // The URL is written first, so the reader must consume it before the length
                    // prefix.
                    buf.writeUtf(payload.wallpaperUrl() == null ? "" : payload.wallpaperUrl());
                    // A null array is treated as empty, so the length prefix is always written and
                    // the reader always finds one.
                    byte[] data = payload.data() == null ? new byte[0] : payload.data();
                    buf.writeVarInt(data.length);
                    // With zero bytes only the prefix 0 is written; the reader mirrors this and
                    // skips readBytes.
                    if (data.length > 0) {
                        buf.writeBytes(data);
                    }
                },
                buf -> {
                    // Read order mirrors the writer: URL, VarInt length, then exactly that many
                    // bytes.
                    String wallpaperUrl = buf.readUtf();
                    int length = buf.readVarInt();
                    // A prefix that is negative or larger than the bytes left is rejected before
                    // any array is allocated. For example, length 10 with only 4 readable bytes
                    // throws. A corrupt or hostile length therefore cannot make new byte[] fail or
                    // grow beyond the received data.
                    if (length < 0 || length > buf.readableBytes()) {
                        throw new IllegalArgumentException("Invalid wallpaper length: " + length);
                    }
                    // When the length is 0 the array is empty and no bytes are read, so the
                    // decoded record never holds a null array.
                    byte[] data = new byte[length];
                    if (length > 0) {
                        buf.readBytes(data);
                    }
                    return new PhoneWallpaperPayload(wallpaperUrl, data);
                }
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return PHONE_WALLPAPER;
        }
    }

    /**
     * Request with no fields; the message is fully described by its id.
     */
    public record PhoneSettingsRequestPayload() implements CustomPacketPayload {
        /**
         * Shared instance for senders. Decoding always returns this same object.
         */
        public static final PhoneSettingsRequestPayload INSTANCE = new PhoneSettingsRequestPayload();
        /**
         * StreamCodec.unit writes no bytes and hands back INSTANCE on decode. On encode it checks
         * the value equals INSTANCE, which any component-less instance of this record does.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PhoneSettingsRequestPayload> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return PHONE_SETTINGS_REQUEST;
        }
    }

    /**
     * Asks for an icon of item itemId in quantity amount to be produced for store product
     * productId. refreshRequestId lets a later upload be matched back to this request.
     */
    public record CaptureStoreProductIconPayload(
            int productId,
            String itemId,
            int amount,
            int refreshRequestId
    ) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, CaptureStoreProductIconPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            // Product ids below 0 are sent as 0.
                            buf.writeVarInt(Math.max(0, payload.productId()));
                            // A null item id becomes "", so the reader always gets a string.
                            buf.writeUtf(payload.itemId() == null ? "" : payload.itemId());
                            // Amounts below 1 are sent as 1. For example (-3, null, 0, -1) encodes
                            // as productId 0, itemId "", amount 1, refreshRequestId 0. The reader
                            // applies no clamping of its own.
                            buf.writeVarInt(Math.max(1, payload.amount()));
                            // Negative request ids collapse to 0, the same value the
                            // three-argument constructor uses, so negative and missing ids cannot
                            // be told apart once encoded.
                            buf.writeVarInt(Math.max(0, payload.refreshRequestId()));
                        },
                        buf -> new CaptureStoreProductIconPayload(buf.readVarInt(), buf.readUtf(), buf.readVarInt(), buf.readVarInt())
                );

        /** Usa refreshRequestId = 0. */
        public CaptureStoreProductIconPayload(int productId, String itemId, int amount) {
            // Delegates with 0, which the writer sends unchanged since it is not negative.
            this(productId, itemId, amount, 0);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return CAPTURE_STORE_PRODUCT_ICON;
        }
    }

    /**
     * Upload of a captured icon for productId and itemId. It echoes refreshRequestId so the
     * receiver can pair it with the capture request.
     */
    public record StoreProductIconUploadPayload(
            int productId,
            String itemId,
            String imageBase64,
            int refreshRequestId
    ) implements CustomPacketPayload {
        /**
         * Unlike CaptureStoreProductIconPayload, nothing is clamped: ids go out exactly as given.
         * imageBase64 is null-guarded but bound by the 32767-character STRING_UTF8 cap, which
         * leaves room for at most 24573 bytes of image data.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, StoreProductIconUploadPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT,
                        StoreProductIconUploadPayload::productId,
                        ByteBufCodecs.STRING_UTF8,
                        StoreProductIconUploadPayload::itemId,
                        ByteBufCodecs.STRING_UTF8,
                        payload -> payload.imageBase64() == null ? "" : payload.imageBase64(),
                        ByteBufCodecs.VAR_INT,
                        StoreProductIconUploadPayload::refreshRequestId,
                        StoreProductIconUploadPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return STORE_PRODUCT_ICON_UPLOAD;
        }
    }

    /**
     * RPG state as a default-limit JSON string. RpgProfileSyncPayload beside it uses the large
     * limit instead.
     */
    public record RpgSyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, RpgSyncPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> buf.writeUtf(payload.json()), buf -> new RpgSyncPayload(buf.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return RPG_SYNC;
        }
    }

    /**
     * Profile body through writeLargeJson, so up to 262144 characters fit, and a null body arrives
     * as "".
     */
    public record RpgProfileSyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, RpgProfileSyncPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> writeLargeJson(buf, payload.json()),
                        buf -> new RpgProfileSyncPayload(readLargeJson(buf))
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return RPG_PROFILE_SYNC;
        }
    }

    /**
     * Current and maximum mana as two VarInts, current first. Neither is clamped and current is
     * not checked against max, so a sender may legitimately send current above max and the record
     * keeps it.
     */
    public record RpgManaSyncPayload(int current, int max) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, RpgManaSyncPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeVarInt(payload.current());
                    buf.writeVarInt(payload.max());
                },
                buf -> new RpgManaSyncPayload(buf.readVarInt(), buf.readVarInt())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return RPG_MANA_SYNC;
        }
    }

    /**
     * RPG screen contents with the large limit; null becomes "" on the way out.
     */
    public record OpenRpgPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenRpgPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> writeLargeJson(buf, payload.json()), buf -> new OpenRpgPayload(readLargeJson(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_RPG;
        }
    }

    /**
     * An RPG action: the action string, the stat it targets, and an amount.
     */
    public record RpgActionPayload(String action, String stat, int amount) implements CustomPacketPayload {
        /**
         * Order is action, stat, amount. stat is null-guarded to "", so actions that touch no stat
         * can omit it; amount is written unclamped.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RpgActionPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, RpgActionPayload::action,
                        ByteBufCodecs.STRING_UTF8, payload -> payload.stat() == null ? "" : payload.stat(),
                        ByteBufCodecs.VAR_INT, RpgActionPayload::amount,
                        RpgActionPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return RPG_ACTION;
        }
    }

    /**
     * Result whose small fields use default limits while the profile body uses the large one, so a
     * full profile can come back in one message.
     */
    public record RpgActionResultPayload(boolean ok, String message, String profileJson)
            implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, RpgActionResultPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    // The ok flag goes first as a single byte; the reader calls readBoolean before
                    // anything else.
                    buf.writeBoolean(payload.ok());
                    // The message is null-guarded and kept within the default limit.
                    buf.writeUtf(payload.message() == null ? "" : payload.message());
                    // Written last with the large limit, so the decoder's readLargeJson must also
                    // come last; swapping the order would read the length prefixes with the wrong
                    // limits.
                    writeLargeJson(buf, payload.profileJson());
                },
                buf -> new RpgActionResultPayload(buf.readBoolean(), buf.readUtf(), readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return RPG_ACTION_RESULT;
        }
    }

    /**
     * Ranking data as large JSON, so long leaderboards fit within 262144 characters.
     */
    public record RpgRankingPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, RpgRankingPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> writeLargeJson(buf, payload.json()), buf -> new RpgRankingPayload(readLargeJson(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return RPG_RANKING;
        }
    }

    /**
     * Evolution screen contents with the large limit, larger than the default-limit
     * EvolutionSyncPayload.
     */
    public record OpenEvolutionPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenEvolutionPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> writeLargeJson(buf, payload.json()), buf -> new OpenEvolutionPayload(readLargeJson(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_EVOLUTION;
        }
    }

    /**
     * Evolution action with a slot, a node id and an amount; both slot and node id may be absent.
     */
    public record EvolutionActionPayload(String action, String slot, String nodeId, int amount) implements CustomPacketPayload {
        /**
         * Fields go in the order action, slot, nodeId, amount. slot and nodeId become "" when
         * null; amount is not clamped.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, EvolutionActionPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, EvolutionActionPayload::action,
                        ByteBufCodecs.STRING_UTF8, payload -> payload.slot() == null ? "" : payload.slot(),
                        ByteBufCodecs.STRING_UTF8, payload -> payload.nodeId() == null ? "" : payload.nodeId(),
                        ByteBufCodecs.VAR_INT, EvolutionActionPayload::amount,
                        EvolutionActionPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return EVOLUTION_ACTION;
        }
    }

    /**
     * Same mixed layout as RpgActionResultPayload: a boolean, a default-limit message, then a
     * large-limit JSON body.
     */
    public record EvolutionActionResultPayload(boolean ok, String message, String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, EvolutionActionResultPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    // ok comes first, so the decoder's readBoolean has to run before the two
                    // string reads.
                    buf.writeBoolean(payload.ok());
                    buf.writeUtf(payload.message() == null ? "" : payload.message());
                    // The JSON goes through writeLargeJson, which keeps the larger cap and turns
                    // null into "".
                    writeLargeJson(buf, payload.json());
                },
                buf -> new EvolutionActionResultPayload(buf.readBoolean(), buf.readUtf(), readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return EVOLUTION_ACTION_RESULT;
        }
    }

    /**
     * Aura customizer contents with the large limit; null is written as "".
     */
    public record OpenAuraCustomizerPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenAuraCustomizerPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> writeLargeJson(buf, payload.json()), buf -> new OpenAuraCustomizerPayload(readLargeJson(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_AURA_CUSTOMIZER;
        }
    }

    /**
     * Saved aura settings, also with the large limit. This lets a save carry as much JSON as the
     * customizer was opened with.
     */
    public record AuraCustomizeSavePayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, AuraCustomizeSavePayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> writeLargeJson(buf, payload.json()), buf -> new AuraCustomizeSavePayload(readLargeJson(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return AURA_CUSTOMIZE_SAVE;
        }
    }

    /**
     * Outcome of an aura save: the ok flag, then the message.
     */
    public record AuraCustomizeResultPayload(boolean ok, String message) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, AuraCustomizeResultPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, AuraCustomizeResultPayload::ok,
                        ByteBufCodecs.STRING_UTF8, AuraCustomizeResultPayload::message,
                        AuraCustomizeResultPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return AURA_CUSTOMIZE_RESULT;
        }
    }

    /**
     * Aura customization state with the large limit and the same null-to-"" rule.
     */
    public record AuraCustomizationSyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, AuraCustomizationSyncPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> writeLargeJson(buf, payload.json()), buf -> new AuraCustomizationSyncPayload(readLargeJson(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return AURA_CUSTOMIZATION_SYNC;
        }
    }

    /**
     * Field-less request identified only by its id.
     */
    public record AuraOpenRequestPayload() implements CustomPacketPayload {
        /**
         * The single value returned by every decode, and the one senders are expected to pass.
         */
        public static final AuraOpenRequestPayload INSTANCE = new AuraOpenRequestPayload();
        public static final StreamCodec<RegistryFriendlyByteBuf, AuraOpenRequestPayload> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return AURA_OPEN_REQUEST;
        }
    }

    /**
     * Class-feature screen contents with the large limit.
     */
    public record OpenClassFeaturePayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenClassFeaturePayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> writeLargeJson(buf, payload.json()), buf -> new OpenClassFeaturePayload(readLargeJson(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_CLASS_FEATURE;
        }
    }

    /**
     * Field-less request; unit codec, no body bytes.
     */
    public record ClassFeatureOpenRequestPayload() implements CustomPacketPayload {
        public static final ClassFeatureOpenRequestPayload INSTANCE = new ClassFeatureOpenRequestPayload();
        public static final StreamCodec<RegistryFriendlyByteBuf, ClassFeatureOpenRequestPayload> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return CLASS_FEATURE_OPEN_REQUEST;
        }
    }

    /**
     * Save for the named feature. json here uses STRING_UTF8, so a saved body must fit in 32767
     * characters, whereas OpenClassFeaturePayload can deliver up to 262144.
     */
    public record ClassFeatureSavePayload(String feature, String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, ClassFeatureSavePayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, ClassFeatureSavePayload::feature,
                        ByteBufCodecs.STRING_UTF8, ClassFeatureSavePayload::json,
                        ClassFeatureSavePayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return CLASS_FEATURE_SAVE;
        }
    }

    /**
     * Outcome of a class-feature save: the ok flag, then the message.
     */
    public record ClassFeatureResultPayload(boolean ok, String message) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, ClassFeatureResultPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, ClassFeatureResultPayload::ok,
                        ByteBufCodecs.STRING_UTF8, ClassFeatureResultPayload::message,
                        ClassFeatureResultPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return CLASS_FEATURE_RESULT;
        }
    }

    /**
     * Stature state as large JSON.
     */
    public record DwarfStatureSyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, DwarfStatureSyncPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> writeLargeJson(buf, payload.json()), buf -> new DwarfStatureSyncPayload(readLargeJson(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return DWARF_STATURE_SYNC;
        }
    }

    /**
     * Nametag state as large JSON, with the same 262144-character cap and null handling as the
     * other writeLargeJson payloads.
     */
    public record EntityNametagSyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, EntityNametagSyncPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> writeLargeJson(buf, payload.json()), buf -> new EntityNametagSyncPayload(readLargeJson(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ENTITY_NAMETAG_SYNC;
        }
    }

    /**
     * Highlight for one listing. Unlike MarketplacePostPayload, where price is text, the price
     * here is a number.
     */
    public record MarketplaceSpotlightToastPayload(
            int id,
            String title,
            String sellerName,
            double price,
            String paymentMethod,
            String categoryName
    ) implements CustomPacketPayload {
        /**
         * Six fields in declaration order. The price uses ByteBufCodecs.DOUBLE, a fixed 8 bytes,
         * so the receiver gets a numeric value it can format itself. The id is a VarInt and the
         * four strings have default limits.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MarketplaceSpotlightToastPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, MarketplaceSpotlightToastPayload::id,
                        ByteBufCodecs.STRING_UTF8, MarketplaceSpotlightToastPayload::title,
                        ByteBufCodecs.STRING_UTF8, MarketplaceSpotlightToastPayload::sellerName,
                        ByteBufCodecs.DOUBLE, MarketplaceSpotlightToastPayload::price,
                        ByteBufCodecs.STRING_UTF8, MarketplaceSpotlightToastPayload::paymentMethod,
                        ByteBufCodecs.STRING_UTF8, MarketplaceSpotlightToastPayload::categoryName,
                        MarketplaceSpotlightToastPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MARKETPLACE_SPOTLIGHT_TOAST;
        }
    }

    /**
     * A single message string, capped at 32767 characters by STRING_UTF8.
     */
    public record NotifyToastPayload(String message) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, NotifyToastPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, NotifyToastPayload::message, NotifyToastPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return NOTIFY_TOAST;
        }
    }

    /** Cinemática local de Domain Expansion do monarca. */
    public record MonarchDomainCinematicPayload(String casterName, int durationMs) implements CustomPacketPayload {
        /**
         * Caster name, then durationMs as a VarInt; the duration is not clamped, so zero or
         * negative values arrive unchanged.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MonarchDomainCinematicPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, MonarchDomainCinematicPayload::casterName,
                        ByteBufCodecs.VAR_INT, MonarchDomainCinematicPayload::durationMs,
                        MonarchDomainCinematicPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MONARCH_DOMAIN_CINEMATIC;
        }
    }

    // ── CoS Armor ────────────────────

    /** Cliente pede para abrir o GUI do CoS armor. */
    public record CosArmorOpenRequestPayload() implements CustomPacketPayload {
        /**
         * Shared value for the unit codec below, which sends no body bytes.
         */
        public static final CosArmorOpenRequestPayload INSTANCE = new CosArmorOpenRequestPayload();
        public static final StreamCodec<RegistryFriendlyByteBuf, CosArmorOpenRequestPayload> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return COS_ARMOR_OPEN_REQUEST;
        }
    }

    /** Toggle hide-primary de um slot individual. */
    public record CosArmorSetHidePrimaryPayload(int slot, boolean hidden) implements CustomPacketPayload {
        /**
         * Slot index as a VarInt, then the flag. The index is not range-checked here, so the
         * handler must bound it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CosArmorSetHidePrimaryPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, CosArmorSetHidePrimaryPayload::slot,
                        ByteBufCodecs.BOOL, CosArmorSetHidePrimaryPayload::hidden,
                        CosArmorSetHidePrimaryPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return COS_ARMOR_SET_HIDE_PRIMARY;
        }
    }

    /** Toggle cosmetic-skin de um slot. */
    public record CosArmorSetCosmeticSkinPayload(int slot, boolean skin) implements CustomPacketPayload {
        /**
         * Same slot-plus-boolean layout as CosArmorSetHidePrimaryPayload, but the flag means the
         * cosmetic-skin setting.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CosArmorSetCosmeticSkinPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, CosArmorSetCosmeticSkinPayload::slot,
                        ByteBufCodecs.BOOL, CosArmorSetCosmeticSkinPayload::skin,
                        CosArmorSetCosmeticSkinPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return COS_ARMOR_SET_COSMETIC_SKIN;
        }
    }

    /**
     * Cliente colocou (ou removeu, se {@code stack.isEmpty()}) um item num slot do CoS armor.
     */
    public record CosArmorSlotChangePayload(int slot, ItemStack stack)
            implements CustomPacketPayload {
        /**
         * Uses ItemStack.OPTIONAL_STREAM_CODEC because the plain ItemStack codec refuses empty
         * stacks, and an empty stack is how a removal is sent. Item data needs registry access to
         * encode, which is why every codec here is typed to RegistryFriendlyByteBuf.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CosArmorSlotChangePayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, CosArmorSlotChangePayload::slot,
                        ItemStack.OPTIONAL_STREAM_CODEC,
                                CosArmorSlotChangePayload::stack,
                        CosArmorSlotChangePayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return COS_ARMOR_SLOT_CHANGE;
        }
    }

    /** Sincronização de um slot do CoS armor de um dono. */
    public record CosArmorSlotSyncPayload(UUID owner, int slot, ItemStack stack)
            implements CustomPacketPayload {
        /**
         * The owner UUID comes first as two longs (16 bytes), then the slot, then the stack. This
         * lets a receiver apply the update to the right player's slot, and the optional codec lets
         * a cleared slot sync as empty.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CosArmorSlotSyncPayload> STREAM_CODEC =
                StreamCodec.composite(
                        UUIDUtil.STREAM_CODEC, CosArmorSlotSyncPayload::owner,
                        ByteBufCodecs.VAR_INT, CosArmorSlotSyncPayload::slot,
                        ItemStack.OPTIONAL_STREAM_CODEC,
                                CosArmorSlotSyncPayload::stack,
                        CosArmorSlotSyncPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return COS_ARMOR_SLOT_SYNC;
        }
    }

    /** Sincronização de hide/cosmetic-skin de um slot do CoS armor de um dono. */
    public record CosArmorVisibilitySyncPayload(UUID owner, int slot, boolean hidePrimary, boolean cosmeticSkin)
            implements CustomPacketPayload {
        /**
         * Owner, slot and both visibility flags in one message, so the pair of flags for a slot is
         * always updated together.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CosArmorVisibilitySyncPayload> STREAM_CODEC =
                StreamCodec.composite(
                        UUIDUtil.STREAM_CODEC, CosArmorVisibilitySyncPayload::owner,
                        ByteBufCodecs.VAR_INT, CosArmorVisibilitySyncPayload::slot,
                        ByteBufCodecs.BOOL, CosArmorVisibilitySyncPayload::hidePrimary,
                        ByteBufCodecs.BOOL, CosArmorVisibilitySyncPayload::cosmeticSkin,
                        CosArmorVisibilitySyncPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return COS_ARMOR_VISIBILITY_SYNC;
        }
    }

    // ── Artefato ───────────

    /** Cliente pede para abrir a tela do Artefato. */
    public record ArtefactOpenRequestPayload() implements CustomPacketPayload {
        /**
         * Shared value for the unit codec; no body bytes are sent.
         */
        public static final ArtefactOpenRequestPayload INSTANCE = new ArtefactOpenRequestPayload();
        public static final StreamCodec<RegistryFriendlyByteBuf, ArtefactOpenRequestPayload> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ARTEFACT_OPEN_REQUEST;
        }
    }

    /** Cliente selecionou qual peça do Artefato equipar. */
    public record ArtefactSelectPiecePayload(int piece) implements CustomPacketPayload {
        /**
         * One VarInt naming the chosen piece. The range is not checked at this layer, so the
         * handler must bound it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ArtefactSelectPiecePayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, ArtefactSelectPiecePayload::piece,
                        ArtefactSelectPiecePayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ARTEFACT_SELECT_PIECE;
        }
    }

    // ── Sistema de warps ──

    /** Cliente pede para abrir a lista de warps. */
    public record WarpsOpenRequestPayload() implements CustomPacketPayload {
        /**
         * Field-less request; decode always yields INSTANCE.
         */
        public static final WarpsOpenRequestPayload INSTANCE = new WarpsOpenRequestPayload();
        public static final StreamCodec<RegistryFriendlyByteBuf, WarpsOpenRequestPayload> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return WARPS_OPEN_REQUEST;
        }
    }

    /** Cliente clicou para teleportar ao warp do {@code slot} especificado. */
    public record WarpTeleportPayload(int slot) implements CustomPacketPayload {
        /**
         * One VarInt with the warp slot. Negative or out-of-range slots decode unchanged and are
         * left for the handler to reject.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, WarpTeleportPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, WarpTeleportPayload::slot,
                        WarpTeleportPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return WARP_TELEPORT;
        }
    }

    // ── Ginnungagap ──

    /** Cliente clicou com a Ginnungagap no ar (o servidor não recebe esse clique). */
    public record GinnungagapLeftClickEmptyPayload() implements CustomPacketPayload {
        public static final GinnungagapLeftClickEmptyPayload INSTANCE = new GinnungagapLeftClickEmptyPayload();
        /**
         * The id alone carries the event: the unit codec writes no bytes, and every decode returns
         * INSTANCE.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, GinnungagapLeftClickEmptyPayload> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return GINNUNGAGAP_LEFT_CLICK_EMPTY;
        }
    }
}
