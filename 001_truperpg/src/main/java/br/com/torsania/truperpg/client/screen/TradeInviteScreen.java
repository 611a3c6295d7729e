/*
 * Asks the player to accept or refuse a trade invite from another player. Pressing either button
 * sends a TradeInviteResponsePayload with the invite id and the choice to the server, then closes
 * the screen. The screen dims the world, draws a centered box with the inviter's name, and lets
 * the buttons render on top.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class TradeInviteScreen extends Screen {
    private final String inviteId;
    private final String fromName;

    public TradeInviteScreen(String inviteId, String fromName) {
        super(Component.literal("Convite de Trade"));
        this.inviteId = inviteId;
        // A null name is shown as "Jogador" so the message line never prints "null".
        this.fromName = fromName == null ? "Jogador" : fromName;
    }

    @Override
    protected void init() {
        super.init();
        int cx = this.width / 2;
        int cy = this.height / 2;
        int btnW = 100;
        int btnH = 22;

        // Both buttons start 20 pixels below the vertical centre, 8 pixels either side of the
        // horizontal centre. With the 100-pixel box, which spans centre ±50, they sit inside its
        // lower part.
        this.addRenderableWidget(new StyledShopButton(cx - btnW - 8, cy + 20, btnW, btnH,
                Component.literal("Recusar"), ShopUiTheme.ButtonStyle.GHOST, () -> respond(false)));
        this.addRenderableWidget(new StyledShopButton(cx + 8, cy + 20, btnW, btnH,
                Component.literal("Aceitar"), ShopUiTheme.ButtonStyle.ACCENT, () -> respond(true)));
    }

    private void respond(boolean accept) {
        ClientPacketDistributor.sendToServer(new TrupePayloads.TradeInviteResponsePayload(inviteId, accept));
        // Closing right after sending makes each invite screen send one response at most.
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xC0000000);
        // The box is at most 320 pixels wide and keeps a 20-pixel margin on each side on narrow
        // windows.
        int boxW = Math.min(320, this.width - 40);
        int boxH = 100;
        int x = (this.width - boxW) / 2;
        int y = (this.height - boxH) / 2;
        // Filling one pixel larger in orange first, then the dark box, leaves a 1-pixel orange
        // border.
        graphics.fill(x - 1, y - 1, x + boxW + 1, y + boxH + 1, 0xFFE67E22);
        graphics.fill(x, y, x + boxW, y + boxH, 0xFF1A1A1A);
        ShopUiTheme.scaledCenteredText(graphics, this.font, "Convite de Trade", this.width / 2, y + 16, 0xFFE67E22, 1.0f);
        ShopUiTheme.scaledCenteredText(graphics, this.font, fromName + " quer trocar itens/moedas com voce.", this.width / 2,
                y + 48, 0xFFF5F5F5, 0.92f);
        // The superclass is called last so that the buttons are drawn above the box.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the invite is open.
        return false;
    }
}
