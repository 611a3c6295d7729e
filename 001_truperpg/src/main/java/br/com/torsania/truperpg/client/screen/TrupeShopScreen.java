/*
 * Client-side shop screen with three tabs: catalog products in a store, marketplace listings, and
 * a sell list read from the player's inventory, each shown as a scrolling list with one action
 * button per visible row. A row button sets one of the three pending fields and calls init(),
 * which recreates every widget and, because a dialog is now pending, lays out that dialog's
 * controls instead of the row buttons. Confirming checks coins or inventory on the client, closes
 * the dialog, shows a processing message and sends a buy or sell payload to the server.
 * updateCatalog swaps in a new catalog and message and rebuilds the screen. Rendering draws the
 * panel, rows, footer and dialog first, then starts a new stratum for item icons and tooltips, and
 * the widgets come last.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.client.economy.EconomySellHelper;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.shop.ShopCatalog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class TrupeShopScreen extends Screen {
    /**
     * Holds the account (linked flag, site username, coins), the store products and the
     * marketplace listings; updateCatalog replaces the whole object, so it is not final.
     */
    private ShopCatalog.Data catalog;

    /**
     * Selects which list currentItems, rebuildBuyButtons, drawItemIcons and the draw methods work
     * on.
     */
    private enum Tab {
        STORE,
        MARKETPLACE,
        SELL,
    }

    private Tab activeTab = Tab.STORE;
    /**
     * Index of the first visible row in the current list; switchTab resets it to 0 and scroll
     * keeps it between 0 and size minus visibleRows.
     */
    private int scrollOffset;
    /**
     * Footer text; an empty string shows no message, and switchTab clears it.
     */
    private String statusMessage = "";
    private int statusColor = 0xFFF1C40F;

    private StyledShopButton tabStoreButton;
    private StyledShopButton tabMarketButton;
    private StyledShopButton tabSellButton;
    /**
     * Tracks only the per-row action buttons, so rebuildBuyButtons can remove them without
     * touching the tab, close and scroll widgets.
     */
    private final List<StyledShopButton> buyButtons = new ArrayList<>();

    /**
     * Inventory snapshot of sellable items, re-read by refreshSellItems at many points because the
     * inventory can change while the screen is open; empty until the first refresh.
     */
    private List<EconomySellHelper.SellableItem> sellItems = List.of();
    /**
     * At most one of these three pending fields is non-null: each open method nulls the other two,
     * and isDialogOpen treats any non-null field as an open dialog.
     */
    private ShopCatalog.StoreProduct pendingProduct;
    private ShopCatalog.MarketplaceListing pendingMarketplaceListing;
    private EconomySellHelper.SellableItem pendingSellItem;
    /**
     * Shared by the store and sell dialogs; reset to 1 whenever a dialog opens or closes.
     */
    private int purchaseQuantity = 1;
    /**
     * Exists only while a store or sell dialog is laid out; init nulls it, so every reader checks
     * for null first.
     */
    private EditBox quantityBox;

    /**
     * A null or blank message leaves the status empty; any other message gets the same color
     * showStatus uses for success.
     */
    public TrupeShopScreen(ShopCatalog.Data catalog, String statusMessage) {
        super(Component.literal("Trupe Academy - Loja"));
        this.catalog = catalog;
        if (statusMessage != null && !statusMessage.isBlank()) {
            this.statusMessage = statusMessage;
            this.statusColor = 0xFFF1C40F;
        }
    }

    /**
     * The status is set before closePurchaseDialog, which runs init against the new catalog; the
     * sell list is then refreshed and the row buttons rebuilt so they point at the new entries.
     */
    public void updateCatalog(ShopCatalog.Data newCatalog, String message) {
        this.catalog = newCatalog;
        showStatus(message, true);
        closePurchaseDialog();
        refreshSellItems();
        this.rebuildButtons();
    }

    /**
     * A null message becomes empty; ok picks the success color, false picks the error color.
     */
    public void showStatus(String message, boolean ok) {
        this.statusMessage = message == null ? "" : message;
        this.statusColor = ok ? 0xFFF1C40F : 0xFFE74C3C;
    }

    private boolean isDialogOpen() {
        return pendingProduct != null
            || pendingMarketplaceListing != null
            || pendingSellItem != null;
    }

    @Override
    protected void init() {
        super.init();
        this.clearWidgets();
        buyButtons.clear();
        quantityBox = null;

        ShopUiTheme.Layout layout = ShopUiTheme.layout(this.width, this.height);

        this.addRenderableWidget(new StyledShopButton(
            layout.right() - layout.s(54), layout.top() + layout.s(10),
            layout.s(42), layout.s(18),
            Component.literal("X"), ShopUiTheme.ButtonStyle.GHOST,
            this::onClose));

        // Splits the tab row 30/40/rest. Example: tabAvail 300 and gap 4 leave 292; tabW1 =
        // 292*30/100 = 87, tabW2 = 292*40/100 = 116, tabW3 = 292-87-116 = 89. Giving the
        // integer-division leftovers to the third tab keeps the three tabs plus two gaps exactly
        // tabAvail wide.
        int tabAvail = layout.panelWidth() - layout.s(24);
        int tabGap = layout.s(4);
        int tabW1 = (tabAvail - 2 * tabGap) * 30 / 100;
        int tabW2 = (tabAvail - 2 * tabGap) * 40 / 100;
        int tabW3 = tabAvail - 2 * tabGap - tabW1 - tabW2;

        tabStoreButton = new StyledShopButton(
            layout.cardLeft(), layout.tabsTop() + layout.s(3),
            tabW1, layout.s(24),
            Component.literal("Loja"), ShopUiTheme.ButtonStyle.TAB,
            () -> switchTab(Tab.STORE));
        // Selection comes from activeTab, so the highlighted tab survives every re-init.
        tabStoreButton.setSelected(activeTab == Tab.STORE);
        this.addRenderableWidget(tabStoreButton);

        tabMarketButton = new StyledShopButton(
            layout.cardLeft() + tabW1 + tabGap, layout.tabsTop() + layout.s(3),
            tabW2, layout.s(24),
            Component.literal("Marketplace"), ShopUiTheme.ButtonStyle.TAB,
            () -> switchTab(Tab.MARKETPLACE));
        tabMarketButton.setSelected(activeTab == Tab.MARKETPLACE);
        this.addRenderableWidget(tabMarketButton);

        tabSellButton = new StyledShopButton(
            layout.cardLeft() + tabW1 + tabGap + tabW2 + tabGap, layout.tabsTop() + layout.s(3),
            tabW3, layout.s(24),
            Component.literal("Vender"), ShopUiTheme.ButtonStyle.TAB,
            () -> switchTab(Tab.SELL));
        tabSellButton.setSelected(activeTab == Tab.SELL);
        this.addRenderableWidget(tabSellButton);

        // Refreshed before addScrollControls because currentItems reads sellItems on the sell tab,
        // and the scroll arrows depend on its size.
        refreshSellItems();
        addScrollControls(layout);

        // The branches are exclusive: while any dialog is pending the list gets no row buttons, so
        // only the dialog, tab and close controls are clickable.
        if (pendingProduct != null) {
            initStorePurchaseDialog();
        } else if (pendingMarketplaceListing != null) {
            initMarketplacePurchaseDialog();
        } else if (pendingSellItem != null) {
            initSellPurchaseDialog();
        } else {
            rebuildBuyButtons(layout);
        }
    }

    private void refreshSellItems() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            sellItems = List.of();
            return;
        }
        sellItems = EconomySellHelper.listSellableItems(mc.player.getInventory());
    }

    private void addScrollControls(ShopUiTheme.Layout layout) {
        // Arrows are added only with no dialog open and more items than visible rows; otherwise no
        // scroll widgets exist.
        if (isDialogOpen()) return;
        if (currentItems().size() <= layout.visibleRows()) return;

        var bar = ShopUiTheme.scrollBar(layout, layout.listTop(), layout.listBottom());
        this.addRenderableWidget(new StyledShopButton(
            bar.upX(), bar.upY(), bar.btnW(), bar.btnH(),
            Component.literal("^"), ShopUiTheme.ButtonStyle.SCROLL,
            () -> scroll(-1)));
        this.addRenderableWidget(new StyledShopButton(
            bar.downX(), bar.downY(), bar.btnW(), bar.btnH(),
            Component.literal("v"), ShopUiTheme.ButtonStyle.SCROLL,
            () -> scroll(1)));
    }

    private void initStorePurchaseDialog() {
        // Every offset is a base-unit value scaled by sc with the screen's scale factor, and the
        // dialog is centered. Its 196-unit height and the 16/44 icon offsets must match
        // drawItemIcons, which recomputes the same box for the hover tooltip.
        float scf = ShopUiTheme.computeScale(this.width, this.height);
        int dialogW = ShopUiTheme.dialogWidth(this.width, this.height);
        int dialogH = ShopUiTheme.sc(196, scf);
        int dx = (this.width - dialogW) / 2;
        int dy = (this.height - dialogH) / 2;
        Font font = Minecraft.getInstance().font;

        quantityBox = new EditBox(font,
            dx + ShopUiTheme.sc(16, scf), dy + ShopUiTheme.sc(102, scf),
            ShopUiTheme.sc(80, scf), ShopUiTheme.sc(18, scf),
            Component.literal("Qtd"));
        quantityBox.setBordered(false);
        quantityBox.setTextColor(0xFFF5F5F5);
        quantityBox.setValue(String.valueOf(purchaseQuantity));
        // Three characters allow up to 999 typed; clampQuantity then limits the value to the
        // product's maximum.
        quantityBox.setMaxLength(3);
        quantityBox.setResponder(this::onQuantityChanged);
        this.addRenderableWidget(quantityBox);
        // Focus starts in the box so the player can type a quantity right away.
        this.setInitialFocus(quantityBox);

        this.addRenderableWidget(new StyledShopButton(
            dx + ShopUiTheme.sc(110, scf), dy + ShopUiTheme.sc(100, scf),
            ShopUiTheme.sc(24, scf), ShopUiTheme.sc(22, scf),
            Component.literal("-"), ShopUiTheme.ButtonStyle.GHOST,
            () -> adjustQuantity(-1)));
        this.addRenderableWidget(new StyledShopButton(
            dx + ShopUiTheme.sc(140, scf), dy + ShopUiTheme.sc(100, scf),
            ShopUiTheme.sc(24, scf), ShopUiTheme.sc(22, scf),
            Component.literal("+"), ShopUiTheme.ButtonStyle.GHOST,
            () -> adjustQuantity(1)));

        this.addRenderableWidget(new StyledShopButton(
            dx + dialogW - ShopUiTheme.sc(116, scf), dy + dialogH - ShopUiTheme.sc(34, scf),
            ShopUiTheme.sc(100, scf), ShopUiTheme.sc(22, scf),
            Component.literal("Confirmar"), ShopUiTheme.ButtonStyle.DIALOG,
            this::confirmStorePurchase));
        this.addRenderableWidget(new StyledShopButton(
            dx + ShopUiTheme.sc(16, scf), dy + dialogH - ShopUiTheme.sc(34, scf),
            ShopUiTheme.sc(100, scf), ShopUiTheme.sc(22, scf),
            Component.literal("Cancelar"), ShopUiTheme.ButtonStyle.GHOST,
            this::closePurchaseDialog));
    }

    /**
     * Same layout as the store dialog, but the box takes four characters (up to 9999), because the
     * sell limit comes from the owned count rather than a 64 cap.
     */
    private void initSellPurchaseDialog() {
        float scf = ShopUiTheme.computeScale(this.width, this.height);
        int dialogW = ShopUiTheme.dialogWidth(this.width, this.height);
        int dialogH = ShopUiTheme.sc(196, scf);
        int dx = (this.width - dialogW) / 2;
        int dy = (this.height - dialogH) / 2;
        Font font = Minecraft.getInstance().font;

        quantityBox = new EditBox(font,
            dx + ShopUiTheme.sc(16, scf), dy + ShopUiTheme.sc(102, scf),
            ShopUiTheme.sc(80, scf), ShopUiTheme.sc(18, scf),
            Component.literal("Qtd"));
        quantityBox.setBordered(false);
        quantityBox.setTextColor(0xFFF5F5F5);
        quantityBox.setValue(String.valueOf(purchaseQuantity));
        quantityBox.setMaxLength(4);
        quantityBox.setResponder(this::onQuantityChanged);
        this.addRenderableWidget(quantityBox);
        this.setInitialFocus(quantityBox);

        this.addRenderableWidget(new StyledShopButton(
            dx + ShopUiTheme.sc(110, scf), dy + ShopUiTheme.sc(100, scf),
            ShopUiTheme.sc(24, scf), ShopUiTheme.sc(22, scf),
            Component.literal("-"), ShopUiTheme.ButtonStyle.GHOST,
            () -> adjustQuantity(-1)));
        this.addRenderableWidget(new StyledShopButton(
            dx + ShopUiTheme.sc(140, scf), dy + ShopUiTheme.sc(100, scf),
            ShopUiTheme.sc(24, scf), ShopUiTheme.sc(22, scf),
            Component.literal("+"), ShopUiTheme.ButtonStyle.GHOST,
            () -> adjustQuantity(1)));

        this.addRenderableWidget(new StyledShopButton(
            dx + dialogW - ShopUiTheme.sc(116, scf), dy + dialogH - ShopUiTheme.sc(34, scf),
            ShopUiTheme.sc(100, scf), ShopUiTheme.sc(22, scf),
            Component.literal("Confirmar"), ShopUiTheme.ButtonStyle.DIALOG,
            this::confirmSellPurchase));
        this.addRenderableWidget(new StyledShopButton(
            dx + ShopUiTheme.sc(16, scf), dy + dialogH - ShopUiTheme.sc(34, scf),
            ShopUiTheme.sc(100, scf), ShopUiTheme.sc(22, scf),
            Component.literal("Cancelar"), ShopUiTheme.ButtonStyle.GHOST,
            this::closePurchaseDialog));
    }

    /**
     * Listings are bought whole, so this dialog has no quantity box or +/- buttons and uses a
     * shorter 176-unit height, which drawItemIcons repeats for the tooltip area.
     */
    private void initMarketplacePurchaseDialog() {
        float scf = ShopUiTheme.computeScale(this.width, this.height);
        int dialogW = ShopUiTheme.dialogWidth(this.width, this.height);
        int dialogH = ShopUiTheme.sc(176, scf);
        int dx = (this.width - dialogW) / 2;
        int dy = (this.height - dialogH) / 2;

        this.addRenderableWidget(new StyledShopButton(
            dx + dialogW - ShopUiTheme.sc(116, scf), dy + dialogH - ShopUiTheme.sc(34, scf),
            ShopUiTheme.sc(100, scf), ShopUiTheme.sc(22, scf),
            Component.literal("Confirmar"), ShopUiTheme.ButtonStyle.DIALOG,
            this::confirmMarketplacePurchase));
        this.addRenderableWidget(new StyledShopButton(
            dx + ShopUiTheme.sc(16, scf), dy + dialogH - ShopUiTheme.sc(34, scf),
            ShopUiTheme.sc(100, scf), ShopUiTheme.sc(22, scf),
            Component.literal("Cancelar"), ShopUiTheme.ButtonStyle.GHOST,
            this::closePurchaseDialog));
    }

    /**
     * Parses and clamps each edit, then writes the clamped number back only when the text differs,
     * so once the box shows the clamped value setValue is not called again. Example: owning 10 of
     * an item and typing 25 sets purchaseQuantity to 10 and the box to "10"; clearing the box
     * shows "1".
     */
    private void onQuantityChanged(String value) {
        int parsed = parseQuantity(value);
        purchaseQuantity = clampQuantity(parsed);
        if (quantityBox != null && !quantityBox.getValue().equals(String.valueOf(purchaseQuantity))) {
            quantityBox.setValue(String.valueOf(purchaseQuantity));
        }
    }

    /**
     * Steps from the current quantity and clamps. Example: at 1, the minus button gives 0, clamped
     * back to 1.
     */
    private void adjustQuantity(int delta) {
        purchaseQuantity = clampQuantity(purchaseQuantity + delta);
        if (quantityBox != null) {
            quantityBox.setValue(String.valueOf(purchaseQuantity));
        }
    }

    /**
     * Blank or non-numeric text falls back to 1; negative or zero numbers parse as given and are
     * raised to 1 by clampQuantity.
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
     * The sell dialog is bounded by the owned count, the store dialog by maxQuantity, and any
     * other state yields 1. The lower bound is applied last, so a maximum of 0 still returns 1:
     * min(0, qty) is 0 and max(1, 0) is 1.
     */
    private int clampQuantity(int qty) {
        if (pendingSellItem != null) {
            return Math.max(1, Math.min(pendingSellItem.ownedCount(), qty));
        }
        if (pendingProduct == null) {
            return 1;
        }
        int max = maxQuantity(pendingProduct);
        return Math.max(1, Math.min(max, qty));
    }

    /**
     * Stock 0 allows nothing, negative stock is treated as unlimited but capped at 64 per
     * purchase, and positive stock is the cap. Example: stock 5 with 8 typed clamps to 5.
     */
    private int maxQuantity(ShopCatalog.StoreProduct product) {
        if (product.stock() == 0) {
            return 0;
        }
        if (product.stock() < 0) {
            return 64;
        }
        return product.stock();
    }

    private void openStorePurchaseDialog(ShopCatalog.StoreProduct product) {
        // The account must be linked and the product in stock before a dialog opens; otherwise
        // only an error status is shown.
        if (!catalog.account().linked()) {
            this.showStatus("Vincule sua conta com /trupe link antes de comprar.", false);
            return;
        }
        if (product.stock() == 0) {
            this.showStatus("Produto esgotado.", false);
            return;
        }

        // Clearing the other pending fields and resetting the quantity before init makes init take
        // the store-dialog branch with a fresh box showing 1.
        pendingProduct = product;
        pendingMarketplaceListing = null;
        pendingSellItem = null;
        purchaseQuantity = 1;
        this.init();
    }

    /**
     * The item captured by the row button may be out of date, so the inventory is re-read and
     * matched by item id. If the item is gone, the row buttons are rebuilt to match the refreshed
     * list instead of opening a dialog.
     */
    private void openSellDialog(EconomySellHelper.SellableItem item) {
        if (!catalog.account().linked()) {
            this.showStatus("Vincule sua conta com /trupe link antes de vender.", false);
            return;
        }
        refreshSellItems();
        EconomySellHelper.SellableItem current = sellItems.stream()
            .filter(entry -> entry.minecraftItem().equals(item.minecraftItem()))
            .findFirst()
            .orElse(null);
        if (current == null || current.ownedCount() <= 0) {
            this.showStatus("Voce nao possui mais esse item.", false);
            rebuildButtons();
            return;
        }

        pendingSellItem = current;
        pendingProduct = null;
        pendingMarketplaceListing = null;
        purchaseQuantity = 1;
        this.init();
    }

    /**
     * Only listings paid in coins and not posted by this account can open the dialog. The quantity
     * is not reset here because clampQuantity returns 1 for a marketplace dialog.
     */
    private void openMarketplacePurchaseDialog(ShopCatalog.MarketplaceListing listing) {
        if (!catalog.account().linked()) {
            this.showStatus("Vincule sua conta com /trupe link antes de comprar.", false);
            return;
        }
        if (!listing.isCoinsPayment()) {
            this.showStatus("Este anuncio so pode ser comprado via PIX no site.", false);
            return;
        }
        if (isOwnListing(listing)) {
            this.showStatus("Este anuncio e seu.", false);
            return;
        }

        pendingMarketplaceListing = listing;
        pendingProduct = null;
        pendingSellItem = null;
        this.init();
    }

    /**
     * Compares the site username with the seller name, ignoring case; if either is null or blank
     * the listing is not treated as the player's own.
     */
    private boolean isOwnListing(ShopCatalog.MarketplaceListing listing) {
        String accountName = catalog.account().siteUsername();
        String sellerName = listing.sellerName();
        if (accountName == null || accountName.isBlank() || sellerName == null || sellerName.isBlank()) {
            return false;
        }
        return accountName.equalsIgnoreCase(sellerName);
    }

    /**
     * Besides closing a dialog, this is also called with none open (switchTab, updateCatalog) to
     * recreate every widget through init.
     */
    private void closePurchaseDialog() {
        pendingProduct = null;
        pendingMarketplaceListing = null;
        pendingSellItem = null;
        purchaseQuantity = 1;
        this.init();
    }

    /**
     * Reads the box again rather than trusting purchaseQuantity. Example: price 2.5 and quantity 4
     * cost 10; with 9 coins the status shows the error and the dialog stays open.
     */
    private void confirmStorePurchase() {
        if (pendingProduct == null) return;
        purchaseQuantity = clampQuantity(parseQuantity(quantityBox != null ? quantityBox.getValue() : "1"));
        double total = pendingProduct.price() * purchaseQuantity;
        if (total > catalog.account().coins()) {
            this.showStatus("Moedas insuficientes para esta compra.", false);
            return;
        }

        // Id and quantity are copied before closePurchaseDialog, which nulls pendingProduct and
        // resets purchaseQuantity to 1.
        int productId = pendingProduct.id();
        int qty = purchaseQuantity;
        closePurchaseDialog();
        this.showStatus("Processando compra...", true);
        ClientPacketDistributor.sendToServer(new TrupePayloads.ShopBuyPayload(productId, qty));
    }

    /**
     * A listing's price is compared with the coins as a single total, since the whole listing is
     * bought.
     */
    private void confirmMarketplacePurchase() {
        if (pendingMarketplaceListing == null) return;
        if (pendingMarketplaceListing.price() > catalog.account().coins()) {
            this.showStatus("Moedas insuficientes para esta compra.", false);
            return;
        }

        // Copied before closing, because closePurchaseDialog nulls the pending listing.
        int listingId = pendingMarketplaceListing.id();
        closePurchaseDialog();
        this.showStatus("Processando compra...", true);
        ClientPacketDistributor.sendToServer(new TrupePayloads.MarketplaceBuyPayload(listingId));
    }

    /**
     * Re-reads the inventory at confirm time; if the item is gone the dialog closes with an error
     * instead of sending a sale.
     */
    private void confirmSellPurchase() {
        if (pendingSellItem == null) return;
        refreshSellItems();
        EconomySellHelper.SellableItem current = sellItems.stream()
            .filter(entry -> entry.minecraftItem().equals(pendingSellItem.minecraftItem()))
            .findFirst()
            .orElse(null);
        if (current == null || current.ownedCount() <= 0) {
            this.showStatus("Voce nao possui mais esse item.", false);
            closePurchaseDialog();
            return;
        }
        // The fresh entry replaces the pending one so clampQuantity bounds the quantity by the
        // current owned count.
        pendingSellItem = current;
        purchaseQuantity = clampQuantity(parseQuantity(quantityBox != null ? quantityBox.getValue() : "1"));
        if (purchaseQuantity > pendingSellItem.ownedCount()) {
            this.showStatus("Quantidade maior que o inventario.", false);
            return;
        }

        // Captured before closePurchaseDialog clears pendingSellItem; no coin check applies to
        // selling.
        String itemId = pendingSellItem.minecraftItem();
        int qty = purchaseQuantity;
        closePurchaseDialog();
        this.showStatus("Processando venda...", true);
        ClientPacketDistributor.sendToServer(new TrupePayloads.EconomySellPayload(itemId, qty));
    }

    /**
     * Clears the status, resets scrolling and closes any dialog, which runs init with the new
     * activeTab so the tabs are reselected there too. The sell list is refreshed and the row
     * buttons rebuilt for the new tab.
     */
    private void switchTab(Tab tab) {
        activeTab = tab;
        scrollOffset = 0;
        this.statusMessage = "";
        closePurchaseDialog();
        if (tabStoreButton != null) tabStoreButton.setSelected(tab == Tab.STORE);
        if (tabMarketButton != null) tabMarketButton.setSelected(tab == Tab.MARKETPLACE);
        if (tabSellButton != null) tabSellButton.setSelected(tab == Tab.SELL);
        refreshSellItems();
        rebuildButtons();
    }

    /**
     * Moves one row and clamps. Example: 10 items with 4 visible rows give maxOffset 6, so the
     * offset stays within 0..6; with 3 items maxOffset is 0.
     */
    private void scroll(int direction) {
        ShopUiTheme.Layout layout = ShopUiTheme.layout(this.width, this.height);
        int maxOffset = Math.max(0, currentItems().size() - layout.visibleRows());
        scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset + direction));
        rebuildButtons();
    }

    /**
     * Does nothing while a dialog is open, so scrolling or refreshing cannot add row buttons
     * behind a dialog.
     */
    private void rebuildButtons() {
        if (isDialogOpen()) return;
        ShopUiTheme.Layout layout = ShopUiTheme.layout(this.width, this.height);
        rebuildBuyButtons(layout);
    }

    /**
     * Only the size of this list is used by callers, so a wildcard type is enough across the three
     * element types.
     */
    private List<?> currentItems() {
        if (activeTab == Tab.STORE) return catalog.store();
        if (activeTab == Tab.MARKETPLACE) return catalog.marketplace();
        return sellItems;
    }

    /**
     * Removes the previous row buttons, then creates one per visible row starting at scrollOffset.
     * The button is centered in the row height minus 8 units. Example: rowHeight 40 with s(8)=8
     * and s(22)=22 gives btnY = rowY + (40-8-22)/2 = rowY + 5. Each lambda captures its own entry,
     * so a click acts on that row's item.
     */
    private void rebuildBuyButtons(ShopUiTheme.Layout layout) {
        for (StyledShopButton button : buyButtons) {
            removeWidget(button);
        }
        buyButtons.clear();

        if (activeTab == Tab.STORE) {
            List<ShopCatalog.StoreProduct> products = catalog.store();
            for (int i = 0; i < layout.visibleRows(); i++) {
                int index = scrollOffset + i;
                if (index >= products.size()) break;
                ShopCatalog.StoreProduct product = products.get(index);
                int rowY = layout.rowY(i);
                int btnY = rowY + (layout.rowHeight() - layout.s(8) - layout.s(22)) / 2;
                StyledShopButton buy = new StyledShopButton(
                    layout.cardLeft() + layout.cardWidth() - layout.s(82), btnY,
                    layout.s(76), layout.s(22),
                    Component.literal("Comprar"), ShopUiTheme.ButtonStyle.ACCENT,
                    () -> openStorePurchaseDialog(product));
                buyButtons.add(buy);
                this.addRenderableWidget(buy);
            }
            return;
        }

        if (activeTab == Tab.SELL) {
            for (int i = 0; i < layout.visibleRows(); i++) {
                int index = scrollOffset + i;
                if (index >= sellItems.size()) break;
                EconomySellHelper.SellableItem item = sellItems.get(index);
                int rowY = layout.rowY(i);
                int btnY = rowY + (layout.rowHeight() - layout.s(8) - layout.s(22)) / 2;
                StyledShopButton sell = new StyledShopButton(
                    layout.cardLeft() + layout.cardWidth() - layout.s(82), btnY,
                    layout.s(76), layout.s(22),
                    Component.literal("Vender"), ShopUiTheme.ButtonStyle.ACCENT,
                    () -> openSellDialog(item));
                buyButtons.add(sell);
                this.addRenderableWidget(sell);
            }
            return;
        }

        List<ShopCatalog.MarketplaceListing> listings = catalog.marketplace();
        for (int i = 0; i < layout.visibleRows(); i++) {
            int index = scrollOffset + i;
            if (index >= listings.size()) break;
            ShopCatalog.MarketplaceListing listing = listings.get(index);
            // Rows that cannot be bought here keep their row index i but get no button, so the
            // remaining buttons stay aligned with the rows drawn for the same indexes.
            if (!listing.isCoinsPayment() || isOwnListing(listing)) continue;
            int rowY = layout.rowY(i);
            int btnY = rowY + (layout.rowHeight() - layout.s(8) - layout.s(22)) / 2;
            StyledShopButton buy = new StyledShopButton(
                layout.cardLeft() + layout.cardWidth() - layout.s(82), btnY,
                layout.s(76), layout.s(22),
                Component.literal("Comprar"), ShopUiTheme.ButtonStyle.ACCENT,
                () -> openMarketplacePurchaseDialog(listing));
            buyButtons.add(buy);
            this.addRenderableWidget(buy);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ShopUiTheme.Layout layout = ShopUiTheme.layout(this.width, this.height);
        Font font = Minecraft.getInstance().font;

        ShopUiTheme.drawPanel(graphics, layout);
        ShopUiTheme.drawHeader(graphics, font, layout);
        ShopCatalog.Account account = catalog.account();
        // The username is shown only for a linked account; otherwise an empty name is passed.
        ShopUiTheme.drawAccountBar(graphics, font, layout,
            account.linked() ? account.siteUsername() : "", account.coins(), account.linked());

        ShopUiTheme.drawTabDivider(graphics, layout);

        if (activeTab == Tab.STORE) {
            drawStoreContent(graphics, font, layout);
        } else if (activeTab == Tab.MARKETPLACE) {
            drawMarketplaceContent(graphics, font, layout);
        } else {
            drawSellContent(graphics, font, layout);
        }

        int listTop = layout.listTop();
        int listBottom = layout.listBottom();
        // The divider and scroll track appear under the same condition that adds the scroll arrows
        // in addScrollControls.
        if (currentItems().size() > layout.visibleRows()) {
            ShopUiTheme.drawListDivider(graphics, layout, listTop, listBottom);
            ShopUiTheme.drawScrollTrack(graphics, layout, listTop, listBottom,
                currentItems().size(), scrollOffset);
        }

        ShopUiTheme.drawFooter(graphics, font, layout, statusMessage, statusColor);

        // The box text is re-parsed and clamped every frame, so the total shown follows the box
        // even before the responder runs. Store totals are price times quantity, sell totals unit
        // price times quantity.
        if (pendingProduct != null) {
            if (quantityBox != null) {
                purchaseQuantity = clampQuantity(parseQuantity(quantityBox.getValue()));
            }
            double total = pendingProduct.price() * purchaseQuantity;
            ShopUiTheme.drawPurchaseDialog(graphics, font, this.width, this.height,
                pendingProduct, purchaseQuantity, total, account.coins());
        } else if (pendingMarketplaceListing != null) {
            ShopUiTheme.drawMarketplacePurchaseDialog(graphics, font, this.width, this.height,
                pendingMarketplaceListing, account.coins());
        } else if (pendingSellItem != null) {
            if (quantityBox != null) {
                purchaseQuantity = clampQuantity(parseQuantity(quantityBox.getValue()));
            }
            double total = pendingSellItem.unitPrice() * purchaseQuantity;
            ShopUiTheme.drawSellDialog(graphics, font, this.width, this.height,
                pendingSellItem, purchaseQuantity, total, account.coins());
        }

        // Moving to the next stratum draws icons and tooltips above the rows and dialog drawn
        // before it.
        graphics.nextStratum();
        drawItemIcons(graphics, font, layout, mouseX, mouseY);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Slots are a fixed 28 units, not scaled, and centered in the row: slotY = rowY + (rowHeight -
     * s(8) - 28) / 2. Entries whose item is not found by hasItem get no icon. Each slot also
     * serves as the hover area for its tooltip.
     */
    private void drawItemIcons(GuiGraphicsExtractor graphics, Font font, ShopUiTheme.Layout layout,
                               int mouseX, int mouseY) {
        if (activeTab == Tab.STORE) {
            List<ShopCatalog.StoreProduct> products = catalog.store();
            for (int i = 0; i < layout.visibleRows(); i++) {
                int index = scrollOffset + i;
                if (index >= products.size()) break;
                ShopCatalog.StoreProduct product = products.get(index);
                if (!ShopItemIcons.hasItem(product.minecraftItem())) continue;
                int slotX = layout.cardLeft() + layout.s(8);
                int rowY = layout.rowY(i);
                int h = layout.rowHeight() - layout.s(8);
                int slotY = rowY + (h - 28) / 2;
                var stack = ShopItemIcons.resolve(product.minecraftItem(), product.minecraftAmount());
                ShopItemIcons.drawSlot(graphics, font, slotX, slotY, stack);
                ItemPreviewHelper.renderHoverTooltip(graphics, font, stack, mouseX, mouseY,
                    slotX, slotY, 28);
            }
        } else if (activeTab == Tab.SELL) {
            for (int i = 0; i < layout.visibleRows(); i++) {
                int index = scrollOffset + i;
                if (index >= sellItems.size()) break;
                EconomySellHelper.SellableItem item = sellItems.get(index);
                if (!ShopItemIcons.hasItem(item.minecraftItem())) continue;
                int slotX = layout.cardLeft() + layout.s(8);
                int rowY = layout.rowY(i);
                int h = layout.rowHeight() - layout.s(8);
                int slotY = rowY + (h - 28) / 2;
                // Sell rows show a single item, not the owned count.
                var stack = ShopItemIcons.resolve(item.minecraftItem(), 1);
                ShopItemIcons.drawSlot(graphics, font, slotX, slotY, stack);
                ItemPreviewHelper.renderHoverTooltip(graphics, font, stack, mouseX, mouseY,
                    slotX, slotY, 28);
            }
        } else {
            List<ShopCatalog.MarketplaceListing> listings = catalog.marketplace();
            for (int i = 0; i < layout.visibleRows(); i++) {
                int index = scrollOffset + i;
                if (index >= listings.size()) break;
                ShopCatalog.MarketplaceListing listing = listings.get(index);
                if (!ShopItemIcons.hasItem(listing.minecraftItem())) continue;
                // Marketplace slots sit 10 units in instead of 8, and their stacks are built with
                // the listing's quantity and item NBT.
                int slotX = layout.cardLeft() + layout.s(10);
                int rowY = layout.rowY(i);
                int h = layout.rowHeight() - layout.s(8);
                int slotY = rowY + (h - 28) / 2;
                var stack = ShopItemStacks.resolve(listing.minecraftItem(),
                    listing.quantity(), listing.minecraftItemNbt());
                ShopItemIcons.drawSlot(graphics, font, slotX, slotY, stack);
                ItemPreviewHelper.renderHoverTooltip(graphics, font, stack, mouseX, mouseY,
                    slotX, slotY, 28);
            }
        }

        // Dialog tooltips recompute the dialog box with the same height (196 for store and sell,
        // 176 for marketplace) and the 16/44 slot offsets the dialog is drawn with; changing one
        // without the other misplaces the hover area.
        if (pendingProduct != null) {
            ShopUiTheme.drawPurchaseDialogIcon(graphics, font, this.width, this.height,
                pendingProduct, purchaseQuantity);
            if (ShopItemIcons.hasItem(pendingProduct.minecraftItem())) {
                float scf = ShopUiTheme.computeScale(this.width, this.height);
                int dialogW = ShopUiTheme.dialogWidth(this.width, this.height);
                int dialogH = ShopUiTheme.sc(196, scf);
                int dx = (this.width - dialogW) / 2;
                int dy = (this.height - dialogH) / 2;
                int slotX = dx + ShopUiTheme.sc(16, scf);
                int slotY = dy + ShopUiTheme.sc(44, scf);
                // The stack count follows the chosen quantity, so the tooltip preview matches the
                // dialog.
                var stack = ShopItemIcons.resolve(pendingProduct.minecraftItem(), purchaseQuantity);
                ItemPreviewHelper.renderHoverTooltip(graphics, font, stack, mouseX, mouseY,
                    slotX, slotY, 28);
            }
        } else if (pendingMarketplaceListing != null) {
            ShopUiTheme.drawMarketplacePurchaseDialogIcon(graphics, font, this.width, this.height,
                pendingMarketplaceListing);
            if (ShopItemIcons.hasItem(pendingMarketplaceListing.minecraftItem())) {
                float scf = ShopUiTheme.computeScale(this.width, this.height);
                int dialogW = ShopUiTheme.dialogWidth(this.width, this.height);
                int dialogH = ShopUiTheme.sc(176, scf);
                int dx = (this.width - dialogW) / 2;
                int dy = (this.height - dialogH) / 2;
                int slotX = dx + ShopUiTheme.sc(16, scf);
                int slotY = dy + ShopUiTheme.sc(44, scf);
                var stack = ShopItemStacks.resolve(pendingMarketplaceListing.minecraftItem(),
                    pendingMarketplaceListing.quantity(), pendingMarketplaceListing.minecraftItemNbt());
                ItemPreviewHelper.renderHoverTooltip(graphics, font, stack, mouseX, mouseY,
                    slotX, slotY, 28);
            }
        } else if (pendingSellItem != null) {
            ShopUiTheme.drawSellDialogIcon(graphics, font, this.width, this.height,
                pendingSellItem, purchaseQuantity);
            if (ShopItemIcons.hasItem(pendingSellItem.minecraftItem())) {
                float scf = ShopUiTheme.computeScale(this.width, this.height);
                int dialogW = ShopUiTheme.dialogWidth(this.width, this.height);
                int dialogH = ShopUiTheme.sc(196, scf);
                int dx = (this.width - dialogW) / 2;
                int dy = (this.height - dialogH) / 2;
                int slotX = dx + ShopUiTheme.sc(16, scf);
                int slotY = dy + ShopUiTheme.sc(44, scf);
                var stack = ShopItemIcons.resolve(pendingSellItem.minecraftItem(), purchaseQuantity);
                ItemPreviewHelper.renderHoverTooltip(graphics, font, stack, mouseX, mouseY,
                    slotX, slotY, 28);
            }
        }
    }

    /**
     * An empty store shows the empty-state message instead of rows; otherwise only the rows from
     * scrollOffset within visibleRows are drawn.
     */
    private void drawStoreContent(GuiGraphicsExtractor graphics, Font font, ShopUiTheme.Layout layout) {
        List<ShopCatalog.StoreProduct> products = catalog.store();
        if (products.isEmpty()) {
            ShopUiTheme.drawEmptyState(graphics, font, layout, "Nenhum produto na loja",
                "Volte mais tarde ou confira o site");
            return;
        }

        for (int i = 0; i < layout.visibleRows(); i++) {
            int index = scrollOffset + i;
            if (index >= products.size()) break;
            ShopCatalog.StoreProduct product = products.get(index);
            ShopUiTheme.drawStoreRow(graphics, font, layout, i, product, buildStoreMeta(product));
        }
    }

    private void drawMarketplaceContent(GuiGraphicsExtractor graphics, Font font, ShopUiTheme.Layout layout) {
        List<ShopCatalog.MarketplaceListing> listings = catalog.marketplace();
        if (listings.isEmpty()) {
            ShopUiTheme.drawEmptyState(graphics, font, layout, "Nenhum anuncio ativo",
                "Confira o marketplace no site");
            return;
        }

        for (int i = 0; i < layout.visibleRows(); i++) {
            int index = scrollOffset + i;
            if (index >= listings.size()) break;
            ShopCatalog.MarketplaceListing listing = listings.get(index);
            ShopUiTheme.drawMarketplaceRow(graphics, font, layout, i, listing);
        }
    }

    private void drawSellContent(GuiGraphicsExtractor graphics, Font font, ShopUiTheme.Layout layout) {
        // The inventory is re-read every frame on this tab, so counts and the empty state follow
        // inventory changes while the screen is open.
        refreshSellItems();
        if (sellItems.isEmpty()) {
            ShopUiTheme.drawEmptyState(graphics, font, layout, "Nenhum item vendavel",
                "Itens da economia no seu inventario aparecem aqui");
            return;
        }

        for (int i = 0; i < layout.visibleRows(); i++) {
            int index = scrollOffset + i;
            if (index >= sellItems.size()) break;
            ShopUiTheme.drawSellRow(graphics, font, layout, i, sellItems.get(index));
        }
    }

    /**
     * Joins category, in-game delivery and stock with " · ". Example: category "Armas", a known
     * item and stock 3 give "Armas · Entrega in-game · Estoque 3"; negative stock adds no stock
     * text.
     */
    private static String buildStoreMeta(ShopCatalog.StoreProduct product) {
        StringBuilder sb = new StringBuilder();
        if (product.categoryName() != null && !product.categoryName().isBlank()) {
            sb.append(product.categoryName());
        }
        if (ShopItemIcons.hasItem(product.minecraftItem())) {
            if (!sb.isEmpty()) sb.append(" · ");
            sb.append("Entrega in-game");
        }
        if (product.stock() == 0) {
            sb.append(" · Esgotado");
        } else if (product.stock() > 0) {
            sb.append(" · Estoque ").append(product.stock());
        }
        return sb.toString();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the shop is open.
        return false;
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // With a dialog open, Escape closes only the dialog and consumes the key; otherwise the
        // default handling applies.
        if (isDialogOpen() && event.isEscape()) {
            closePurchaseDialog();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel is ignored while a dialog is open; wheel up scrolls back one row, wheel down
        // forward one, and the event is always consumed.
        if (isDialogOpen()) return true;
        if (scrollY > 0) {
            scroll(-1);
        } else if (scrollY < 0) {
            scroll(1);
        }
        return true;
    }
}
