/*
 * Shows a scrollable list of wiki summaries from a catalog and lets the player ask the server for
 * one wiki's detail. The constructor keeps the catalog, falling back to an empty one, and requests
 * every cover and banner image in advance. init adds a close button, adds scroll buttons when the
 * entries overflow the rows, and adds one "Abrir" button per visible row. scrollOffset is read
 * both by button building and by rendering, so each scroll rebuilds the row buttons so that their
 * callbacks match the rows drawn. showStatus is public so that callers can replace the footer text
 * after a request.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.wiki.WikiCatalog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class TrupeWikiScreen extends Screen {

    /**
     * Never null after construction, because the constructor substitutes an empty catalog.
     */
    private WikiCatalog.CatalogData catalog;
    /**
     * Index of the catalog entry shown in row 0. scroll keeps it between 0 and the entry count
     * minus the visible rows.
     */
    private int scrollOffset;
    private String statusMessage = "";
    /**
     * Footer text colour. showStatus switches it between this starting value (ok) and the error
     * value.
     */
    private int statusColor = 0xFFF1C40F;

    /**
     * Tracks only the per-row buttons, so rebuildOpenButtons can remove them without touching the
     * close and scroll buttons.
     */
    private final List<StyledShopButton> openButtons = new ArrayList<>();

    public TrupeWikiScreen(WikiCatalog.CatalogData catalog, String statusMessage) {
        super(Component.literal("Nexo Craft - Wiki de Mods"));
        this.catalog = catalog != null ? catalog : WikiCatalog.CatalogData.empty();
        // A null or blank status keeps the empty default, so the footer starts with no text.
        if (statusMessage != null && !statusMessage.isBlank()) {
            this.statusMessage = statusMessage;
        }
        preloadCovers();
    }

    /**
     * A null message becomes empty text. ok=true restores the same colour the screen starts with.
     */
    public void showStatus(String message, boolean ok) {
        this.statusMessage = message != null ? message : "";
        this.statusColor = ok ? 0xFFF1C40F : 0xFFE74C3C;
    }

    public WikiCatalog.CatalogData catalogData() {
        return catalog;
    }

    /**
     * Queues each wiki's cover and banner with SiteAvatarCache up front so they can be drawn once
     * rows appear.
     */
    private void preloadCovers() {
        for (WikiCatalog.WikiSummary wiki : catalog.wikis()) {
            SiteAvatarCache.request(wiki.coverImage());
            SiteAvatarCache.request(wiki.bannerImage());
        }
    }

    /**
     * Rows, buttons and scroll limits all read the list through this method, and it returns the
     * whole catalog unfiltered.
     */
    private List<WikiCatalog.WikiSummary> visibleItems() {
        return catalog.wikis();
    }

    private void openWiki(WikiCatalog.WikiSummary wiki) {
        this.showStatus("Carregando wiki...", true);
        // Sends the "detail" action with the wiki slug and an empty third field. The footer keeps
        // showing the loading text until showStatus is called again or the screen is replaced.
        ClientPacketDistributor.sendToServer(new TrupePayloads.WikiActionPayload("detail", wiki.slug(), ""));
    }

    @Override
    protected void init() {
        super.init();
        // init also runs after a resize, so clearing the widgets and the tracked list prevents
        // duplicate buttons.
        this.clearWidgets();
        openButtons.clear();

        ShopUiTheme.Layout layout = ShopUiTheme.layout(this.width, this.height);

        this.addRenderableWidget(new StyledShopButton(
                layout.right() - layout.s(54),
                layout.top() + layout.s(10),
                layout.s(42),
                layout.s(18),
                Component.literal("X"),
                ShopUiTheme.ButtonStyle.GHOST,
                this::onClose
        ));

        addScrollControls(layout);
        rebuildOpenButtons(layout);
    }

    private void addScrollControls(ShopUiTheme.Layout layout) {
        // Scroll buttons appear only when entries exceed the visible rows. For example, 5 entries
        // in 6 rows get none.
        if (visibleItems().size() <= layout.visibleRows()) {
            return;
        }

        int listTop = layout.listTop();
        int listBottom = layout.listBottom();
        ShopUiTheme.ScrollBar bar = ShopUiTheme.scrollBar(layout, listTop, listBottom);

        this.addRenderableWidget(new StyledShopButton(
                bar.upX(),
                bar.upY(),
                bar.btnW(),
                bar.btnH(),
                Component.literal("^"),
                ShopUiTheme.ButtonStyle.SCROLL,
                () -> scroll(-1)));
        this.addRenderableWidget(new StyledShopButton(
                bar.downX(),
                bar.downY(),
                bar.btnW(),
                bar.btnH(),
                Component.literal("v"),
                ShopUiTheme.ButtonStyle.SCROLL,
                () -> scroll(1)));
    }

    private void scroll(int direction) {
        ShopUiTheme.Layout layout = ShopUiTheme.layout(this.width, this.height);
        // Example: 10 entries and 6 visible rows give maxOffset 4. Scrolling down at 4 stays at 4,
        // and scrolling up at 0 stays at 0.
        int maxOffset = Math.max(0, visibleItems().size() - layout.visibleRows());
        this.scrollOffset = Math.max(0, Math.min(maxOffset, this.scrollOffset + direction));
        // Only the row buttons depend on the offset, so the close and scroll buttons are left in
        // place.
        rebuildButtons();
    }

    private void rebuildButtons() {
        ShopUiTheme.Layout layout = ShopUiTheme.layout(this.width, this.height);
        rebuildOpenButtons(layout);
    }

    private void rebuildOpenButtons(ShopUiTheme.Layout layout) {
        // Old row buttons must go first, or buttons wired to the previous offset would remain and
        // open the wrong wikis.
        for (StyledShopButton button : openButtons) {
            this.removeWidget(button);
        }
        openButtons.clear();

        List<WikiCatalog.WikiSummary> items = visibleItems();
        for (int i = 0; i < layout.visibleRows(); i++) {
            int index = this.scrollOffset + i;
            // Stops early when the last page is only partly filled.
            if (index >= items.size()) {
                break;
            }
            // The final local is captured by the lambda, so each button opens its own row's wiki.
            final WikiCatalog.WikiSummary wiki = items.get(index);
            int rowY = ShopUiTheme.mailboxRowY(layout, i);
            // Centres a 22-unit button within the row height less 8 units. If s returns its
            // argument and rowHeight is 40, then (40-8-22)/2 = 5, so the button sits 5 below rowY.
            int btnY = rowY + (layout.rowHeight() - layout.s(8) - layout.s(22)) / 2;
            StyledShopButton open = new StyledShopButton(
                    layout.cardLeft() + layout.cardWidth() - layout.s(82),
                    btnY,
                    layout.s(76),
                    layout.s(22),
                    Component.literal("Abrir"),
                    ShopUiTheme.ButtonStyle.ACCENT,
                    () -> openWiki(wiki));
            openButtons.add(open);
            this.addRenderableWidget(open);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ShopUiTheme.Layout layout = ShopUiTheme.layout(this.width, this.height);
        Font font = Minecraft.getInstance().font;
        List<WikiCatalog.WikiSummary> items = visibleItems();

        ShopUiTheme.drawPanel(graphics, layout);
        ShopUiTheme.drawWikiHeader(graphics, font, layout);
        ShopUiTheme.drawWikiInfoBar(graphics, font, layout, items.size());
        ShopUiTheme.drawTabDivider(graphics, layout);

        if (!items.isEmpty()) {
            for (int i = 0; i < layout.visibleRows(); i++) {
                int index = this.scrollOffset + i;
                if (index >= items.size()) {
                    break;
                }
                ShopUiTheme.drawWikiRow(graphics, font, layout, i, items.get(index));
            }
        } else {
            ShopUiTheme.drawEmptyState(graphics, font, layout,
                    "Nenhuma wiki encontrada",
                    "Crie guias em nexocraft.example/wiki");
        }

        int listTop = layout.listTop();
        int listBottom = layout.listBottom();
        // Uses the same overflow test as addScrollControls, so the track is shown exactly when the
        // scroll buttons exist.
        if (items.size() > layout.visibleRows()) {
            ShopUiTheme.drawListDivider(graphics, layout, listTop, listBottom);
            ShopUiTheme.drawScrollTrack(graphics, layout, listTop, listBottom, items.size(), this.scrollOffset);
        }
        ShopUiTheme.drawFooter(graphics, font, layout, statusMessage, statusColor);

        // Covers are drawn after nextStratum, in a later layer than the panel and row backgrounds
        // drawn above.
        graphics.nextStratum();
        for (int i = 0; i < layout.visibleRows(); i++) {
            int index = this.scrollOffset + i;
            if (index >= items.size()) {
                break;
            }
            ShopUiTheme.drawWikiRowCover(graphics, font, layout, i, items.get(index));
        }

        // Called last so the widgets are drawn over the panel and rows.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }

    /**
     * Wheel up moves one row toward the top. The event is always reported as handled, even at the
     * scroll limits.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY > 0) {
            scroll(-1);
        } else if (scrollY < 0) {
            scroll(1);
        }
        return true;
    }
}
