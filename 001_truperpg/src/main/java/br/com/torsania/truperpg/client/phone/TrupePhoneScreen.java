/*
 * Drives a phone-style in-game menu whose apps (shop, profile with friends, messages, mailbox and
 * wiki) ask the server for data and redraw from the replies. openApp sends a request payload, and
 * the matching show or update method takes the reply, stores it, picks the current app and calls
 * rebuildPhoneWidgets. That method clears every widget and recreates the buttons, tabs and edit
 * boxes for the current view. extractRenderState then draws the frame and content each frame from
 * the same fields, so clickable rows and drawn rows only line up while layout, scrollOffset and
 * visibleRows agree. A pending product, listing or sell item opens a confirmation modal that
 * replaces the app's widgets until it is cleared.
 */
package br.com.torsania.truperpg.client.phone;

import br.com.torsania.truperpg.client.economy.EconomySellHelper;
import br.com.torsania.truperpg.client.screen.ItemPreviewHelper;
import br.com.torsania.truperpg.client.screen.ShopItemIcons;
import br.com.torsania.truperpg.client.screen.ShopItemStacks;
import br.com.torsania.truperpg.client.screen.SiteAvatarCache;
import br.com.torsania.truperpg.mailbox.MailboxCatalog;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.profile.ProfileCatalog;
import br.com.torsania.truperpg.shop.ShopCatalog;
import br.com.torsania.truperpg.wiki.WikiCatalog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Trupe Phone UI. */
public class TrupePhoneScreen extends Screen {

    /**
     * Reports whether the client's current screen is an instance of this class, so other code can
     * check without holding a reference to it.
     */
    public static boolean isOpen() {
        return Minecraft.getInstance().screen instanceof TrupePhoneScreen;
    }

    /**
     * Vertical pitch in pixels between list rows, while each row is drawn 34 pixels tall, leaving
     * a 2-pixel gap. It is used unscaled by every list, by visibleRows and by icon centering, so
     * changing it moves buttons and drawn rows together.
     */
    private static final int ROW_HEIGHT = 36;

    /**
     * Recomputed from the screen size in init, in every rebuild and at the start of every frame,
     * so it matches the current window before any position is read from it.
     */
    private PhoneLayout layout;
    /**
     * Selects which init and render methods run; the phone starts on the home grid.
     */
    private PhoneApp currentApp = PhoneApp.HOME;

    private ShopCatalog.Data shopCatalog;
    private ShopTab shopTab = ShopTab.STORE;

    /**
     * These three pending fields form the modal state. Each open modal method sets one and nulls
     * the other two, so at most one is non-null, and isModalOpen is true exactly when one is set.
     */
    private ShopCatalog.StoreProduct pendingProduct;
    private ShopCatalog.MarketplaceListing pendingMarketListing;
    private EconomySellHelper.SellableItem pendingSellItem;
    /**
     * Quantity shown in the modal, kept at 1 or more and under a per-item cap by clampQuantity;
     * reset to 1 whenever a modal opens or is cleared.
     */
    private int purchaseQty = 1;
    /**
     * Snapshot of inventory items that can be sold, refreshed when the shop opens and on every
     * rebuild of the Vender tab; the drawn rows and the row buttons both index into this same
     * list.
     */
    private List<EconomySellHelper.SellableItem> sellItems = List.of();

    private MailboxCatalog.Data mailbox;
    private ProfileCatalog.Data profile;
    private ProfileTab profileTab = ProfileTab.PERFIL;
    /**
     * Holds the open conversation; activeChatUserId being null means the Messages app shows the
     * conversation list instead of a chat.
     */
    private ProfileCatalog.Chat activeChat = ProfileCatalog.Chat.empty();
    private Integer activeChatUserId;

    private WikiCatalog.CatalogData wikiCatalog;
    private WikiCatalog.DetailData wikiDetailData;
    private WikiCatalog.TopicData wikiTopicData;
    private WikiDetailTab wikiDetailTab = WikiDetailTab.INFO;
    /**
     * Line offset for the topic reader, kept apart from scrollOffset because the reader scrolls
     * with its own buttons and no rebuild.
     */
    private int topicScrollOffset;

    /**
     * Shared first-visible index for whichever list is on screen; app and tab switches reset it to
     * 0 so an offset from a longer list never starts a shorter one past its end.
     */
    private int scrollOffset;
    private String statusMessage = "";
    private int statusColor = 0xFFFFD54F;
    /**
     * While true, extractRenderState draws the loading view in place of both the modal and the app
     * content.
     */
    private boolean loading;

    /**
     * These edit boxes exist only while their view is built; rebuildPhoneWidgets nulls them first,
     * so callbacks check for null before reading them.
     */
    private EditBox searchBox;
    private EditBox messageBox;
    private EditBox quantityBox;

    public TrupePhoneScreen() {
        super(Component.literal("Trupe Phone"));
    }

    /**
     * Takes shop data from the server: stores the catalog, jumps to the Loja tab at the top, drops
     * any open modal and rescans the inventory for sellable items before rebuilding widgets.
     */
    public void showShop(ShopCatalog.Data catalog) {
        this.shopCatalog = catalog;
        this.loading = false;
        this.currentApp = PhoneApp.SHOP;
        this.shopTab = ShopTab.STORE;
        this.scrollOffset = 0;
        clearModal();
        refreshSellItems();
        showStatus("", true);
        rebuildPhoneWidgets();
    }

    /**
     * Stores the mailbox reply and shows the mailbox from the top; unlike updateMailbox it always
     * clears the status line.
     */
    public void showMailbox(MailboxCatalog.Data data) {
        this.mailbox = data;
        this.loading = false;
        this.currentApp = PhoneApp.MAILBOX;
        this.scrollOffset = 0;
        showStatus("", true);
        rebuildPhoneWidgets();
    }

    public void showProfile(ProfileCatalog.Data data) {
        this.profile = data;
        this.loading = false;
        // Profile replies also feed the Messages app, since both request the same "profile" data;
        // this guard keeps the user in Messages instead of pulling them back to the profile page.
        if (currentApp != PhoneApp.MESSAGES) {
            this.currentApp = PhoneApp.PROFILE;
            this.profileTab = ProfileTab.PERFIL;
        }
        this.scrollOffset = 0;
        // Starts fetching the avatar image early so it may already be cached when the profile page
        // draws it.
        preloadProfileAvatar();
        showStatus("", true);
        rebuildPhoneWidgets();
    }

    public void showWiki(WikiCatalog.CatalogData data) {
        this.wikiCatalog = data;
        // Clearing detail and topic data here keeps a later back press from the list from showing
        // an earlier wiki's pages.
        this.wikiDetailData = null;
        this.wikiTopicData = null;
        this.loading = false;
        this.currentApp = PhoneApp.WIKI;
        this.scrollOffset = 0;
        // Requests each wiki's cover image so the list rows can show it; a null catalog skips this
        // and the list renders as "Sem dados".
        if (data != null) {
            for (WikiCatalog.WikiSummary wiki : data.wikis()) {
                SiteAvatarCache.request(wiki.coverImage());
            }
        }
        showStatus("", true);
        rebuildPhoneWidgets();
    }

    /**
     * Opens a wiki's detail page on the Info tab, discards any open topic and queues the wiki's
     * banner, cover and gallery images.
     */
    public void showWikiDetail(WikiCatalog.DetailData detail) {
        this.wikiDetailData = detail;
        this.wikiTopicData = null;
        this.wikiDetailTab = WikiDetailTab.INFO;
        this.loading = false;
        this.currentApp = PhoneApp.WIKI_DETAIL;
        this.scrollOffset = 0;
        preloadWikiDetailImages(detail);
        showStatus("", true);
        rebuildPhoneWidgets();
    }

    /**
     * Shows the topic reader from its first line and queues every image of the topic view; a null
     * topic or view still switches app and renders as unavailable.
     */
    public void showWikiTopic(WikiCatalog.TopicData topicData) {
        this.wikiTopicData = topicData;
        this.topicScrollOffset = 0;
        this.loading = false;
        this.currentApp = PhoneApp.WIKI_TOPIC;
        if (topicData != null && topicData.view() != null) {
            for (WikiCatalog.WikiImage image : topicData.view().images()) {
                SiteAvatarCache.request(image.path());
            }
        }
        showStatus("", true);
        rebuildPhoneWidgets();
    }

    /**
     * Handles the reply to a buy or sell action: a null catalog keeps the previous one, and only a
     * successful result closes the modal, so on failure the user stays on the confirmation with
     * the error shown.
     */
    public void updateShop(ShopCatalog.Data catalog, String message, boolean ok) {
        if (catalog != null) {
            this.shopCatalog = catalog;
        }
        if (ok) {
            clearModal();
        }
        showStatus(message, ok);
        rebuildPhoneWidgets();
    }

    public void updateMailbox(MailboxCatalog.Data data, String message, boolean ok) {
        if (data != null) {
            this.mailbox = data;
        }
        // Unlike the shop and profile updates, a blank or null message leaves the current status
        // line as it was, so a data-only update does not wipe an earlier message.
        if (message != null && !message.isBlank()) {
            showStatus(message, ok);
        }
        rebuildPhoneWidgets();
    }

    /**
     * Stores new profile data when present and refreshes the avatar request, then always replaces
     * the status line, even with an empty message.
     */
    public void updateProfile(ProfileCatalog.Data data, String message, boolean ok) {
        if (data != null) {
            this.profile = data;
            preloadProfileAvatar();
        }
        showStatus(message, ok);
        rebuildPhoneWidgets();
    }

    public void updateChat(ProfileCatalog.Chat chat, ProfileCatalog.Data data, String message, boolean ok) {
        if (data != null) {
            this.profile = data;
        }
        // Only a chat with a positive user id opens the chat view and forces the Messages app;
        // otherwise just the profile data and the status change.
        if (chat != null && chat.userId() > 0) {
            this.activeChat = chat;
            this.activeChatUserId = chat.userId();
            this.currentApp = PhoneApp.MESSAGES;
        }
        showStatus(message, ok);
        rebuildPhoneWidgets();
    }

    /**
     * Sets the status text, using an empty string for null, and one of two colors by outcome. It
     * also clears loading, so any reply that reports a status ends the loading view.
     */
    public void showStatus(String message, boolean ok) {
        this.statusMessage = message == null ? "" : message;
        this.statusColor = ok ? 0xFFFFD54F : 0xFFFF6B6B;
        this.loading = false;
    }

    /**
     * Switches to an app, resets both scroll offsets and any open chat, shows a loading message
     * and asks the server for the app's data; the reply arrives later through the matching show
     * method.
     */
    public void openApp(PhoneApp app) {
        this.currentApp = app;
        this.loading = true;
        this.scrollOffset = 0;
        this.topicScrollOffset = 0;
        this.activeChatUserId = null;
        this.activeChat = ProfileCatalog.Chat.empty();
        // Opening Messages keeps the profile tab as it was; any other app resets it to Perfil.
        if (app != PhoneApp.MESSAGES) {
            this.profileTab = ProfileTab.PERFIL;
        }
        showStatus("Carregando...", true);
        rebuildPhoneWidgets();
        ClientPacketDistributor.sendToServer(new TrupePayloads.PhoneAppRequestPayload(appId(app)));
    }

    /**
     * Maps each app to the request id sent to the server. PROFILE and MESSAGES share "profile" and
     * the three wiki views share "wiki", so their replies arrive through showProfile and showWiki;
     * any other app, HOME included, maps to "home".
     */
    private static String appId(PhoneApp app) {
        return switch (app) {
            case SHOP -> "shop";
            case PROFILE, MESSAGES -> "profile";
            case MAILBOX -> "mailbox";
            case WIKI, WIKI_DETAIL, WIKI_TOPIC -> "wiki";
            default -> "home";
        };
    }

    /**
     * Returns to the home grid and clears the transient view state: modal, open chat, scroll
     * position and status line.
     */
    public void goHome() {
        this.currentApp = PhoneApp.HOME;
        this.loading = false;
        this.scrollOffset = 0;
        clearModal();
        activeChatUserId = null;
        activeChat = ProfileCatalog.Chat.empty();
        showStatus("", true);
        rebuildPhoneWidgets();
    }

    /**
     * Back button handler that moves one level up: topic to detail, detail to wiki list, open chat
     * to conversation list, and anything else to home.
     */
    private void goBackInApp() {
        if (currentApp == PhoneApp.WIKI_TOPIC) {
            currentApp = PhoneApp.WIKI_DETAIL;
            wikiTopicData = null;
            scrollOffset = 0;
            rebuildPhoneWidgets();
        } else if (currentApp == PhoneApp.WIKI_DETAIL) {
            currentApp = PhoneApp.WIKI;
            wikiDetailData = null;
            scrollOffset = 0;
            rebuildPhoneWidgets();
        } else if (activeChatUserId != null && currentApp == PhoneApp.MESSAGES) {
            activeChatUserId = null;
            activeChat = ProfileCatalog.Chat.empty();
            scrollOffset = 0;
            rebuildPhoneWidgets();
        } else {
            goHome();
        }
    }

    /**
     * Resets all modal state; purchaseQty returns to 1 so the next modal never starts with the
     * previous amount.
     */
    private void clearModal() {
        pendingProduct = null;
        pendingMarketListing = null;
        pendingSellItem = null;
        purchaseQty = 1;
    }

    private boolean isModalOpen() {
        return pendingProduct != null || pendingMarketListing != null || pendingSellItem != null;
    }

    private void preloadProfileAvatar() {
        if (profile != null && profile.account() != null) {
            SiteAvatarCache.request(resolveAvatarUrl(profile.account()));
        }
    }

    /**
     * Prefers avatarUrl when it has text, falls back to avatar, and returns an empty string when
     * that is null. Preloading and drawing both call this, so they request the same image.
     */
    private static String resolveAvatarUrl(ProfileCatalog.Account account) {
        if (account.avatarUrl() != null && !account.avatarUrl().isBlank()) {
            return account.avatarUrl();
        }
        return account.avatar() == null ? "" : account.avatar();
    }

    /**
     * Queues the banner, the cover and every gallery image of a detail; a null detail or wiki does
     * nothing.
     */
    private static void preloadWikiDetailImages(WikiCatalog.DetailData detail) {
        if (detail == null || detail.wiki() == null) {
            return;
        }
        WikiCatalog.WikiDetail wiki = detail.wiki();
        SiteAvatarCache.request(wiki.bannerImage());
        SiteAvatarCache.request(wiki.coverImage());
        for (WikiCatalog.WikiImage image : wiki.images()) {
            SiteAvatarCache.request(image.path());
        }
    }

    /**
     * Without a player there is no inventory, so the list becomes empty instead of being read from
     * null.
     */
    private void refreshSellItems() {
        Minecraft mc = Minecraft.getInstance();
        sellItems = mc.player == null ? List.of() : EconomySellHelper.listSellableItems(mc.player.getInventory());
    }

    /**
     * Every friend, search and chat action goes through this one payload; a null text is sent as
     * an empty string.
     */
    private void sendProfileAction(String action, int targetUserId, String text, boolean accept) {
        ClientPacketDistributor.sendToServer(
                new TrupePayloads.ProfileActionPayload(action, targetUserId, text == null ? "" : text, accept));
    }

    /**
     * Runs when the screen is set up: computes the layout, asks the server for phone settings and
     * builds the widgets for the current app.
     */
    @Override
    protected void init() {
        super.init();
        layout = PhoneLayout.of(this.width, this.height);
        ClientPacketDistributor.sendToServer(new TrupePayloads.PhoneSettingsRequestPayload());
        rebuildPhoneWidgets();
    }

    /**
     * Central rebuild, called after nearly every state change: removes all widgets, forgets the
     * edit box fields, recomputes the layout, then adds the back button and either the modal
     * controls or the current app's widgets. Because the boxes are recreated, any typed text is
     * lost on each rebuild.
     */
    private void rebuildPhoneWidgets() {
        clearWidgets();
        searchBox = null;
        messageBox = null;
        quantityBox = null;
        layout = PhoneLayout.of(this.width, this.height);

        // The back button is added before the modal check, so it stays clickable while a modal is
        // open; it routes through goBackInApp.
        if (currentApp.showsBackButton()) {
            addRenderableWidget(new PhoneButton(
                    layout.innerLeft() + layout.scale(4),
                    layout.statusBottom() + layout.scale(2),
                    layout.scale(52),
                    layout.scale(16),
                    Component.literal(currentApp == PhoneApp.HOME ? "< Home" : "< Voltar"),
                    0x55262640,
                    0x44FFFFFF,
                    PhoneUiTheme.accent(),
                    this::goBackInApp));
        }

        // While a modal is open only its controls are added, so the row buttons of the list
        // underneath cannot be clicked.
        if (isModalOpen()) {
            initModalButtons();
            return;
        }

        switch (currentApp) {
            case SHOP -> initShopWidgets();
            case PROFILE -> initProfileWidgets();
            case MESSAGES -> initMessagesWidgets();
            case MAILBOX -> initMailboxButtons();
            case WIKI -> initWikiButtons();
            case WIKI_DETAIL -> initWikiDetailButtons();
            case WIKI_TOPIC -> initWikiTopicButtons();
            case HOME -> initHomeButtons();
            default -> {}
        }
    }

    /**
     * Adds one blank hit area per home icon, each opening its app; the icons themselves are drawn
     * by PhoneUiTheme.drawHomeApps, so both must place entries by the same index.
     */
    private void initHomeButtons() {
        int iconSize = PhoneUiTheme.homeIconSize(this.width, this.height);
        for (int i = 0; i < PhoneUiTheme.HOME_ICONS.size(); i++) {
            int index = i;
            // The target app is a fresh local on each pass, so each button's lambda opens its own
            // app.
            PhoneApp target = PhoneUiTheme.HOME_ICONS.get(i).app();
            int x = PhoneUiTheme.homeIconHitbox(this.width, this.height, index);
            int y = PhoneUiTheme.homeIconY(this.width, this.height, index);
            addRenderableWidget(new PhoneButton(
                    x,
                    y,
                    iconSize,
                    PhoneUiTheme.homeIconHitHeight(this.width, this.height),
                    Component.literal(""),
                    0,
                    0,
                    0,
                    () -> openApp(target)));
        }
    }

    /**
     * Builds the three shop tabs and, for the active tab, one clickable row plus a buy or sell
     * button per visible item, both opening the same modal. Nothing is added until a catalog
     * exists.
     */
    private void initShopWidgets() {
        if (shopCatalog == null) {
            return;
        }
        // Splits the inner width, minus margins, into three tab slots, each button 2 pixels
        // narrower than its slot to leave a gap. An inner width of 200 with layout.scale(8)
        // returning 8 gives slots of 64 and buttons 62 wide.
        int tabW = (layout.innerWidth() - layout.scale(8)) / 3;
        int tabX = layout.innerLeft() + layout.scale(4);
        int tabY = layout.tabsTop();
        int tabH = layout.scale(18);
        addRenderableWidget(tabButton(tabX, tabY, tabW - 2, tabH, "Loja", shopTab == ShopTab.STORE, () -> switchShopTab(ShopTab.STORE)));
        addRenderableWidget(tabButton(tabX + tabW, tabY, tabW - 2, tabH, "Market", shopTab == ShopTab.MARKET, () -> switchShopTab(ShopTab.MARKET)));
        addRenderableWidget(tabButton(tabX + tabW * 2, tabY, tabW - 2, tabH, "Vender", shopTab == ShopTab.SELL, () -> switchShopTab(ShopTab.SELL)));

        int left = layout.innerLeft() + layout.scale(6);
        int rowWidth = layout.innerWidth() - layout.scale(12);
        int listTop = layout.contentTop() + layout.scale(4);
        int visibleRows = visibleRows();

        if (shopTab == ShopTab.STORE) {
            List<ShopCatalog.StoreProduct> products = shopCatalog.store();
            // Row i shows item scrollOffset + i, and the loop stops at the end of the list, so a
            // short list or a large offset adds fewer rows.
            for (int i = 0; i < visibleRows; i++) {
                int index = scrollOffset + i;
                if (index >= products.size()) {
                    break;
                }
                ShopCatalog.StoreProduct product = products.get(index);
                int rowY = listTop + i * ROW_HEIGHT;
                // The row button stops short of the action button on the right so the two hit
                // areas do not overlap.
                addRenderableWidget(new PhoneButton(left, rowY, rowWidth - layout.scale(52), 34, Component.literal(""), 0, 0, 0, () -> openStoreModal(product)));
                addRenderableWidget(actionButton(left + rowWidth - layout.scale(48), rowY + layout.scale(8), layout.scale(42), layout.scale(18), "Comprar", 0xFF0A84FF, () -> openStoreModal(product)));
            }
            addScrollButtons(listSize(products.size()));
            return;
        }

        if (shopTab == ShopTab.MARKET) {
            List<ShopCatalog.MarketplaceListing> listings = shopCatalog.marketplace();
            for (int i = 0; i < visibleRows; i++) {
                int index = scrollOffset + i;
                if (index >= listings.size()) {
                    break;
                }
                ShopCatalog.MarketplaceListing listing = listings.get(index);
                int rowY = listTop + i * ROW_HEIGHT;
                addRenderableWidget(new PhoneButton(left, rowY, rowWidth - layout.scale(52), 34, Component.literal(""), 0, 0, 0, () -> openMarketModal(listing)));
                addRenderableWidget(actionButton(left + rowWidth - layout.scale(48), rowY + layout.scale(8), layout.scale(42), layout.scale(18), "Comprar", 0xFF30D158, () -> openMarketModal(listing)));
            }
            addScrollButtons(listSize(listings.size()));
            return;
        }

        // The Vender tab re-reads the inventory on every rebuild so owned counts reflect items
        // gained or lost since the shop opened.
        refreshSellItems();
        for (int i = 0; i < visibleRows; i++) {
            int index = scrollOffset + i;
            if (index >= sellItems.size()) {
                break;
            }
            EconomySellHelper.SellableItem item = sellItems.get(index);
            int rowY = listTop + i * ROW_HEIGHT;
            addRenderableWidget(new PhoneButton(left, rowY, rowWidth - layout.scale(52), 34, Component.literal(""), 0, 0, 0, () -> openSellModal(item)));
            addRenderableWidget(actionButton(left + rowWidth - layout.scale(48), rowY + layout.scale(8), layout.scale(42), layout.scale(18), "Vender", 0xFFFF9F0A, () -> openSellModal(item)));
        }
        addScrollButtons(listSize(sellItems.size()));
    }

    /**
     * Builds the Perfil and Amigos tabs; only Amigos adds more: a player search box, its OK button
     * and the friend rows.
     */
    private void initProfileWidgets() {
        if (profile == null) {
            return;
        }
        int tabW = (layout.innerWidth() - layout.scale(8)) / 2;
        int tabX = layout.innerLeft() + layout.scale(4);
        int tabY = layout.tabsTop();
        int tabH = layout.scale(18);
        addRenderableWidget(tabButton(tabX, tabY, tabW - 2, tabH, "Perfil", profileTab == ProfileTab.PERFIL, () -> switchProfileTab(ProfileTab.PERFIL)));
        addRenderableWidget(tabButton(tabX + tabW, tabY, tabW - 2, tabH, "Amigos", profileTab == ProfileTab.AMIGOS, () -> switchProfileTab(ProfileTab.AMIGOS)));

        if (profileTab == ProfileTab.AMIGOS) {
            searchBox = new EditBox(font, layout.innerLeft() + layout.scale(8), layout.tabsBottom() + layout.scale(4),
                    layout.innerWidth() - layout.scale(64), layout.scale(16), Component.literal("Buscar"));
            searchBox.setMaxLength(48);
            searchBox.setHint(Component.literal("Buscar jogador..."));
            // The box starts empty on every rebuild, so a search term does not survive tab
            // switches or scrolling.
            searchBox.setValue("");
            addRenderableWidget(searchBox);
            // The OK handler reads the box at click time and sends a "search" action with the
            // typed text; results come back as profile data and appear as SEARCH rows.
            addRenderableWidget(actionButton(layout.innerRight() - layout.scale(52), layout.tabsBottom() + layout.scale(4), layout.scale(44), layout.scale(16), "OK", PhoneUiTheme.accent(), () -> {
                if (searchBox != null) {
                    sendProfileAction("search", 0, searchBox.getValue(), false);
                    showStatus("Buscando...", true);
                }
            }));
            initAmigosRows();
        }
    }

    /**
     * Adds one hit row per visible entry from amigosRows, with action buttons by kind: accept and
     * decline for requests, add for search results that are not yet friends, and chat for friends.
     */
    private void initAmigosRows() {
        int left = layout.innerLeft() + layout.scale(6);
        int rowWidth = layout.innerWidth() - layout.scale(12);
        int listTop = profileListTop();
        int visibleRows = visibleRows();
        List<AmigosRow> rows = amigosRows();
        for (int i = 0; i < visibleRows; i++) {
            int index = scrollOffset + i;
            if (index >= rows.size()) {
                break;
            }
            AmigosRow row = rows.get(index);
            int rowY = listTop + i * ROW_HEIGHT;
            // Friend rows span the full row width; request and search rows leave room on the right
            // for up to two action buttons.
            addRenderableWidget(new PhoneButton(left, rowY, row.kind() == AmigosRowKind.FRIEND ? rowWidth : rowWidth - layout.scale(100), 34, Component.literal(""), 0, 0, 0, () -> handleAmigosRow(row)));
            if (row.kind() == AmigosRowKind.REQUEST) {
                addRenderableWidget(actionButton(left + rowWidth - layout.scale(96), rowY + layout.scale(8), layout.scale(40), layout.scale(18), "Sim", 0xFF30D158, () -> sendProfileAction("friend_accept", row.userId(), "", true)));
                addRenderableWidget(actionButton(left + rowWidth - layout.scale(48), rowY + layout.scale(8), layout.scale(40), layout.scale(18), "Nao", 0xFFFF6B6B, () -> sendProfileAction("friend_decline", row.userId(), "", false)));
            } else if (row.kind() == AmigosRowKind.SEARCH && !"friend".equals(row.relationship())) {
                addRenderableWidget(actionButton(left + rowWidth - layout.scale(48), rowY + layout.scale(8), layout.scale(42), layout.scale(18), "+ Add", PhoneUiTheme.accent(), () -> sendProfileAction("friend_request", row.userId(), "", false)));
            } else if (row.kind() == AmigosRowKind.FRIEND) {
                addRenderableWidget(actionButton(left + rowWidth - layout.scale(48), rowY + layout.scale(8), layout.scale(42), layout.scale(18), "Chat", PhoneUiTheme.accent(), () -> sendProfileAction("load_messages", row.userId(), "", false)));
            }
        }
        addScrollButtons(listSize(rows.size()));
    }

    /**
     * Without an open chat, lists conversations whose rows request that chat's messages; with one
     * open, adds the message input and send button along the bottom instead.
     */
    private void initMessagesWidgets() {
        int left = layout.innerLeft() + layout.scale(6);
        int rowWidth = layout.innerWidth() - layout.scale(12);
        int listTop = layout.contentTop() + layout.scale(4);

        if (activeChatUserId == null) {
            List<ProfileCatalog.Conversation> conversations = profile == null ? List.of() : profile.conversations();
            int visibleRows = visibleRows();
            for (int i = 0; i < visibleRows; i++) {
                int index = scrollOffset + i;
                if (index >= conversations.size()) {
                    break;
                }
                ProfileCatalog.Conversation conv = conversations.get(index);
                int rowY = listTop + i * ROW_HEIGHT;
                addRenderableWidget(new PhoneButton(left, rowY, rowWidth, 34, Component.literal(""), 0, 0, 0, () -> {
                    sendProfileAction("load_messages", conv.userId(), "", false);
                    showStatus("Abrindo chat...", true);
                }));
            }
            addScrollButtons(listSize(conversations.size()));
            return;
        }

        // The input sits 18 scaled units above the content bottom; visibleRows reserves 28 scaled
        // units there whenever a chat is open.
        int inputY = layout.contentBottom() - layout.scale(18);
        int btnW = layout.scale(40);
        int inputX = layout.innerLeft() + layout.scale(4);
        int inputW = layout.innerWidth() - btnW - layout.scale(12);
        messageBox = new EditBox(font, inputX, inputY, inputW, layout.scale(14), Component.literal("Mensagem"));
        messageBox.setMaxLength(200);
        messageBox.setHint(Component.literal("Digite..."));
        addRenderableWidget(messageBox);
        // Sends only non-blank trimmed text and then empties the box; the reply arrives through
        // updateChat.
        addRenderableWidget(actionButton(inputX + inputW + layout.scale(2), inputY, btnW, layout.scale(14), "Enviar", PhoneUiTheme.accent(), () -> {
            if (messageBox != null && activeChatUserId != null) {
                String text = messageBox.getValue().trim();
                if (!text.isBlank()) {
                    sendProfileAction("send_message", activeChatUserId, text, false);
                    messageBox.setValue("");
                    showStatus("Enviando...", true);
                }
            }
        }));
    }

    /**
     * Only a linked mailbox gets buttons; each visible item gets a claim button and no row button,
     * since mail rows have no other action.
     */
    private void initMailboxButtons() {
        if (mailbox == null || !mailbox.linked()) {
            return;
        }
        int left = layout.innerLeft() + layout.scale(6);
        int rowWidth = layout.innerWidth() - layout.scale(12);
        int listTop = layout.contentTop() + layout.scale(4);
        List<MailboxCatalog.MailItem> items = mailbox.items();
        int visibleRows = visibleRows();
        for (int i = 0; i < visibleRows; i++) {
            int index = scrollOffset + i;
            if (index >= items.size()) {
                break;
            }
            MailboxCatalog.MailItem item = items.get(index);
            int rowY = listTop + i * ROW_HEIGHT;
            addRenderableWidget(actionButton(left + rowWidth - layout.scale(52), rowY + layout.scale(8), layout.scale(46), layout.scale(18), "Resgatar", 0xFFFF9F0A, () -> claimMail(item)));
        }
        addScrollButtons(listSize(items.size()));
    }

    private void initWikiButtons() {
        if (wikiCatalog == null) {
            return;
        }
        int left = layout.innerLeft() + layout.scale(6);
        int rowWidth = layout.innerWidth() - layout.scale(12);
        int listTop = layout.contentTop() + layout.scale(4);
        List<WikiCatalog.WikiSummary> wikis = wikiCatalog.wikis();
        int visibleRows = visibleRows();
        for (int i = 0; i < visibleRows; i++) {
            int index = scrollOffset + i;
            if (index >= wikis.size()) {
                break;
            }
            WikiCatalog.WikiSummary wiki = wikis.get(index);
            int rowY = listTop + i * ROW_HEIGHT;
            // The slug is copied into a local so each row's lambda asks for its own wiki's detail.
            String slug = wiki.slug();
            addRenderableWidget(new PhoneButton(left, rowY, rowWidth, 34, Component.literal(""), 0, 0, 0, () -> openWikiDetail(slug)));
        }
        addScrollButtons(listSize(wikis.size()));
    }

    /**
     * Adds the Info, Galeria and Topicos tabs below the hero, plus topic rows on Topicos or scroll
     * buttons on Galeria when the grid is taller than the space.
     */
    private void initWikiDetailButtons() {
        if (wikiDetailData == null || wikiDetailData.wiki() == null) {
            return;
        }

        int tabW = (layout.innerWidth() - layout.scale(8)) / 3;
        int tabX = layout.innerLeft() + layout.scale(4);
        int tabY = PhoneUiTheme.wikiDetailTabsTop(layout);
        int tabH = layout.scale(16);
        addRenderableWidget(tabButton(tabX, tabY, tabW - 2, tabH, "Info", wikiDetailTab == WikiDetailTab.INFO, () -> switchWikiDetailTab(WikiDetailTab.INFO)));
        addRenderableWidget(tabButton(tabX + tabW, tabY, tabW - 2, tabH, "Galeria", wikiDetailTab == WikiDetailTab.GALLERY, () -> switchWikiDetailTab(WikiDetailTab.GALLERY)));
        addRenderableWidget(tabButton(tabX + tabW * 2, tabY, tabW - 2, tabH, "Topicos", wikiDetailTab == WikiDetailTab.TOPICS, () -> switchWikiDetailTab(WikiDetailTab.TOPICS)));

        if (wikiDetailTab == WikiDetailTab.TOPICS) {
            int left = layout.innerLeft() + layout.scale(6);
            int rowWidth = layout.innerWidth() - layout.scale(12);
            int listTop = PhoneUiTheme.wikiDetailListTop(layout);
            List<WikiCatalog.WikiTopic> topics = wikiDetailData.wiki().topics();
            int visibleRows = visibleRows();
            for (int i = 0; i < visibleRows; i++) {
                int index = scrollOffset + i;
                if (index >= topics.size()) {
                    break;
                }
                WikiCatalog.WikiTopic topic = topics.get(index);
                int rowY = listTop + i * ROW_HEIGHT;
                addRenderableWidget(new PhoneButton(left, rowY, rowWidth, 34, Component.literal(""), 0, 0, 0, () -> openWikiTopic(topic.slug())));
            }
            addScrollButtons(listSize(topics.size()));
        } else if (wikiDetailTab == WikiDetailTab.GALLERY) {
            // Gallery scrolling counts grid rows, not images, and arrows appear only when the
            // total exceeds the rows that fit. With 170 scaled units of space and a 34 cell plus a
            // 4 gap, 170 / 38 fits 4 rows.
            int totalRows = PhoneUiTheme.wikiGalleryRowCount(wikiDetailData.wiki());
            int cell = layout.scale(34);
            int gap = layout.scale(4);
            int maxRows = Math.max(1, (layout.contentBottom() - PhoneUiTheme.wikiDetailListTop(layout)) / (cell + gap));
            if (totalRows > maxRows) {
                addScrollButtons(totalRows);
            }
        }
    }

    /**
     * Changing detail tab restarts at the top, because the same scrollOffset indexes both topic
     * rows and gallery rows.
     */
    private void switchWikiDetailTab(WikiDetailTab tab) {
        wikiDetailTab = tab;
        scrollOffset = 0;
        rebuildPhoneWidgets();
    }

    /**
     * Places Cancelar at the modal's lower left and Confirmar at its lower right, each half the
     * width minus margins, and adds the amount field with its - and + buttons when quantity
     * applies.
     */
    private void initModalButtons() {
        boolean showQty = showQtyControls();
        int[] bounds = PhoneUiTheme.modalBounds(layout, showQty);
        int modalX = bounds[0];
        int modalY = bounds[1];
        int modalW = bounds[2];
        int modalH = bounds[3];
        int btnY = modalY + modalH - layout.scale(28);
        int btnW = (modalW - layout.scale(24)) / 2;
        addRenderableWidget(actionButton(modalX + layout.scale(8), btnY, btnW, layout.scale(18), "Cancelar", 0xFF555555, this::clearModalAndRebuild));
        addRenderableWidget(actionButton(modalX + modalW - btnW - layout.scale(8), btnY, btnW, layout.scale(18), "Confirmar", PhoneUiTheme.accent(), this::confirmModal));

        if (showQty) {
            Font font = Minecraft.getInstance().font;
            int qtyY = PhoneUiTheme.modalQtyFieldY(layout, true);
            int qtyX = modalX + layout.scale(10);
            // The field starts at the current purchaseQty, takes at most four characters, and
            // every edit runs onQuantityChanged.
            quantityBox = new EditBox(font, qtyX, qtyY, layout.scale(34), layout.scale(14), Component.literal("Qtd"));
            quantityBox.setBordered(true);
            quantityBox.setTextColor(PhoneUiTheme.text());
            quantityBox.setValue(String.valueOf(purchaseQty));
            quantityBox.setMaxLength(4);
            quantityBox.setResponder(this::onQuantityChanged);
            addRenderableWidget(quantityBox);
            addRenderableWidget(actionButton(qtyX + layout.scale(38), qtyY, layout.scale(18), layout.scale(14), "-", 0xFF444444, () -> adjustQuantity(-1)));
            addRenderableWidget(actionButton(qtyX + layout.scale(58), qtyY, layout.scale(18), layout.scale(14), "+", 0xFF444444, () -> adjustQuantity(1)));
        }
    }

    /**
     * Only store products and sell items take a quantity; a marketplace listing is bought whole.
     */
    private boolean showQtyControls() {
        return pendingProduct != null || pendingSellItem != null;
    }

    /**
     * Parses and clamps the typed amount, then writes the clamped value back only when it differs
     * from the text, so a responder re-run by setValue finds equal text and stops. Typing 999 for
     * an item owned 5 times shows 5.
     */
    private void onQuantityChanged(String value) {
        purchaseQty = clampQuantity(parseQuantity(value));
        if (quantityBox != null && !quantityBox.getValue().equals(String.valueOf(purchaseQty))) {
            quantityBox.setValue(String.valueOf(purchaseQty));
        }
    }

    /**
     * The - and + buttons step by one within the same bounds, so - at 1 stays at 1.
     */
    private void adjustQuantity(int delta) {
        purchaseQty = clampQuantity(purchaseQty + delta);
        if (quantityBox != null) {
            quantityBox.setValue(String.valueOf(purchaseQty));
        }
    }

    /**
     * Blank, null or non-numeric text counts as 1, so a cleared field never yields zero.
     */
    private int parseQuantity(String value) {
        if (value == null || value.isBlank()) {
            return 1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Caps by whatever is pending: a sell item by its owned count, a store product by
     * maxProductQuantity, anything else by 64, with a floor of 1. With ownedCount 5, a request of
     * 9 becomes 5 and 0 becomes 1; a product whose cap is 0 clamps to 1.
     */
    private int clampQuantity(int qty) {
        if (pendingSellItem != null) {
            return Math.max(1, Math.min(pendingSellItem.ownedCount(), qty));
        }
        if (pendingProduct != null) {
            int max = maxProductQuantity(pendingProduct);
            if (max <= 0) {
                return 1;
            }
            return Math.max(1, Math.min(max, qty));
        }
        return Math.max(1, Math.min(64, qty));
    }

    /**
     * Stock 0 returns 0, negative stock returns 64 as the per-purchase cap, and positive stock
     * returns itself.
     */
    private int maxProductQuantity(ShopCatalog.StoreProduct product) {
        if (product.stock() == 0) {
            return 0;
        }
        if (product.stock() < 0) {
            return 64;
        }
        return product.stock();
    }

    /**
     * Reads the live field when it exists, so the modal total and the confirmed amount match what
     * is typed; otherwise uses the stored value.
     */
    private int currentPurchaseQty() {
        if (quantityBox != null) {
            return clampQuantity(parseQuantity(quantityBox.getValue()));
        }
        return purchaseQty;
    }

    /**
     * The topic reader scrolls with its own up and down buttons. They only change
     * topicScrollOffset, which the renderer reads every frame, so no rebuild is needed; only the
     * lower bound is clamped here.
     */
    private void initWikiTopicButtons() {
        addRenderableWidget(actionButton(layout.innerRight() - layout.scale(52), layout.contentBottom() - layout.scale(24), layout.scale(44), layout.scale(16), "^", 0x55262640, () -> topicScrollOffset = Math.max(0, topicScrollOffset - 1)));
        addRenderableWidget(actionButton(layout.innerRight() - layout.scale(52), layout.contentBottom() - layout.scale(8), layout.scale(44), layout.scale(16), "v", 0x55262640, () -> topicScrollOffset++));
    }

    /**
     * A selected tab gets a highlighted fill, an accent border and a white label; others get a dim
     * fill and a grey label.
     */
    private PhoneButton tabButton(int x, int y, int w, int h, String label, boolean selected, Runnable action) {
        int bg = selected ? 0x880A84FF : 0x44000000;
        return new PhoneButton(x, y, w, h, Component.literal(label), bg, selected ? PhoneUiTheme.accent() : 0x33FFFFFF, selected ? 0xFFFFFFFF : 0xFFAEAEB2, action);
    }

    /**
     * Action buttons take a fill color, a darker variant computed from it and white text.
     */
    private PhoneButton actionButton(int x, int y, int w, int h, String label, int color, Runnable action) {
        return new PhoneButton(x, y, w, h, Component.literal(label), color, darken(color), 0xFFFFFFFF, action);
    }

    /**
     * Scales each RGB channel to 75% with truncation and forces full alpha. For 0xFF0A84FF, 10
     * becomes 7, 132 becomes 99 and 255 becomes 191, giving 0xFF0763BF.
     */
    private static int darken(int color) {
        int r = (int) (((color >> 16) & 0xFF) * 0.75);
        int g = (int) (((color >> 8) & 0xFF) * 0.75);
        int b = (int) ((color & 0xFF) * 0.75);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Tab switches reset scrollOffset so the new list starts at its first item.
     */
    private void switchShopTab(ShopTab tab) {
        shopTab = tab;
        scrollOffset = 0;
        rebuildPhoneWidgets();
    }

    private void switchProfileTab(ProfileTab tab) {
        profileTab = tab;
        scrollOffset = 0;
        rebuildPhoneWidgets();
    }

    /**
     * Opening a modal sets its own pending field, nulls the other two and resets the quantity,
     * then rebuilds so the modal controls replace the list.
     */
    private void openStoreModal(ShopCatalog.StoreProduct product) {
        pendingProduct = product;
        pendingMarketListing = null;
        pendingSellItem = null;
        purchaseQty = 1;
        rebuildPhoneWidgets();
    }

    private void openMarketModal(ShopCatalog.MarketplaceListing listing) {
        pendingMarketListing = listing;
        pendingProduct = null;
        pendingSellItem = null;
        purchaseQty = 1;
        rebuildPhoneWidgets();
    }

    private void openSellModal(EconomySellHelper.SellableItem item) {
        pendingSellItem = item;
        pendingProduct = null;
        pendingMarketListing = null;
        purchaseQty = 1;
        rebuildPhoneWidgets();
    }

    private void clearModalAndRebuild() {
        clearModal();
        rebuildPhoneWidgets();
    }

    /**
     * Sends the buy or sell request for the pending item with a progress status, leaving the modal
     * open until updateShop reports success. Marketplace buys send only the listing id, with no
     * quantity.
     */
    private void confirmModal() {
        purchaseQty = currentPurchaseQty();
        if (pendingProduct != null) {
            showStatus("Comprando...", true);
            ClientPacketDistributor.sendToServer(new TrupePayloads.ShopBuyPayload(pendingProduct.id(), purchaseQty));
        } else if (pendingMarketListing != null) {
            showStatus("Comprando...", true);
            ClientPacketDistributor.sendToServer(new TrupePayloads.MarketplaceBuyPayload(pendingMarketListing.id()));
        } else if (pendingSellItem != null) {
            // Rejects a sell amount above the owned count before anything is sent.
            if (purchaseQty > pendingSellItem.ownedCount()) {
                showStatus("Quantidade maior que o inventario.", false);
                return;
            }
            showStatus("Vendendo...", true);
            ClientPacketDistributor.sendToServer(new TrupePayloads.EconomySellPayload(pendingSellItem.minecraftItem(), purchaseQty));
        }
    }

    /**
     * Sends a claim for the mail item's id; the refreshed mailbox arrives through updateMailbox.
     */
    private void claimMail(MailboxCatalog.MailItem item) {
        ClientPacketDistributor.sendToServer(new TrupePayloads.MailboxClaimPayload(item.id()));
    }

    /**
     * Requests a wiki's detail by slug; the reply arrives through showWikiDetail.
     */
    private void openWikiDetail(String slug) {
        showStatus("Carregando wiki...", true);
        ClientPacketDistributor.sendToServer(new TrupePayloads.WikiActionPayload("detail", slug, ""));
    }

    /**
     * The open detail supplies the wiki slug the topic belongs to; without it nothing is sent.
     */
    private void openWikiTopic(String topicSlug) {
        if (wikiDetailData == null || wikiDetailData.wiki() == null) {
            return;
        }
        showStatus("Carregando topico...", true);
        ClientPacketDistributor.sendToServer(new TrupePayloads.WikiActionPayload("topic", wikiDetailData.wiki().slug(), topicSlug));
    }

    /**
     * Row taps only act on friends, opening their chat; request and search rows act through their
     * own buttons.
     */
    private void handleAmigosRow(AmigosRow row) {
        if (row.kind() == AmigosRowKind.FRIEND) {
            sendProfileAction("load_messages", row.userId(), "", false);
            showStatus("Abrindo chat...", true);
        }
    }

    /**
     * Amigos rows start lower than other lists to leave room for the search box above them.
     */
    private int profileListTop() {
        return layout.tabsBottom() + (profileTab == ProfileTab.AMIGOS ? layout.scale(26) : layout.scale(4));
    }

    /**
     * Number of gallery grid rows that fit below the detail tabs, at least 1, each row being a
     * 34-unit cell plus a 4-unit gap.
     */
    private int wikiGalleryVisibleRows() {
        int cell = layout.scale(34);
        int gap = layout.scale(4);
        int listTop = PhoneUiTheme.wikiDetailListTop(layout);
        return Math.max(1, (layout.contentBottom() - listTop) / (cell + gap));
    }

    /**
     * Picks where the current list begins: wiki detail lists sit under the hero, Amigos rows under
     * the search box, and all other lists just below the content top.
     */
    private int listTopForApp() {
        if (currentApp == PhoneApp.WIKI_DETAIL && wikiDetailData != null && wikiDetailData.wiki() != null
                && (wikiDetailTab == WikiDetailTab.TOPICS || wikiDetailTab == WikiDetailTab.GALLERY)) {
            return PhoneUiTheme.wikiDetailListTop(layout);
        }
        if (currentApp == PhoneApp.PROFILE && profileTab == ProfileTab.AMIGOS) {
            return profileListTop();
        }
        return layout.contentTop() + layout.scale(4);
    }

    /**
     * Counts how many ROW_HEIGHT rows fit between the list top and the content bottom, raised for
     * the chat input, with a minimum of 2. A list top of 60 and a bottom of 220 give 160 / 36 = 4
     * rows; the gallery uses its own grid count instead.
     */
    private int visibleRows() {
        if (currentApp == PhoneApp.WIKI_DETAIL && wikiDetailTab == WikiDetailTab.GALLERY) {
            return wikiGalleryVisibleRows();
        }
        int top = listTopForApp();
        int bottom = currentApp == PhoneApp.MESSAGES && activeChatUserId != null
                ? layout.contentBottom() - layout.scale(28)
                : layout.contentBottom();
        return Math.max(2, (bottom - top) / ROW_HEIGHT);
    }

    /**
     * Returns its argument unchanged; each list count passes through here on its way to
     * addScrollButtons.
     */
    private int listSize(int total) {
        return total;
    }

    /**
     * Adds up and down arrows at the right edge only when there are more items than visible rows;
     * each arrow captures the total so scroll can bound the offset.
     */
    private void addScrollButtons(int totalItems) {
        int visibleRows = visibleRows();
        if (totalItems <= visibleRows) {
            return;
        }
        int btnX = layout.innerRight() - layout.scale(18);
        addRenderableWidget(new PhoneButton(btnX, layout.contentTop() + layout.scale(4), layout.scale(14), layout.scale(14), Component.literal("^"), 0x55262640, 0x44FFFFFF, PhoneUiTheme.text(), () -> scroll(-1, totalItems)));
        addRenderableWidget(new PhoneButton(btnX, layout.contentBottom() - layout.scale(24), layout.scale(14), layout.scale(14), Component.literal("v"), 0x55262640, 0x44FFFFFF, PhoneUiTheme.text(), () -> scroll(1, totalItems)));
    }

    /**
     * Moves the offset one step and clamps it between 0 and total minus visible rows, then
     * rebuilds. With 10 items and 4 visible rows the offset stays within 0 to 6.
     */
    private void scroll(int direction, int totalItems) {
        int maxOffset = Math.max(0, totalItems - visibleRows());
        scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset + direction));
        rebuildPhoneWidgets();
    }

    private enum ShopTab { STORE, MARKET, SELL }

    private enum ProfileTab { PERFIL, AMIGOS }

    private enum WikiDetailTab { INFO, GALLERY, TOPICS }

    private enum AmigosRowKind { REQUEST, FRIEND, SEARCH }

    /**
     * One entry of the Amigos list, built from a search result, an incoming request or a friend;
     * relationship is read only to decide whether the add button appears.
     */
    private record AmigosRow(AmigosRowKind kind, int userId, String title, String subtitle, boolean online, String relationship) {}

    /**
     * Builds the Amigos list fresh from the profile on each call: when there are search results,
     * they alone are listed; otherwise incoming requests come first and friends follow. Widgets
     * and drawing both call it, so they see the same order.
     */
    private List<AmigosRow> amigosRows() {
        List<AmigosRow> rows = new ArrayList<>();
        if (profile == null) {
            return rows;
        }
        if (!profile.searchResults().isEmpty()) {
            for (ProfileCatalog.SearchResult result : profile.searchResults()) {
                // A search result with a blank Minecraft name shows a placeholder subtitle
                // instead.
                rows.add(new AmigosRow(AmigosRowKind.SEARCH, result.userId(), result.username(),
                        result.minecraftUsername().isBlank() ? "Sem nick MC" : result.minecraftUsername(),
                        false, result.relationship()));
            }
            return rows;
        }
        for (ProfileCatalog.FriendRequest request : profile.incomingRequests()) {
            rows.add(new AmigosRow(AmigosRowKind.REQUEST, request.userId(), request.username(), "Pedido de amizade", false, ""));
        }
        for (ProfileCatalog.Friend friend : profile.friends()) {
            rows.add(new AmigosRow(AmigosRowKind.FRIEND, friend.userId(), friend.username(), friend.online() ? "Online" : "Offline", friend.online(), "friend"));
        }
        return rows;
    }

    /**
     * Draws each frame: the phone frame, then either the home grid or the app header with an
     * optional wallet, then loading, modal or content in that order of priority, and the status
     * line. super runs last so widgets appear over the custom drawing.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        layout = PhoneLayout.of(this.width, this.height);
        Font font = Minecraft.getInstance().font;
        PhoneUiTheme.drawPhoneFrame(graphics, layout);
        if (currentApp == PhoneApp.HOME) {
            PhoneUiTheme.drawHomeApps(graphics, font, layout);
        } else {
            PhoneUiTheme.drawAppHeader(graphics, font, layout, currentApp);
            // The coin balance appears only in the shop and only for a linked account.
            if (currentApp == PhoneApp.SHOP && shopCatalog != null && shopCatalog.account().linked()) {
                PhoneUiTheme.drawWalletChip(graphics, font, layout, shopCatalog.account().coins());
            }
            if (loading) {
                PhoneUiTheme.drawLoading(graphics, font, layout, statusMessage);
            } else if (isModalOpen()) {
                renderModal(graphics, font, mouseX, mouseY);
            } else {
                // Content scrim first, then tab backdrop, then rows, then item icons, so each
                // layer draws over the one before.
                drawAppContentScrim(graphics);
                drawTabBarScrim(graphics);
                renderCurrentApp(graphics, font);
                if (currentApp == PhoneApp.SHOP) {
                    renderShopItemIcons(graphics, font, mouseX, mouseY);
                }
            }
            // The status line is blanked while a modal is open.
            PhoneUiTheme.drawStatusLine(graphics, font, layout, isModalOpen() ? "" : statusMessage, statusColor);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void drawAppContentScrim(GuiGraphicsExtractor graphics) {
        // With a tab bar, the scrim reaches up to cover the tabs as well.
        int top = hasTabBar() ? layout.tabsTop() - layout.scale(2) : layout.contentTop() - layout.scale(2);
        graphics.fill(layout.innerLeft(), top, layout.innerRight(), layout.contentBottom(), 0xAA0A0A12);
    }

    private void drawTabBarScrim(GuiGraphicsExtractor graphics) {
        if (!hasTabBar()) {
            return;
        }
        PhoneUiTheme.drawTabBarBackdrop(graphics, layout, layout.tabsTop() - layout.scale(1), layout.scale(20));
    }

    /**
     * Only the shop and profile apps use the shared tab bar position; the wiki detail draws its
     * own tab backdrop.
     */
    private boolean hasTabBar() {
        return currentApp == PhoneApp.SHOP || currentApp == PhoneApp.PROFILE;
    }

    /**
     * Builds the modal's title and info lines by pending kind, using the live quantity for totals,
     * then draws the item slot and hover tooltip when the item resolves to a non-empty stack.
     */
    private void renderModal(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        int qty = currentPurchaseQty();
        List<String> lines = new ArrayList<>();
        String title = "Confirmar";
        boolean showQty = showQtyControls();
        if (pendingProduct != null) {
            title = pendingProduct.title();
            lines.add(PhoneUiTheme.formatCoins(pendingProduct.price()) + " / un");
            // The total is price times the live quantity; a price of 25 with quantity 3 shows 75.
            lines.add("Total: " + PhoneUiTheme.formatCoins(pendingProduct.price() * qty));
            if (shopCatalog != null) {
                lines.add("Saldo: " + PhoneUiTheme.formatCoins(shopCatalog.account().coins()));
            }
        } else if (pendingMarketListing != null) {
            title = pendingMarketListing.title();
            lines.add(PhoneUiTheme.formatCoins(pendingMarketListing.price()) + " moedas");
            lines.add("Vendedor: " + pendingMarketListing.sellerName());
        } else if (pendingSellItem != null) {
            title = pendingSellItem.title();
            lines.add("Preco: " + PhoneUiTheme.formatCoins(pendingSellItem.unitPrice()) + " / un");
            lines.add("Voce tem: " + pendingSellItem.ownedCount());
            lines.add("Total: " + PhoneUiTheme.formatCoins(pendingSellItem.unitPrice() * qty));
        }
        PhoneUiTheme.drawModal(graphics, font, layout, title, lines, showQty);

        ItemStack stack = resolveModalStack(qty);
        if (!stack.isEmpty()) {
            int[] slot = PhoneUiTheme.modalIconSlot(layout, showQty);
            ShopItemIcons.drawSlot(graphics, font, slot[0], slot[1], stack);
            ItemPreviewHelper.renderHoverTooltip(graphics, font, stack, mouseX, mouseY, slot[0], slot[1], slot[2]);
        }
    }

    /**
     * Store and sell stacks use the chosen quantity, while a marketplace stack uses the listing's
     * own quantity and item data. With nothing pending, the empty stack makes renderModal skip the
     * slot.
     */
    private ItemStack resolveModalStack(int qty) {
        if (pendingProduct != null) {
            return ShopItemIcons.resolve(pendingProduct.minecraftItem(), qty);
        }
        if (pendingMarketListing != null) {
            return ShopItemStacks.resolve(
                    pendingMarketListing.minecraftItem(),
                    pendingMarketListing.quantity(),
                    pendingMarketListing.minecraftItemNbt());
        }
        if (pendingSellItem != null) {
            return ShopItemIcons.resolve(pendingSellItem.minecraftItem(), qty);
        }
        return ItemStack.EMPTY;
    }

    /**
     * Draws item icons over shop rows using the same visible-row indexing as the row widgets;
     * items ShopItemIcons does not know are skipped, and renderShop gives those rows a smaller
     * text inset.
     */
    private void renderShopItemIcons(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        if (shopCatalog == null || !shopCatalog.account().linked()) {
            return;
        }
        int left = layout.innerLeft() + layout.scale(6);
        int listTop = layout.contentTop() + layout.scale(4);
        int visibleRows = visibleRows();
        int slotSize = 28;

        if (shopTab == ShopTab.STORE) {
            List<ShopCatalog.StoreProduct> products = shopCatalog.store();
            for (int i = 0; i < visibleRows; i++) {
                int index = scrollOffset + i;
                if (index >= products.size()) {
                    break;
                }
                ShopCatalog.StoreProduct product = products.get(index);
                if (!ShopItemIcons.hasItem(product.minecraftItem())) {
                    continue;
                }
                int rowY = listTop + i * ROW_HEIGHT;
                int slotX = PhoneUiTheme.shopRowIconX(left, layout);
                // Centers the 28-pixel slot in the 36-pixel row pitch, placing it 4 pixels below
                // the row top.
                int slotY = rowY + (ROW_HEIGHT - slotSize) / 2;
                ItemStack stack = ShopItemIcons.resolve(product.minecraftItem(), 1);
                ShopItemIcons.drawSlot(graphics, font, slotX, slotY, stack);
                ItemPreviewHelper.renderHoverTooltip(graphics, font, stack, mouseX, mouseY, slotX, slotY, slotSize);
            }
        } else if (shopTab == ShopTab.MARKET) {
            List<ShopCatalog.MarketplaceListing> listings = shopCatalog.marketplace();
            for (int i = 0; i < visibleRows; i++) {
                int index = scrollOffset + i;
                if (index >= listings.size()) {
                    break;
                }
                ShopCatalog.MarketplaceListing listing = listings.get(index);
                if (!ShopItemIcons.hasItem(listing.minecraftItem())) {
                    continue;
                }
                int rowY = listTop + i * ROW_HEIGHT;
                int slotX = PhoneUiTheme.shopRowIconX(left, layout);
                int slotY = rowY + (ROW_HEIGHT - slotSize) / 2;
                ItemStack stack = ShopItemStacks.resolve(
                        listing.minecraftItem(),
                        listing.quantity(),
                        listing.minecraftItemNbt());
                ShopItemIcons.drawSlot(graphics, font, slotX, slotY, stack);
                ItemPreviewHelper.renderHoverTooltip(graphics, font, stack, mouseX, mouseY, slotX, slotY, slotSize);
            }
        } else {
            for (int i = 0; i < visibleRows; i++) {
                int index = scrollOffset + i;
                if (index >= sellItems.size()) {
                    break;
                }
                EconomySellHelper.SellableItem item = sellItems.get(index);
                if (!ShopItemIcons.hasItem(item.minecraftItem())) {
                    continue;
                }
                int rowY = listTop + i * ROW_HEIGHT;
                int slotX = PhoneUiTheme.shopRowIconX(left, layout);
                int slotY = rowY + (ROW_HEIGHT - slotSize) / 2;
                ItemStack stack = ShopItemIcons.resolve(item.minecraftItem(), 1);
                ShopItemIcons.drawSlot(graphics, font, slotX, slotY, stack);
                ItemPreviewHelper.renderHoverTooltip(graphics, font, stack, mouseX, mouseY, slotX, slotY, slotSize);
            }
        }
    }

    private void renderCurrentApp(GuiGraphicsExtractor graphics, Font font) {
        switch (currentApp) {
            case SHOP -> renderShop(graphics, font);
            case PROFILE -> renderProfile(graphics, font);
            case MESSAGES -> renderMessages(graphics, font);
            case MAILBOX -> renderMailbox(graphics, font);
            case WIKI -> renderWiki(graphics, font);
            case WIKI_DETAIL -> renderWikiDetail(graphics, font);
            case WIKI_TOPIC -> renderWikiTopic(graphics, font);
            default -> {}
        }
    }

    /**
     * Draws the rows of the active shop tab after checking for a catalog, a linked account and a
     * non-empty list; the text inset leaves room for an icon only when one will be drawn.
     */
    private void renderShop(GuiGraphicsExtractor graphics, Font font) {
        if (shopCatalog == null) {
            PhoneUiTheme.drawEmpty(graphics, font, layout, "Sem dados", "Abra novamente");
            return;
        }
        if (!shopCatalog.account().linked()) {
            PhoneUiTheme.drawEmpty(graphics, font, layout, "Conta nao vinculada", "Use /trupe link");
            return;
        }

        int left = layout.innerLeft() + layout.scale(6);
        int rowWidth = layout.innerWidth() - layout.scale(12);
        int listTop = layout.contentTop() + layout.scale(4);
        int visibleRows = visibleRows();
        int textInset = PhoneUiTheme.shopRowTextInset(layout);

        if (shopTab == ShopTab.STORE) {
            List<ShopCatalog.StoreProduct> products = shopCatalog.store();
            if (products.isEmpty()) {
                PhoneUiTheme.drawEmpty(graphics, font, layout, "Loja vazia", "");
                return;
            }
            for (int i = 0; i < visibleRows; i++) {
                int index = scrollOffset + i;
                if (index >= products.size()) {
                    break;
                }
                ShopCatalog.StoreProduct p = products.get(index);
                int inset = ShopItemIcons.hasItem(p.minecraftItem()) ? textInset : 10;
                // Featured products get a different stripe color from the rest.
                PhoneUiTheme.drawRow(graphics, font, left, listTop + i * ROW_HEIGHT, rowWidth, 34, p.title(), PhoneUiTheme.formatCoins(p.price()) + " moedas", p.featured() ? 0xFFFFD54F : PhoneUiTheme.accent(), PhoneUiTheme.text(), inset);
            }
        } else if (shopTab == ShopTab.MARKET) {
            List<ShopCatalog.MarketplaceListing> listings = shopCatalog.marketplace();
            if (listings.isEmpty()) {
                PhoneUiTheme.drawEmpty(graphics, font, layout, "Marketplace vazio", "");
                return;
            }
            for (int i = 0; i < visibleRows; i++) {
                int index = scrollOffset + i;
                if (index >= listings.size()) {
                    break;
                }
                ShopCatalog.MarketplaceListing l = listings.get(index);
                int inset = ShopItemIcons.hasItem(l.minecraftItem()) ? textInset : 10;
                PhoneUiTheme.drawRow(graphics, font, left, listTop + i * ROW_HEIGHT, rowWidth, 34, l.title(), l.sellerName() + " - " + PhoneUiTheme.formatCoins(l.price()), 0xFF30D158, PhoneUiTheme.text(), inset);
            }
        } else {
            if (sellItems.isEmpty()) {
                PhoneUiTheme.drawEmpty(graphics, font, layout, "Nada para vender", "Itens do servidor no inventario");
                return;
            }
            for (int i = 0; i < visibleRows; i++) {
                int index = scrollOffset + i;
                if (index >= sellItems.size()) {
                    break;
                }
                EconomySellHelper.SellableItem item = sellItems.get(index);
                int inset = ShopItemIcons.hasItem(item.minecraftItem()) ? textInset : 10;
                PhoneUiTheme.drawRow(graphics, font, left, listTop + i * ROW_HEIGHT, rowWidth, 34, item.title(), PhoneUiTheme.formatCoins(item.unitPrice()) + " x" + item.ownedCount(), 0xFFFF9F0A, PhoneUiTheme.text(), inset);
            }
        }
    }

    /**
     * The Perfil tab shows account details with counts of purchases and conversations; the Amigos
     * tab draws the same rows that initAmigosRows made clickable.
     */
    private void renderProfile(GuiGraphicsExtractor graphics, Font font) {
        if (profile == null || !profile.linked() || profile.account() == null) {
            PhoneUiTheme.drawEmpty(graphics, font, layout, "Conta nao vinculada", "Use /trupe link");
            return;
        }
        ProfileCatalog.Account account = profile.account();
        if (profileTab == ProfileTab.PERFIL) {
            PhoneUiTheme.drawProfileScreen(graphics, font, layout,
                    resolveAvatarUrl(account),
                    account.siteUsername(),
                    account.role(),
                    account.coins(),
                    account.bio(),
                    account.friendCount(),
                    profile.purchases().size(),
                    profile.conversations().size());
        } else {
            renderAmigosRows(graphics, font);
        }
    }

    /**
     * Draws Amigos rows with a stripe color by kind and, for friends, by online state.
     */
    private void renderAmigosRows(GuiGraphicsExtractor graphics, Font font) {
        List<AmigosRow> rows = amigosRows();
        if (rows.isEmpty()) {
            PhoneUiTheme.drawEmpty(graphics, font, layout, "Nenhum amigo", "Busque jogadores acima");
            return;
        }
        int left = layout.innerLeft() + layout.scale(6);
        int rowWidth = layout.innerWidth() - layout.scale(12);
        int listTop = profileListTop();
        int visibleRows = visibleRows();
        for (int i = 0; i < visibleRows; i++) {
            int index = scrollOffset + i;
            if (index >= rows.size()) {
                break;
            }
            AmigosRow row = rows.get(index);
            int strip = switch (row.kind()) {
                case REQUEST -> 0xFFFFD54F;
                case FRIEND -> row.online() ? 0xFF30D158 : PhoneUiTheme.accent();
                case SEARCH -> 0xFFBF5AF2;
            };
            PhoneUiTheme.drawRow(graphics, font, left, listTop + i * ROW_HEIGHT, rowWidth, 34, row.title(), row.subtitle(), strip, PhoneUiTheme.text());
        }
    }

    /**
     * Draws either the conversation list, with unread counts as a prefix, or the open chat with
     * its header and message bubbles.
     */
    private void renderMessages(GuiGraphicsExtractor graphics, Font font) {
        if (profile == null || !profile.linked()) {
            PhoneUiTheme.drawEmpty(graphics, font, layout, "Conta nao vinculada", "Use /trupe link");
            return;
        }
        if (activeChatUserId == null) {
            List<ProfileCatalog.Conversation> conversations = profile.conversations();
            if (conversations.isEmpty()) {
                PhoneUiTheme.drawEmpty(graphics, font, layout, "Sem conversas", "Adicione amigos no Perfil");
                return;
            }
            int left = layout.innerLeft() + layout.scale(6);
            int rowWidth = layout.innerWidth() - layout.scale(12);
            int listTop = layout.contentTop() + layout.scale(4);
            int visibleRows = visibleRows();
            for (int i = 0; i < visibleRows; i++) {
                int index = scrollOffset + i;
                if (index >= conversations.size()) {
                    break;
                }
                ProfileCatalog.Conversation conv = conversations.get(index);
                String subtitle = conv.lastMessage();
                if (conv.unreadCount() > 0) {
                    subtitle = "(" + conv.unreadCount() + ") " + subtitle;
                }
                PhoneUiTheme.drawRow(graphics, font, left, listTop + i * ROW_HEIGHT, rowWidth, 34, conv.username(), subtitle, 0xFFFF375F, PhoneUiTheme.text());
            }
            return;
        }

        float ts = PhoneUiTheme.textScale(layout.scaleFactor());
        String header = activeChat.username().isBlank() ? "Chat" : activeChat.username();
        PhoneUiTheme.scaledText(graphics, font, header, layout.innerLeft() + layout.scale(8), layout.contentTop() + layout.scale(2), 0xFFFFD54F, ts);
        int chatTop = layout.contentTop() + layout.scale(16);
        int chatBottom = layout.contentBottom() - layout.scale(22);
        int maxW = layout.innerWidth() - layout.scale(16);
        List<ProfileCatalog.ChatMessage> messages = activeChat.messages();
        // Shows the last six messages, shifted back by scrollOffset: with 10 messages and offset 0
        // drawing begins at index 4, and with offset 2 at index 2.
        int start = Math.max(0, messages.size() - 6 - scrollOffset);
        int y = chatTop;
        for (int i = start; i < messages.size(); i++) {
            ProfileCatalog.ChatMessage msg = messages.get(i);
            PhoneUiTheme.drawChatBubble(graphics, font,
                    layout.innerLeft() + layout.scale(4),
                    layout.innerRight() - layout.scale(4),
                    y, maxW,
                    msg.mine() ? null : msg.senderName(),
                    msg.content(), msg.mine(), ts);
            // Each bubble advances 24 scaled units, and drawing stops once the next one would pass
            // the area above the input.
            y += layout.scale(24);
            if (y > chatBottom) {
                break;
            }
        }
    }

    /**
     * Mailbox rows go through drawListRows so they line up with the claim buttons from
     * initMailboxButtons.
     */
    private void renderMailbox(GuiGraphicsExtractor graphics, Font font) {
        if (mailbox == null) {
            PhoneUiTheme.drawEmpty(graphics, font, layout, "Sem dados", "");
            return;
        }
        if (!mailbox.linked()) {
            PhoneUiTheme.drawEmpty(graphics, font, layout, "Conta nao vinculada", "Use /trupe link");
            return;
        }
        List<MailboxCatalog.MailItem> items = mailbox.items();
        if (items.isEmpty()) {
            PhoneUiTheme.drawEmpty(graphics, font, layout, "Mochila vazia", "Nenhum item pendente");
            return;
        }
        drawListRows(graphics, font, items.stream()
                .map(item -> new RowView(item.label(), item.source(), 0xFFFF9F0A, PhoneUiTheme.text()))
                .toList());
    }

    /**
     * Draws wiki list rows at the same positions as the buttons from initWikiButtons.
     */
    private void renderWiki(GuiGraphicsExtractor graphics, Font font) {
        if (wikiCatalog == null) {
            PhoneUiTheme.drawEmpty(graphics, font, layout, "Sem dados", "");
            return;
        }
        List<WikiCatalog.WikiSummary> wikis = wikiCatalog.wikis();
        if (wikis.isEmpty()) {
            PhoneUiTheme.drawEmpty(graphics, font, layout, "Nenhuma wiki", "");
            return;
        }
        int left = layout.innerLeft() + layout.scale(6);
        int rowWidth = layout.innerWidth() - layout.scale(12);
        int listTop = layout.contentTop() + layout.scale(4);
        int visibleRows = visibleRows();
        for (int i = 0; i < visibleRows; i++) {
            int index = scrollOffset + i;
            if (index >= wikis.size()) {
                break;
            }
            PhoneUiTheme.drawWikiListRow(graphics, font, layout, left, listTop + i * ROW_HEIGHT, rowWidth, 34, wikis.get(index));
        }
    }

    /**
     * Draws the hero, the tab backdrop and the active tab's body; the Galeria grid gets
     * scrollOffset as its starting row.
     */
    private void renderWikiDetail(GuiGraphicsExtractor graphics, Font font) {
        if (wikiDetailData == null || wikiDetailData.wiki() == null) {
            PhoneUiTheme.drawEmpty(graphics, font, layout, "Sem dados", "");
            return;
        }

        WikiCatalog.WikiDetail wiki = wikiDetailData.wiki();
        PhoneUiTheme.drawWikiDetailHero(graphics, font, layout, wiki);
        PhoneUiTheme.drawTabBarBackdrop(graphics, layout, PhoneUiTheme.wikiDetailTabsTop(layout) - layout.scale(2), layout.scale(20));

        switch (wikiDetailTab) {
            case INFO -> PhoneUiTheme.drawWikiDetailInfo(graphics, font, layout, wiki);
            case GALLERY -> PhoneUiTheme.drawWikiGalleryGrid(graphics, font, layout, wiki, scrollOffset);
            case TOPICS -> {
                List<WikiCatalog.WikiTopic> topics = wiki.topics();
                if (topics.isEmpty()) {
                    PhoneUiTheme.drawEmpty(graphics, font, layout, "Sem topicos", "");
                    return;
                }
                int left = layout.innerLeft() + layout.scale(6);
                int rowWidth = layout.innerWidth() - layout.scale(12);
                int listTop = PhoneUiTheme.wikiDetailListTop(layout);
                int visibleRows = visibleRows();
                float ts = PhoneUiTheme.textScale(layout.scaleFactor());
                for (int i = 0; i < visibleRows; i++) {
                    int index = scrollOffset + i;
                    if (index >= topics.size()) {
                        break;
                    }
                    PhoneUiTheme.drawWikiTopicRow(graphics, font, left, listTop + i * ROW_HEIGHT, rowWidth, 34, topics.get(index), index, ts);
                }
            }
        }
    }

    /**
     * Needs topic data, its view and its topic, else shows "Topico indisponivel";
     * topicScrollOffset is passed on every frame.
     */
    private void renderWikiTopic(GuiGraphicsExtractor graphics, Font font) {
        if (wikiTopicData == null || wikiTopicData.view() == null || wikiTopicData.view().topic() == null) {
            PhoneUiTheme.drawEmpty(graphics, font, layout, "Topico indisponivel", "");
            return;
        }
        WikiCatalog.WikiTopicDetail topic = wikiTopicData.view().topic();
        WikiCatalog.WikiRef wiki = wikiTopicData.view().wiki();
        PhoneUiTheme.drawWikiTopicView(graphics, font, layout, wiki, topic, wikiTopicData.view().images(), topicScrollOffset);
    }

    /**
     * Draws plain RowView rows from the standard list top using the shared scrollOffset.
     */
    private void drawListRows(GuiGraphicsExtractor graphics, Font font, List<RowView> rows) {
        int left = layout.innerLeft() + layout.scale(6);
        int rowWidth = layout.innerWidth() - layout.scale(12);
        int listTop = layout.contentTop() + layout.scale(4);
        int visibleRows = visibleRows();
        for (int i = 0; i < visibleRows; i++) {
            int index = scrollOffset + i;
            if (index >= rows.size()) {
                break;
            }
            RowView row = rows.get(index);
            PhoneUiTheme.drawRow(graphics, font, left, listTop + i * ROW_HEIGHT, rowWidth, 34, row.title(), row.subtitle(), row.accent(), row.titleColor());
        }
    }

    /**
     * A click outside the phone bounds closes the screen and consumes the click; clicks inside
     * reach the widgets.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!layout.contains(event.x(), event.y())) {
            this.onClose();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * The game keeps running while the phone is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }

    /**
     * Title, subtitle and colors for a plain list row, as built for mailbox items.
     */
    private record RowView(String title, String subtitle, int accent, int titleColor) {}
}
