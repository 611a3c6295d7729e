/*
 * Client screen for a two-party trade. It draws the trade texture, one editable coin field and two
 * read-only coin balances, and sends coin edits, confirm and cancel clicks to the server as
 * TradeActionPayload. The server pushes TradeStatePayload into applyState, which refreshes the
 * ready flag and the balances, and rewrites the field only while it is unfocused. suppressCoinSend
 * and lastSentCoins keep programmatic writes and unchanged values from sending packets. During
 * each label pass the EditBox's own text color is set to 0, and the screen draws the value
 * centered with its own blinking cursor.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.trade.TradeLayout;
import br.com.torsania.truperpg.trade.TrupeTradeMenu;
import br.com.torsania.truperpg.trade.client.TradeHitboxButton;
import br.com.torsania.truperpg.util.CoinFormat;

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
    /**
     * Background sheet, blitted from a 256x256 texture at the 176x166 image size.
     */
    public static final Identifier TEXTURE = TrupeRpg.id("textures/gui/tradeinventory.png");

    /** Saldo próprio (linha Y=18). */
    private static final int COLOR_SELF_COINS = 0xFF2ECC71;
    /** Saldo do parceiro (linha Y=36). */
    private static final int COLOR_PARTNER_COINS = 0xFFFFD54F;
    /** Digitação na caixa do próprio trade (linha Y=62). */
    private static final int COLOR_INPUT_COINS = 0xFFF5F5F5;

    /**
     * Stays null until init runs, and applyState can arrive before that, so every use checks for
     * null.
     */
    private EditBox coinsBox;
    private TradeHitboxButton confirmButton;
    /**
     * String form of the session id; a blank value means sendTradeAction drops the packet.
     */
    private String sessionId = "";
    private boolean selfReady;
    /**
     * True only while setCoinFieldValue calls setValue, so the responder ignores changes the code
     * makes itself.
     */
    private boolean suppressCoinSend;
    /**
     * Last normalized amount sent or written into the field. It is used to skip duplicate sends
     * and as the fallback when input doesn't parse.
     */
    private String lastSentCoins = "";
    private String selfCoinsDisplay = "0.00";
    private String partnerCoinsDisplay = "0.00";

    public TrupeTradeScreen(TrupeTradeMenu menu, Inventory inventory, Component title) {
        // Moving the vanilla title and inventory labels to -9999 pushes them off screen, so only
        // the custom coin text shows.
        super(menu, inventory, title, 176, 166);
        this.sessionId = menu.sessionId().toString();
        this.titleLabelX = -9999;
        this.titleLabelY = -9999;
        this.inventoryLabelX = -9999;
        this.inventoryLabelY = -9999;
    }

    /**
     * Payload coins are strings. The balance rows get the CoinFormat form, while the field gets
     * the raw self value.
     */
    public void applyState(TrupePayloads.TradeStatePayload payload) {
        if (payload == null) {
            return;
        }
        this.sessionId = payload.sessionId();
        this.selfReady = payload.selfReady();
        this.selfCoinsDisplay = formatCoinDisplay(payload.selfCoins());
        this.partnerCoinsDisplay = formatCoinDisplay(payload.partnerCoins());
        // A focused field is left alone so a server update doesn't overwrite what the player is
        // typing.
        if (this.coinsBox != null && !this.coinsBox.isFocused()) {
            setCoinFieldValue(payload.selfCoins());
        }
        if (this.confirmButton != null) {
            this.confirmButton.setActive(this.selfReady);
        }
    }

    @Override
    protected void init() {
        super.init();
        // Removes widgets from an earlier init so a rerun (for example after a resize) doesn't
        // stack duplicates.
        clearWidgets();
        if (this.sessionId.isBlank()) {
            this.sessionId = this.menu.sessionId().toString();
        }

        // Texture coordinate (63,62) is mapped through TradeLayout and offset by the GUI origin.
        // isInCoinInputField uses the same 50x16 rectangle.
        int coinX = this.leftPos + TradeLayout.textureX(63);
        int coinY = this.topPos + TradeLayout.textureY(62);
        this.coinsBox = new EditBox(this.font, coinX, coinY, 50, 16, Component.literal("Moedas"));
        this.coinsBox.setMaxLength(16);
        this.coinsBox.setBordered(false);
        this.coinsBox.setTextColor(COLOR_INPUT_COINS);
        this.coinsBox.setHint(Component.literal("0.00"));
        // Locale.ROOT keeps '.' as the decimal separator so the string parses back. For example,
        // 12.5 becomes "12.50" and is then passed to CoinFormat.format(12.5).
        this.selfCoinsDisplay = formatCoinDisplay(String.format(Locale.ROOT, "%.2f", this.menu.selfCoins()));
        this.partnerCoinsDisplay = formatCoinDisplay(String.format(Locale.ROOT, "%.2f", this.menu.partnerCoins()));
        // Done before setResponder, so filling in the initial value can't trigger a send.
        setCoinFieldValue(this.selfCoinsDisplay);
        this.coinsBox.setResponder(this::onCoinFieldChanged);
        this.addRenderableWidget(this.coinsBox);

        this.addRenderableWidget(new TradeHitboxButton(
                this.leftPos + TradeLayout.textureX(117),
                this.topPos + TradeLayout.textureY(60),
                52,
                18,
                Component.literal("Cancelar trade"),
                () -> {
                    // The cancel action goes out before the screen closes. Its value is empty.
                    sendTradeAction(3, "");
                    this.onClose();
                }
        ));
        this.confirmButton = new TradeHitboxButton(
                this.leftPos + TradeLayout.textureX(8),
                this.topPos + TradeLayout.textureY(60),
                52,
                18,
                Component.literal(this.selfReady ? "Pronto — clique para desfazer" : "Confirmar trade"),
                true,
                () -> sendTradeAction(2, "")
        );
        // The button's active state mirrors selfReady. The label is picked only when init runs.
        this.confirmButton.setActive(this.selfReady);
        this.addRenderableWidget(this.confirmButton);
    }

    private void sendTradeAction(int action, String value) {
        // Falls back to the menu's session id when none is set. If that is blank too, nothing is
        // sent.
        if (this.sessionId.isBlank()) {
            this.sessionId = this.menu.sessionId().toString();
        }
        if (this.sessionId.isBlank()) {
            return;
        }
        ClientPacketDistributor.sendToServer(new TrupePayloads.TradeActionPayload(this.sessionId, action, value));
    }

    private void setCoinFieldValue(String value) {
        if (this.coinsBox == null) {
            return;
        }
        this.suppressCoinSend = true;
        this.coinsBox.setValue(value == null ? "" : value);
        this.suppressCoinSend = false;
        // Recording the normalized value means retyping the same amount sends nothing. For
        // example, a payload "5" stores "5.00", so typing "5.00" afterwards produces no packet.
        this.lastSentCoins = normalizeCoins(value);
    }

    private void onCoinFieldChanged(String value) {
        // Every keystroke that changes the value reaches this method. Only a new normalized amount
        // is sent, as action 1.
        if (this.suppressCoinSend) {
            return;
        }
        String normalized = normalizeCoins(value);
        if (normalized.equals(this.lastSentCoins)) {
            return;
        }
        this.lastSentCoins = normalized;
        // The self balance row shows the plain two-decimal string until the next applyState
        // replaces it with the CoinFormat form.
        this.selfCoinsDisplay = normalized;
        sendTradeAction(1, normalized);
    }

    /**
     * Accepts a comma as the decimal separator, rounds to cents and clamps negatives to zero. For
     * example, "3,456" becomes 3.456, then round(345.6)=346, giving "3.46"; "-2" gives "0.00".
     * Unparsable text returns the last sent amount, or "0.00" if none.
     */
    private String normalizeCoins(String raw) {
        if (raw == null || raw.isBlank()) {
            return "0.00";
        }
        try {
            double value = Double.parseDouble(raw.replace(',', '.').trim());
            value = Math.max(0.0D, Math.round(value * 100.0D) / 100.0D);
            return String.format(Locale.ROOT, "%.2f", value);
        } catch (NumberFormatException ex) {
            return this.lastSentCoins.isBlank() ? "0.00" : this.lastSentCoins;
        }
    }

    /**
     * Unlike normalizeCoins, this only clamps, with no rounding. Unparsable input shows as zero
     * instead of the previous value.
     */
    private String formatCoinDisplay(String raw) {
        if (raw == null || raw.isBlank()) {
            return CoinFormat.format(0.0D);
        }
        try {
            double value = Double.parseDouble(raw.replace(',', '.').trim());
            return CoinFormat.format(Math.max(0.0D, value));
        } catch (NumberFormatException ex) {
            return CoinFormat.format(0.0D);
        }
    }

    private String formatCoinDisplay(double value) {
        return CoinFormat.format(Math.max(0.0D, value));
    }

    /** Mesmo centro X do EditBox (textureX 63 + metade da largura 50). */
    private void drawCenteredCoinField(GuiGraphicsExtractor graphics, int fieldY, String value, int color) {
        String display = value == null || value.isBlank() ? "0.00" : value;
        // These positions omit leftPos and topPos, unlike the hit tests, matching the coordinate
        // space of the label pass.
        int centerX = coinFieldCenterX();
        int textY = coinFieldTextY(fieldY);
        graphics.centeredText(this.font, display, centerX, textY, color);
    }

    private int coinFieldCenterX() {
        return TradeLayout.textureX(63) + 25;
    }

    private int coinFieldTextY(int fieldY) {
        int coinY = TradeLayout.textureY(fieldY);
        // The text sits 4 pixels below the field's top edge, inside its 16-pixel height.
        return coinY + 4;
    }

    private boolean isInCoinInputField(double mouseX, double mouseY) {
        int x = this.leftPos + TradeLayout.textureX(63);
        int y = this.topPos + TradeLayout.textureY(62);
        // Bounds are half-open, so x+50 and y+16 fall outside the field.
        return mouseX >= x && mouseX < x + 50 && mouseY >= y && mouseY < y + 16;
    }

    private boolean isInCoinDisplayField(double mouseX, double mouseY, int fieldY) {
        int x = this.leftPos + TradeLayout.textureX(63);
        int y = this.topPos + TradeLayout.textureY(fieldY);
        return mouseX >= x && mouseX < x + 50 && mouseY >= y && mouseY < y + 16;
    }

    private boolean isInCoinDisplayArea(double mouseX, double mouseY) {
        // Rows 18 and 36 are the self and partner balance rows. Both share the field's x position
        // and size.
        return isInCoinDisplayField(mouseX, mouseY, 18) || isInCoinDisplayField(mouseX, mouseY, 36);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click in the input field focuses the box and forwards the click to it. A click on a
        // balance row is consumed and removes focus. Any other click first removes focus, then
        // goes to default container handling.
        if (isInCoinInputField(event.x(), event.y())) {
            if (this.coinsBox != null) {
                this.setFocused(this.coinsBox);
                this.coinsBox.mouseClicked(event, doubleClick);
            }
            return true;
        }
        if (isInCoinDisplayArea(event.x(), event.y())) {
            if (this.coinsBox != null) {
                this.coinsBox.setFocused(false);
            }
            return true;
        }
        if (this.coinsBox != null && this.coinsBox.isFocused()) {
            this.coinsBox.setFocused(false);
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** Cursor centralizado seguindo o texto. */
    private void drawCenteredCoinCursor(GuiGraphicsExtractor graphics, int fieldY, String value) {
        if (this.coinsBox == null || !this.coinsBox.isFocused()) {
            return;
        }
        // Blinks with a 530 ms half-period and draws only on odd halves. For example, at 1060 ms,
        // 1060/530=2 is even, so the cursor is hidden.
        if ((System.currentTimeMillis() / 530L) % 2L == 0L) {
            return;
        }

        String text = value == null ? "" : value;
        // Clamped to the text length so substring can't go out of range.
        int cursorPos = Math.min(this.coinsBox.getCursorPosition(), text.length());
        String beforeCursor = text.substring(0, cursorPos);
        int centerX = coinFieldCenterX();
        int textY = coinFieldTextY(fieldY);
        // Mirrors the start point of centeredText, so the cursor lands right after the characters
        // before it.
        int textStartX = centerX - this.font.width(text) / 2;
        int cursorX = textStartX + this.font.width(beforeCursor);
        graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFE0E0E0);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        String rawInput = this.coinsBox != null ? this.coinsBox.getValue() : "";
        // While the player types, the self balance row previews the typed amount through
        // CoinFormat. Otherwise it shows the stored display.
        String selfDisplay = this.coinsBox != null && this.coinsBox.isFocused() && !rawInput.isBlank()
                ? formatCoinDisplay(rawInput)
                : this.selfCoinsDisplay;
        if (this.coinsBox != null) {
            this.coinsBox.setTextColor(0);
        }
        // An empty field still shows "0.00" in the input row.
        String inputDisplay = rawInput.isBlank() ? "0.00" : rawInput;
        drawCenteredCoinField(graphics, 62, inputDisplay, COLOR_INPUT_COINS);
        if (this.coinsBox != null && this.coinsBox.isFocused()) {
            drawCenteredCoinCursor(graphics, 62, rawInput);
        }
        drawCenteredCoinField(graphics, 18, selfDisplay, COLOR_SELF_COINS);
        drawCenteredCoinField(graphics, 36, this.partnerCoinsDisplay, COLOR_PARTNER_COINS);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos + 0, this.topPos + 0, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 256, 256);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the trade is open.
        return false;
    }
}
