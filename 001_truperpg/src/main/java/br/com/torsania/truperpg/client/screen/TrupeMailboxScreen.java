/*
 * Shows a scrolling list of mailbox items on the client and lets the player claim each visible
 * item by sending its id to the server in a MailboxClaimPayload. init places the close button, the
 * scroll arrows and one claim button per visible row. Claim buttons are also kept in claimButtons,
 * so scrolling can swap just those widgets without rebuilding the others. updateMailbox takes new
 * data and a status line from outside, resets the scroll and lays the screen out again. Rendering
 * draws the panel, the rows or an empty state, the scroll track and the footer, then draws icons
 * and tooltips in a later stratum.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.mailbox.MailboxCatalog;
import br.com.torsania.truperpg.network.TrupePayloads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class TrupeMailboxScreen extends Screen {

    private MailboxCatalog.Data mailbox;
    
    /**
     * Index of the first item shown. scroll keeps it between 0 and the item count minus the
     * visible row count.
     */
    private int scrollOffset;
    private String statusMessage = "";
    private int statusColor = 0xFFF1C40F;
    /**
     * Holds only the claim widgets, so rebuildClaimButtons can remove them one by one and leave
     * the close and scroll buttons in place.
     */
    private final java.util.List<StyledShopButton> claimButtons = new java.util.ArrayList<>();

    public TrupeMailboxScreen(MailboxCatalog.Data mailbox, String statusMessage) {
        super(Component.literal("Trupe Academy - Mochila"));
        this.mailbox = mailbox;
        // A null or blank message keeps the default empty status.
        if (statusMessage != null && !statusMessage.isBlank()) {
            this.statusMessage = statusMessage;
        }
    }

    /**
     * When newMailbox is null, the current data and scroll position stay as they are and only the
     * status changes. init already builds claim buttons, and the later rebuild removes those
     * first, so no row gets two buttons.
     */
    public void updateMailbox(MailboxCatalog.Data newMailbox, String message, boolean ok) {
        if (newMailbox != null) {
            this.mailbox = newMailbox;
            this.scrollOffset = 0;
            // The scroll arrows depend on the list size, so the widgets are laid out again.
            this.init();
        }
        if (message != null && !message.isBlank()) showStatus(message, ok);
        rebuildButtons();
    }

    public void showStatus(String message, boolean ok) {
        this.statusMessage = message == null ? "" : message;
        // Gold for success, red for failure.
        this.statusColor = ok ? 0xFFF1C40F : 0xFFE74C3C;
    }

    private List<MailboxCatalog.MailItem> visibleItems() {
        return mailbox.items();
    }

    @Override
    protected void init() {
        super.init();
        // claimButtons is cleared together with the widgets so it never holds buttons that were
        // already removed from the screen.
        this.clearWidgets();
        claimButtons.clear();
        ShopUiTheme.Layout layout = ShopUiTheme.layout(width, height);
        
        this.addRenderableWidget(new StyledShopButton(
                layout.right() - layout.s(54),
                layout.top() + layout.s(10),
                layout.s(42),
                layout.s(18),
                Component.literal("X"),
                ShopUiTheme.ButtonStyle.GHOST,
                this::onClose));

        addScrollControls(layout);
        rebuildClaimButtons(layout);
    }

    private void addScrollControls(ShopUiTheme.Layout layout) {
        // Arrows appear only when the list overflows. With 4 visible rows, 5 items get arrows and
        // 4 items do not.
        if (visibleItems().size() <= layout.visibleRows()) return;
        int listTop = layout.listTop();
        int listBottom = layout.listBottom();
        ShopUiTheme.ScrollBar bar = ShopUiTheme.scrollBar(layout, listTop, listBottom);
        this.addRenderableWidget(new StyledShopButton(
                bar.upX(), bar.upY(), bar.btnW(), bar.btnH(),
                Component.literal("^"), ShopUiTheme.ButtonStyle.SCROLL, () -> scroll(-1)));
        this.addRenderableWidget(new StyledShopButton(
                bar.downX(), bar.downY(), bar.btnW(), bar.btnH(),
                Component.literal("v"), ShopUiTheme.ButtonStyle.SCROLL, () -> scroll(1)));
    }

    private void scroll(int direction) {
        ShopUiTheme.Layout layout = ShopUiTheme.layout(width, height);
        // With 10 items and 4 rows, maxOffset is 6. An offset of 6 plus 1 is clamped back to 6.
        int maxOffset = Math.max(0, visibleItems().size() - layout.visibleRows());
        scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset + direction));
        rebuildButtons();
    }

    private void rebuildButtons() {
        ShopUiTheme.Layout layout = ShopUiTheme.layout(width, height);
        rebuildClaimButtons(layout);
    }

    private void rebuildClaimButtons(ShopUiTheme.Layout layout) {
        // Old claim widgets are detached from the screen before the list forgets them.
        for (StyledShopButton button : claimButtons) this.removeWidget(button);
        claimButtons.clear();
        // An unlinked account gets no claim buttons. The render pass shows the not-linked empty
        // state instead.
        if (!mailbox.linked()) return;
        List<MailboxCatalog.MailItem> items = visibleItems();
        for (int i = 0; i < layout.visibleRows(); i++) {
            int index = scrollOffset + i;
            if (index >= items.size()) break;
            MailboxCatalog.MailItem item = items.get(index);
            int rowY = ShopUiTheme.mailboxRowY(layout, i);
            // Centres the button vertically in the row, less s(8). For example, rowHeight 40 with
            // s as identity gives btnY = rowY + (40 - 8 - 22) / 2 = rowY + 5.
            int btnY = rowY + (layout.rowHeight() - layout.s(8) - layout.s(22)) / 2;
            StyledShopButton claim = new StyledShopButton(
                    layout.cardLeft() + layout.cardWidth() - layout.s(82),
                    btnY,
                    layout.s(76),
                    layout.s(22),
                    Component.literal("Resgatar"),
                    ShopUiTheme.ButtonStyle.ACCENT,
                    () -> claimItem(item));
            claimButtons.add(claim);
            this.addRenderableWidget(claim);
        }
    }

    private void claimItem(MailboxCatalog.MailItem item) {
        // Only the item id is sent. The local list is left unchanged here.
        ClientPacketDistributor.sendToServer(new TrupePayloads.MailboxClaimPayload(item.id()),
                new CustomPacketPayload[0]);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ShopUiTheme.Layout layout = ShopUiTheme.layout(width, height);
        Font font = Minecraft.getInstance().font;
        List<MailboxCatalog.MailItem> items = visibleItems();

        ShopUiTheme.drawPanel(graphics, layout);
        ShopUiTheme.drawMailboxHeader(graphics, font, layout);
        // The info bar gets an empty username when the account is not linked.
        ShopUiTheme.drawMailboxInfoBar(graphics, font, layout,
                mailbox.linked() ? mailbox.siteUsername() : "",
                items.size(),
                mailbox.linked());
        ShopUiTheme.drawTabDivider(graphics, layout);

        if (!mailbox.linked()) {
            ShopUiTheme.drawEmptyState(graphics, font, layout, "Conta nao vinculada", "Use /trupe link no servidor");
        } else if (!items.isEmpty()) {
            for (int i = 0; i < layout.visibleRows(); i++) {
                int index = scrollOffset + i;
                if (index >= items.size()) break;
                ShopUiTheme.drawMailboxRow(graphics, font, layout, i, items.get(index));
            }
        } else {
            ShopUiTheme.drawEmptyState(graphics, font, layout, "Mochila vazia", "Compras in-game aparecem aqui");
        }
        int listTop = layout.listTop();
        int listBottom = layout.listBottom();
        // Uses the same overflow test as addScrollControls, so the track and the arrows appear
        // together.
        if (items.size() > layout.visibleRows()) {
            ShopUiTheme.drawListDivider(graphics, layout, listTop, listBottom);
            ShopUiTheme.drawScrollTrack(graphics, layout, listTop, listBottom, items.size(), scrollOffset);
        }
        ShopUiTheme.drawFooter(graphics, font, layout, statusMessage, statusColor);

        // Icons and tooltips are drawn in a later stratum so they sit above the rows
        graphics.nextStratum();
        if (mailbox.linked()) {
            for (int i = 0; i < layout.visibleRows(); i++) {
                int index = scrollOffset + i;
                if (index >= items.size()) break;
                MailboxCatalog.MailItem item = items.get(index);
                ShopUiTheme.drawMailboxRowIcon(graphics, font, layout, i, item);
                ShopUiTheme.drawMailboxRowIconTooltip(graphics, font, layout, i, item, mouseX, mouseY);
            }
        }
        // Called last, so the widgets are drawn over the panel and the rows.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY moves toward the start of the list. It always returns true, even when
        // there is nothing to scroll.
        if (scrollY > 0) scroll(-1);
        else if (scrollY < 0) scroll(1);
        return true;
    }
}
