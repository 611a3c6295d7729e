/*
 * Client screen for listing an item on the marketplace: it shows a preview card for the catalog
 * item, title, description and price fields, and PIX or coin payment tabs. Publishing captures the
 * drawn item icon from the screen and sends a post payload with the field texts, the payment
 * method's API value and the image. Closing sends a cancel payload unless a successful showStatus
 * closed the screen first. init rebuilds every widget and carries typed text over, and keyPressed
 * and charTyped assume init has already created the three boxes.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.marketplace.AddMarketCatalog;
import br.com.torsania.truperpg.marketplace.ItemStackSerialization;
import br.com.torsania.truperpg.network.TrupePayloads;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class TrupeAddMarketScreen extends Screen {
    /**
     * Catalog entry supplying the item JSON, id, count and name plus the site username; it is set
     * once in the constructor and never replaced.
     */
    private final AddMarketCatalog.Data data;
    /**
     * Each constant carries the string that publishListing puts into the post payload as the
     * payment method.
     */
    private enum PaymentMethod {
        PIX("pix"),
        COINS("coins");
        private final String apiValue;
        PaymentMethod(String apiValue) {
            this.apiValue = apiValue;
        }
        String apiValue() {
            return apiValue;
        }
    }
    /**
     * Resolved once in the constructor; its card height feeds every layout() call, so the whole
     * geometry depends on it.
     */
    private ItemStack previewStack = ItemStack.EMPTY;
    private EditBox titleBox;
    private EditBox descriptionBox;
    private EditBox priceBox;
    private StyledShopButton tabPixButton;
    private StyledShopButton tabCoinsButton;
    private PaymentMethod paymentMethod = PaymentMethod.PIX;
    private String statusMessage = "";
    private int statusColor = 0xFFF1C40F;
    /**
     * Set only by a successful showStatus, so that the onClose it triggers skips the cancel
     * payload.
     */
    private boolean skipCancel = false;
    public TrupeAddMarketScreen(AddMarketCatalog.Data data, String statusMessage) {
        super(Component.literal("Trupe Academy - Marketplace"));
        this.data = data;
        // A null or blank message keeps the empty default instead of showing an empty footer.
        if (statusMessage != null && !statusMessage.isBlank()) {
            this.statusMessage = statusMessage;
        }
        resolvePreviewStack();
    }
    /**
     * Prefers decoding the full item JSON with the level's registry access; it falls back to id
     * and count when no level is loaded, the JSON is blank, or decoding throws any exception.
     */
    private void resolvePreviewStack() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && !data.itemJson().isBlank()) {
            try {
                previewStack = ItemStackSerialization.decode(mc.level.registryAccess(), data.itemJson());
            } catch (Exception ignored) {
                previewStack = ShopItemIcons.resolve(data.itemId(), data.itemCount());
            }
        } else {
            previewStack = ShopItemIcons.resolve(data.itemId(), data.itemCount());
        }
    }
    /**
     * Built fresh on each call from the current width, height and preview card height, so init,
     * rendering and publishing all work from the same geometry.
     */
    private ShopUiTheme.AddMarketLayout layout() {
        return ShopUiTheme.addMarketLayout(width, height, ItemPreviewHelper.itemCardHeight(previewStack));
    }
    private List<Component> itemDetailLines() {
        return ItemPreviewHelper.detailLines(previewStack);
    }
    /**
     * A null message becomes empty; on success the screen closes without the cancel payload, while
     * on failure it stays open with the message in the failure colour.
     */
    public void showStatus(String message, boolean ok) {
        statusMessage = message == null ? "" : message;
        statusColor = ok ? 0xFFF1C40F : 0xFFE74C3C;
        if (ok) {
            skipCancel = true;
            onClose();
        }
    }
    /**
     * The null checks cover calls made before init has created the tab buttons.
     */
    private void switchPaymentMethod(PaymentMethod method) {
        paymentMethod = method;
        if (tabPixButton != null) {
            tabPixButton.setSelected(method == PaymentMethod.PIX);
        }
        if (tabCoinsButton != null) {
            tabCoinsButton.setSelected(method == PaymentMethod.COINS);
        }
    }
    @Override
    protected void init() {
        super.init();
        // init runs again on every resize, so old widgets must be removed or they would pile up.
        clearWidgets();
        ShopUiTheme.AddMarketLayout layout = layout();
        Font font = Minecraft.getInstance().font;
        int fieldX = layout.contentLeft() + layout.s(8);
        int fieldW = layout.contentWidth() - layout.s(16);
        addRenderableWidget(new StyledShopButton(
                layout.right() - layout.s(54), layout.top() + layout.s(10), layout.s(42), layout.s(18),
                Component.literal("X"), ShopUiTheme.ButtonStyle.GHOST, this::onClose));
        tabPixButton = new StyledShopButton(
                fieldX, layout.paymentTabsY(), layout.s(88), layout.s(24),
                Component.literal("PIX"), ShopUiTheme.ButtonStyle.TAB,
                () -> switchPaymentMethod(PaymentMethod.PIX));
        tabPixButton.setSelected(paymentMethod == PaymentMethod.PIX);
        addRenderableWidget(tabPixButton);
        tabCoinsButton = new StyledShopButton(
                fieldX + layout.s(92), layout.paymentTabsY(), layout.s(96), layout.s(24),
                Component.literal("Moedas"), ShopUiTheme.ButtonStyle.TAB,
                () -> switchPaymentMethod(PaymentMethod.COINS));
        tabCoinsButton.setSelected(paymentMethod == PaymentMethod.COINS);
        addRenderableWidget(tabCoinsButton);
        // The old values are read before the boxes are replaced so typed text survives a re-init;
        // on the first init the boxes are null and start empty.
        String titleText = titleBox == null ? "" : titleBox.getValue();
        String descText = descriptionBox == null ? "" : descriptionBox.getValue();
        String priceText = priceBox == null ? "" : priceBox.getValue();
        // Max lengths are 150 for the title, 2000 for the description and 12 for the price.
        titleBox = createField(font, fieldX, layout.titleFieldY(), fieldW, layout.s(20), "Titulo do anuncio", 150);
        titleBox.setValue(titleText);
        descriptionBox = createField(font, fieldX, layout.descFieldY(), fieldW, layout.s(32), "Descricao do anuncio", 2000);
        descriptionBox.setValue(descText);
        // The price hint follows the payment method selected at init time: "100" for coins, "0.00"
        // for PIX.
        priceBox = createField(font, fieldX, layout.priceFieldY(), layout.s(130), layout.s(20),
                paymentMethod == PaymentMethod.COINS ? "100" : "0.00", 12);
        priceBox.setValue(priceText);
        addRenderableWidget(new StyledShopButton(
                layout.publishButtonX(), layout.actionsY(), layout.s(108), layout.s(22),
                Component.literal("Publicar"), ShopUiTheme.ButtonStyle.ACCENT, this::publishListing));
        addRenderableWidget(new StyledShopButton(
                layout.cancelButtonX(), layout.actionsY(), layout.s(96), layout.s(22),
                Component.literal("Cancelar"), ShopUiTheme.ButtonStyle.GHOST, this::onClose));
    }
    /**
     * The box is inset by s(4) on both sides and is 12 tall, centred in h: h = 20 puts it at y +
     * 4, h = 32 at y + 10. It is borderless because extractRenderState draws the field
     * backgrounds.
     */
    private EditBox createField(Font font, int x, int y, int w, int h, String hint, int maxLength) {
        EditBox box = new EditBox(font, x + layout().s(4), y + (h - 12) / 2, w - layout().s(8), 12,
                Component.literal(hint));
        box.setBordered(false);
        box.setTextColor(0xFFF5F5F5);
        box.setHint(Component.literal(hint));
        box.setMaxLength(maxLength);
        addRenderableWidget(box);
        return box;
    }
    /**
     * The field values are read inside the capture callback, and a null image is sent as an empty
     * string.
     */
    private void publishListing() {
        statusMessage = "Publicando anuncio...";
        statusColor = 0xFFF1C40F;
        ShopUiTheme.AddMarketLayout layout = layout();
        int slotX = layout.contentLeft() + layout.s(8);
        // These slot coordinates must match those in extractRenderState so the capture grabs the
        // drawn 28-pixel icon; for example, a card height of 60 gives slotY = card top + 16.
        int slotY = layout.itemCardTop() + (layout.itemCardHeight() - 28) / 2;
        ItemIconCapture.captureFromScreen(slotX, slotY, 28, imageBase64 ->
                ClientPacketDistributor.sendToServer(new TrupePayloads.MarketplacePostPayload(
                        titleBox.getValue(),
                        descriptionBox.getValue(),
                        priceBox.getValue(),
                        paymentMethod.apiValue(),
                        imageBase64 == null ? "" : imageBase64
                )));
    }
    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ShopUiTheme.AddMarketLayout layout = layout();
        Font font = Minecraft.getInstance().font;
        int fieldX = layout.contentLeft() + layout.s(8);
        int fieldW = layout.contentWidth() - layout.s(16);
        int slotX = layout.contentLeft() + layout.s(8);
        int slotY = layout.itemCardTop() + (layout.itemCardHeight() - 28) / 2;
        String priceLabel = paymentMethod == PaymentMethod.COINS ? "Preco (moedas)" : "Preco (R$)";
        ShopUiTheme.drawAddMarketPanel(graphics, layout);
        ShopUiTheme.drawAddMarketHeader(graphics, font, layout);
        ShopUiTheme.drawAddMarketAccountBar(graphics, font, layout, data.siteUsername());
        ShopUiTheme.drawAddMarketItemCard(graphics, font, layout, data.itemName(), data.itemId(),
                data.itemCount(), itemDetailLines(), ItemPreviewHelper.hasMoreDetails(previewStack));
        ShopUiTheme.drawAddMarketFormArea(graphics, layout);
        ShopUiTheme.drawAddMarketFieldLabel(graphics, font, fieldX, layout.titleLabelY(), "Titulo");
        ShopUiTheme.drawFieldBackground(graphics, fieldX, layout.titleFieldY(), fieldW, layout.s(20));
        ShopUiTheme.drawAddMarketFieldLabel(graphics, font, fieldX, layout.descLabelY(), "Descricao");
        ShopUiTheme.drawFieldBackground(graphics, fieldX, layout.descFieldY(), fieldW, layout.s(32));
        ShopUiTheme.drawAddMarketFieldLabel(graphics, font, fieldX, layout.paymentLabelY(), "Forma de pagamento");
        ShopUiTheme.drawAddMarketFieldLabel(graphics, font, fieldX, layout.priceLabelY(), priceLabel);
        ShopUiTheme.drawFieldBackground(graphics, fieldX, layout.priceFieldY(), layout.s(130), layout.s(20));
        ShopUiTheme.drawAddMarketFooter(graphics, font, layout, statusMessage, statusColor);
        // Separates the panel drawing from the item slot and tooltip that follow it.
        graphics.nextStratum();
        ShopItemIcons.drawSlot(graphics, font, slotX, slotY, previewStack);
        ItemPreviewHelper.renderHoverTooltip(graphics, font, previewStack,
                mouseX, mouseY, slotX, slotY, 28);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
    @Override
    public void onClose() {
        // Every close path, including the X button, Cancelar and Escape, sends the cancel payload
        // unless a successful status set skipCancel.
        if (!skipCancel) {
            ClientPacketDistributor.sendToServer(new TrupePayloads.MarketplaceCancelPayload());
        }
        super.onClose();
    }
    @Override
    public boolean keyPressed(KeyEvent event) {
        // With no box focused, the default handling runs, so Escape closes the screen and sends
        // the cancel payload.
        if (!titleBox.isFocused() && !descriptionBox.isFocused() && !priceBox.isFocused()) {
            return super.keyPressed(event);
        }
        // With a box focused, Escape only drops focus from all three boxes, so the first press
        // keeps the screen open.
        if (event.isEscape()) {
            titleBox.setFocused(false);
            descriptionBox.setFocused(false);
            priceBox.setFocused(false);
            return true;
        }
        // The first box that reports the key as handled ends the chain.
        return titleBox.keyPressed(event) || descriptionBox.keyPressed(event) || priceBox.keyPressed(event);
    }
    @Override
    public boolean charTyped(CharacterEvent event) {
        // Characters go only to a focused box, and anything unhandled falls back to super.
        if (titleBox.isFocused() && titleBox.charTyped(event)) {
            return true;
        }
        if (descriptionBox.isFocused() && descriptionBox.charTyped(event)) {
            return true;
        }
        if (priceBox.isFocused() && priceBox.charTyped(event)) {
            return true;
        }
        return super.charTyped(event);
    }
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    @Override
    public boolean isInGameUi() {
        return true;
    }
}
