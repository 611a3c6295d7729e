/*
 * Client-side trade window for a two-player trade session. It draws the container texture, an
 * editable coin offer field, the player's and the partner's coin totals, and two click areas that
 * send trade actions to the server. Edits to the coin field are normalized to two decimals and
 * sent as action 1 only when the value actually changes. applyState pushes server snapshots back
 * into the screen. A suppress flag and lastSentCoins are shared by setCoinFieldValue and the
 * field's responder, so values the screen writes itself are not sent back. The EditBox's own text
 * is made invisible, and the screen redraws the value centered with its own blinking cursor.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.trade.TradeLayout;
import br.com.torsania.truperpg.trade.TrupeTradeMenu;
import br.com.torsania.truperpg.trade.client.TradeHitboxButton;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class TrupeTradeScreen extends AbstractContainerScreen<TrupeTradeMenu> {
    public static final Identifier TEXTURE = TrupeRpg.id("textures/gui/tradeinventory.png");

    /**
     * ARGB colors for the player's total (field at texture y 18), the partner's total (y 36) and
     * the typed input (y 62).
     */
    private static final int COLOR_SELF_COINS = 0xFF2ECC71;
    private static final int COLOR_PARTNER_COINS = 0xFFFFD54F;
    private static final int COLOR_INPUT_COINS = 0xFFF5F5F5;

    private EditBox coinsBox;
    private TradeHitboxButton confirmButton;
    /**
     * Kept as a string and refilled from the menu whenever it is blank, because sendTradeAction
     * refuses to send with a blank id.
     */
    private String sessionId = "";
    private boolean selfReady;
    /**
     * True only while setCoinFieldValue writes into the box, so the responder ignores that
     * programmatic change.
     */
    private boolean suppressCoinSend;
    /**
     * Normalized value last sent or received. The responder compares against it to skip duplicate
     * sends, and normalizeCoins falls back to it on unparsable input.
     */
    private String lastSentCoins = "";
    private String selfCoinsDisplay = "0.00";
    private String partnerCoinsDisplay = "0.00";

    public TrupeTradeScreen(TrupeTradeMenu menu, Inventory inv, Component title) {
        // 176x166 is the GUI size, and it matches the region blitted from the texture in
        // extractBackground.
        super(menu, inv, title, 176, 166);
        this.sessionId = menu.sessionId().toString();
        // Nossos widgets (botões/campos) são posicionados fora do padrão vanilla.
        // Esconde TODOS os labels/títulos padrão do container para que "Inventário"
        // e o título de topo não apareçam por cima da GUI.
        this.titleLabelX = -9999;
        this.titleLabelY = -9999;
        this.inventoryLabelX = -9999;
        this.inventoryLabelY = -9999;
    }

    public void applyState(TrupePayloads.TradeStatePayload payload) {
        if (payload == null) {
            return;
        }
        this.sessionId = payload.sessionId();
        this.selfReady = payload.selfReady();
        this.selfCoinsDisplay = formatCoinDisplay(payload.selfCoins());
        this.partnerCoinsDisplay = formatCoinDisplay(payload.partnerCoins());
        // A focused field is not overwritten, so a state update that arrives while the player is
        // typing does not replace the edit; the two totals above still refresh.
        if (this.coinsBox != null && !this.coinsBox.isFocused()) {
            this.setCoinFieldValue(payload.selfCoins());
        }
        // The button exists only after init, so a state that arrives earlier updates only the
        // fields.
        if (this.confirmButton != null) {
            this.confirmButton.setActive(this.selfReady);
        }
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on resize, so existing widgets are dropped before the box and buttons
        // are recreated at the new leftPos/topPos.
        this.clearWidgets();
        if (this.sessionId.isBlank()) {
            this.sessionId = this.menu.sessionId().toString();
        }

        // Input de moedas no campo central do layout PNG.
        int coinX = this.leftPos + TradeLayout.textureX(63);
        int coinY = this.topPos + TradeLayout.textureY(62);
        this.coinsBox = new EditBox(this.font, coinX, coinY, 50, 16, Component.literal("Moedas"));
        this.coinsBox.setMaxLength(16);
        this.coinsBox.setBordered(false);
        this.coinsBox.setTextColor(COLOR_INPUT_COINS);
        this.coinsBox.setHint(Component.literal("0.00"));
        // Initial totals come from the menu as doubles and are formatted to two decimals, then
        // passed through normalizeCoins; for example, 3.456 becomes "3.46".
        this.selfCoinsDisplay = formatCoinDisplay(String.format(Locale.ROOT, "%.2f", this.menu.selfCoins()));
        this.partnerCoinsDisplay = formatCoinDisplay(String.format(Locale.ROOT, "%.2f", this.menu.partnerCoins()));
        // The value is set before the responder is attached, and setCoinFieldValue also records it
        // as lastSentCoins, so opening the screen sends nothing.
        this.setCoinFieldValue(this.selfCoinsDisplay);
        this.coinsBox.setResponder(this::onCoinFieldChanged);
        this.addRenderableWidget(this.coinsBox);

        // The cancel area sends action code 3 with no coins and closes the screen locally without
        // waiting for a reply.
        this.addRenderableWidget(new TradeHitboxButton(this.leftPos + TradeLayout.textureX(117), this.topPos + TradeLayout.textureY(60), 52, 18, Component.literal("Cancelar trade"), () -> {
            this.sendTradeAction(3, "");
            this.onClose();
        }));

        // The label is chosen once from selfReady at init; later state updates change only the
        // button's active flag. Clicking sends action code 2.
        this.confirmButton = new TradeHitboxButton(this.leftPos + TradeLayout.textureX(8), this.topPos + TradeLayout.textureY(60), 52, 18, Component.literal(this.selfReady ? "Pronto — clique para desfazer" : "Confirmar trade"), true, () -> {
            this.sendTradeAction(2, "");
        });
        this.confirmButton.setActive(this.selfReady);
        this.addRenderableWidget(this.confirmButton);
    }

    private void sendTradeAction(int action, String coins) {
        // Falls back to the menu's id. If that is blank too, the action is dropped without any
        // feedback.
        if (this.sessionId.isBlank()) {
            this.sessionId = this.menu.sessionId().toString();
        }
        if (this.sessionId.isBlank()) {
            return;
        }
        ClientPacketDistributor.sendToServer(new TrupePayloads.TradeActionPayload(this.sessionId, action, coins));
    }

    private void setCoinFieldValue(String value) {
        if (this.coinsBox == null) {
            return;
        }
        this.suppressCoinSend = true;
        // EditBox.setValue notifies the responder, which sees suppressCoinSend and returns early,
        // so this write is not sent to the server.
        this.coinsBox.setValue(value == null ? "" : value);
        this.suppressCoinSend = false;
        // Stored in normalized form so a later identical edit is recognized as a duplicate; null
        // or blank becomes "0.00".
        this.lastSentCoins = this.normalizeCoins(value);
    }

    private void onCoinFieldChanged(String value) {
        if (this.suppressCoinSend) {
            return;
        }
        // Edits that normalize to the same text are not resent. Typing "1" and then "1." both give
        // "1.00", so only the first is sent.
        String normalized = this.normalizeCoins(value);
        if (normalized.equals(this.lastSentCoins)) {
            return;
        }
        this.lastSentCoins = normalized;
        // The player's own total shows the typed amount at once, before any server state confirms
        // it.
        this.selfCoinsDisplay = normalized;
        this.sendTradeAction(1, normalized);
    }

    private String normalizeCoins(String raw) {
        if (raw == null || raw.isBlank()) {
            return "0.00";
        }
        try {
            // Comma decimals are accepted: "2,5" parses as 2.5.
            double value = Double.parseDouble(raw.replace(',', '.').trim());
            // Rounds to cents and clamps negatives to zero. For example, 1.234 becomes 123.4,
            // rounds to 123, and gives 1.23; -5 gives 0.
            value = Math.max(0.0D, Math.round(value * 100.0D) / 100.0D);
            return String.format(Locale.ROOT, "%.2f", value);
        } catch (NumberFormatException ignored) {
            // Unparsable text such as "abc" keeps the last good value instead of resetting to
            // zero.
            return this.lastSentCoins.isBlank() ? "0.00" : this.lastSentCoins;
        }
    }

    private String formatCoinDisplay(String raw) {
        if (raw == null || raw.isBlank()) {
            return "0.00";
        }
        return this.normalizeCoins(raw);
    }

    /**
     * Negative values are clamped to zero before formatting to two decimals.
     */
    private String formatCoinDisplay(double value) {
        return String.format(Locale.ROOT, "%.2f", Math.max(0.0D, value));
    }

    private void drawCenteredCoinField(GuiGraphicsExtractor graphics, int fieldY, String value, int color) {
        String display = value == null || value.isBlank() ? "0.00" : value;
        int centerX = this.coinFieldCenterX();
        int textY = this.coinFieldTextY(fieldY);
        graphics.centeredText(this.font, display, centerX, textY, color);
    }

    /**
     * Midpoint of the 50-pixel-wide field that starts at texture x 63. Unlike the hit tests, no
     * leftPos is added, because these values are used only while drawing labels relative to the
     * container origin.
     */
    private int coinFieldCenterX() {
        return TradeLayout.textureX(63) + 25;
    }

    private int coinFieldTextY(int fieldY) {
        int coinY = TradeLayout.textureY(fieldY);
        // Offsets the text 4 pixels down into the 16-pixel-tall field.
        return coinY + 4;
    }

    private boolean isInCoinInputField(double mouseX, double mouseY) {
        int x = this.leftPos + TradeLayout.textureX(63);
        int y = this.topPos + TradeLayout.textureY(62);
        // The same 50x16 rectangle the EditBox occupies.
        return mouseX >= x && mouseX < x + 50 && mouseY >= y && mouseY < y + 16;
    }

    private boolean isInCoinDisplayField(double mouseX, double mouseY, int fieldY) {
        int x = this.leftPos + TradeLayout.textureX(63);
        int y = this.topPos + TradeLayout.textureY(fieldY);
        return mouseX >= x && mouseX < x + 50 && mouseY >= y && mouseY < y + 16;
    }

    private boolean isInCoinDisplayArea(double mouseX, double mouseY) {
        // Texture rows 18 and 36 hold the read-only totals for the player and the partner.
        return this.isInCoinDisplayField(mouseX, mouseY, 18) || this.isInCoinDisplayField(mouseX, mouseY, 36);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks inside the input focus it and are consumed, so the container handling in super
        // never sees them.
        if (this.isInCoinInputField(event.x(), event.y())) {
            if (this.coinsBox != null) {
                this.setFocused(this.coinsBox);
                this.coinsBox.mouseClicked(event, doubleClick);
            }
            return true;
        }
        // Clicks on the read-only totals are swallowed and unfocus the input.
        if (this.isInCoinDisplayArea(event.x(), event.y())) {
            if (this.coinsBox != null) {
                this.coinsBox.setFocused(false);
            }
            return true;
        }
        // Any other click unfocuses the input before normal container handling.
        if (this.coinsBox != null && this.coinsBox.isFocused()) {
            this.coinsBox.setFocused(false);
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void drawCenteredCoinCursor(GuiGraphicsExtractor graphics, int fieldY, String value) {
        if (this.coinsBox == null || !this.coinsBox.isFocused()) {
            return;
        }
        // Blinks with a 530 ms half-period: the cursor is hidden while the elapsed-time quotient
        // is even and shown while it is odd.
        if (System.currentTimeMillis() / 530L % 2L == 0L) {
            return;
        }
        String text = value == null ? "" : value;
        // Clamped because the box's cursor position may exceed the length of the string passed in.
        int cursorPos = Math.min(this.coinsBox.getCursorPosition(), text.length());
        String beforeCursor = text.substring(0, cursorPos);
        int centerX = this.coinFieldCenterX();
        int textY = this.coinFieldTextY(fieldY);
        // The text is centered, so its left edge is centerX minus half its width. The cursor then
        // sits after the width of the text before it.
        int textStartX = centerX - this.font.width(text) / 2;
        int cursorX = textStartX + this.font.width(beforeCursor);
        graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFE0E0E0);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        String rawInput = this.coinsBox != null ? this.coinsBox.getValue() : "";
        // While the player types, the own total previews the normalized input; otherwise it shows
        // the last stored total.
        String selfDisplay = (this.coinsBox != null && this.coinsBox.isFocused() && !rawInput.isBlank())
                ? this.formatCoinDisplay(rawInput)
                : this.selfCoinsDisplay;
        if (this.coinsBox != null) {
            // The EditBox's own text is drawn with zero alpha every frame, so only the centered
            // copy drawn below is visible, while the box still handles typing and cursor state.
            this.coinsBox.setTextColor(0x00000000);
        }
        // A blank field shows "0.00" in the input color.
        String inputDisplay = rawInput.isBlank() ? "0.00" : rawInput;
        this.drawCenteredCoinField(graphics, 62, inputDisplay, COLOR_INPUT_COINS);
        if (this.coinsBox != null && this.coinsBox.isFocused()) {
            this.drawCenteredCoinCursor(graphics, 62, rawInput);
        }
        this.drawCenteredCoinField(graphics, 18, selfDisplay, COLOR_SELF_COINS);
        this.drawCenteredCoinField(graphics, 36, this.partnerCoinsDisplay, COLOR_PARTNER_COINS);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the imageWidth x imageHeight region from the top-left corner of a 256x256 texture
        // sheet.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos + 0, this.topPos + 0, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 256, 256);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while the trade screen is open.
        return false;
    }
}
