/*
 * Shows one wiki topic: a header, plain text wrapped into lines that scroll one line at a time,
 * and an optional strip of gallery images. The catalog and parent detail are kept only so the back
 * button can rebuild TrupeWikiDetailScreen. Null inputs become empty values, and a view or topic
 * that is missing is drawn as an unavailable message. maxScroll and rendering use the same
 * geometry (content top, 84-unit gallery reserve, line height), so the scroll limit matches the
 * number of wrapped lines that fit.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.wiki.WikiCatalog;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TrupeWikiTopicScreen extends Screen {

    /**
     * Kept together with parentDetail only to rebuild the previous screen in goBack.
     */
    private final WikiCatalog.CatalogData catalog;
    private final WikiCatalog.DetailData parentDetail;
    private final WikiCatalog.TopicData topicData;

    /**
     * Number of wrapped text lines skipped at the top of the content.
     */
    private int scrollOffset;
    private String statusMessage = "";

    public TrupeWikiTopicScreen(
            WikiCatalog.CatalogData catalog,
            WikiCatalog.DetailData parentDetail,
            WikiCatalog.TopicData topicData,
            String statusMessage) {
        super(Component.literal("Nexo Craft - Topico"));
        this.catalog = catalog != null ? catalog : WikiCatalog.CatalogData.empty();
        this.parentDetail = parentDetail != null ? parentDetail : WikiCatalog.DetailData.empty();
        this.topicData = topicData != null ? topicData : WikiCatalog.TopicData.empty();
        if (statusMessage != null && !statusMessage.isBlank()) {
            this.statusMessage = statusMessage;
        }
        // Requests every gallery image path in advance so the strip can show them.
        preloadImages();
    }

    private void preloadImages() {
        // view() can be null. maxScroll and the renderer test for this case as well.
        if (topicData.view() == null) {
            return;
        }
        for (WikiCatalog.WikiImage image : topicData.view().images()) {
            SiteAvatarCache.request(image.path());
        }
    }

    private void goBack() {
        // Builds a new detail screen from the kept data and passes null as its status.
        Minecraft.getInstance().setScreen(new TrupeWikiDetailScreen(catalog, parentDetail, null));
    }

    @Override
    protected void init() {
        super.init();
        // init runs again after a resize, so clearing first avoids duplicate buttons.
        this.clearWidgets();

        ShopUiTheme.WikiDetailLayout layout = ShopUiTheme.wikiDetailLayout(this.width, this.height);
        this.addRenderableWidget(new StyledShopButton(
                layout.left() + layout.s(10),
                layout.top() + layout.s(8),
                layout.s(52),
                layout.s(18),
                Component.literal("< Voltar"),
                ShopUiTheme.ButtonStyle.GHOST,
                this::goBack));

        this.addRenderableWidget(new StyledShopButton(
                layout.right() - layout.s(54),
                layout.top() + layout.s(8),
                layout.s(42),
                layout.s(18),
                Component.literal("X"),
                ShopUiTheme.ButtonStyle.GHOST,
                this::onClose));

        // Scroll buttons exist only when text overflows. Because maxScroll depends on the current
        // size, a resize re-evaluates this through init.
        if (maxScroll(layout) > 0) {
            this.addRenderableWidget(new StyledShopButton(
                    layout.right() - layout.s(36),
                    layout.topicContentTop() + layout.s(8),
                    layout.s(24),
                    layout.s(16),
                    Component.literal("^"),
                    ShopUiTheme.ButtonStyle.SCROLL,
                    () -> scrollContent(-1)));
            this.addRenderableWidget(new StyledShopButton(
                    layout.right() - layout.s(36),
                    layout.contentBottom() - layout.s(24),
                    layout.s(24),
                    layout.s(16),
                    Component.literal("v"),
                    ShopUiTheme.ButtonStyle.SCROLL,
                    () -> scrollContent(1)));
        }
    }

    /**
     * Example with s returning its argument, topicContentTop 100, contentBottom 300 and font
     * lineHeight 9 (so a line is 11): with a gallery the span is 110 to 204, giving 94/11 = 8
     * lines. Without a gallery it is 110 to 288, giving 16 lines. At least 1 is always returned.
     */
    private int visibleTextLines(ShopUiTheme.WikiDetailLayout layout, boolean hasGallery) {
        int contentTop = layout.topicContentTop() + layout.s(10);
        // Must equal the galleryReserve in extractRenderState, or the scroll limit and the drawn
        // text would disagree.
        int galleryReserve = hasGallery ? layout.s(84) : 0;
        int contentBottom = layout.contentBottom() - layout.s(6) - galleryReserve - layout.s(6);
        // One wrapped text line per lineH that drawWikiWrappedContent uses
        return Math.max(1, (contentBottom - contentTop) / Math.max(10, Minecraft.getInstance().font.lineHeight + 2));
    }

    /**
     * Returns how many wrapped lines exceed the visible ones, or 0 when there is no topic. For
     * example, 20 lines with 8 visible gives 12.
     */
    private int maxScroll(ShopUiTheme.WikiDetailLayout layout) {
        if (topicData.view() == null || topicData.view().topic() == null) {
            return 0;
        }
        Font font = Minecraft.getInstance().font;
        // Same width the renderer wraps to, so the line count matches the drawn text.
        int contentW = layout.cardWidth() - layout.s(20);
        boolean hasGallery = !topicData.view().images().isEmpty();
        int lineCount = ShopUiTheme.wikiWrappedLineCount(font, topicData.view().topic().contentPlain(), contentW);
        return Math.max(0, lineCount - visibleTextLines(layout, hasGallery));
    }

    private void scrollContent(int direction) {
        ShopUiTheme.WikiDetailLayout layout = ShopUiTheme.wikiDetailLayout(this.width, this.height);
        // Only the offset changes. Nothing is rebuilt because no widget depends on it, and the
        // next frame reads the new value.
        this.scrollOffset = Math.max(0, Math.min(maxScroll(layout), this.scrollOffset + direction));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ShopUiTheme.WikiDetailLayout layout = ShopUiTheme.wikiDetailLayout(this.width, this.height);
        Font font = Minecraft.getInstance().font;

        ShopUiTheme.drawWikiTopicPanel(graphics, layout);

        // The unavailable path still draws the footer and calls super, so the back and close
        // buttons keep working.
        if (topicData.view() == null || topicData.view().topic() == null) {
            graphics.centeredText(font, "Topico indisponivel", layout.centerX(), layout.centerY(), 0xFFE74C3C);
            ShopUiTheme.drawWikiDetailFooter(graphics, font, layout, statusMessage, 0xFFF1C40F);
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            return;
        }

        WikiCatalog.WikiTopicDetail topic = topicData.view().topic();
        WikiCatalog.WikiRef wiki = topicData.view().wiki();
        List<WikiCatalog.WikiImage> images = topicData.view().images();
        boolean hasGallery = !images.isEmpty();

        ShopUiTheme.drawWikiTopicHeader(graphics, font, layout, wiki, topic);

        int panelTop = layout.topicContentTop();
        int panelBottom = layout.contentBottom() - layout.s(6);
        ShopUiTheme.drawWikiTopicContentPanel(graphics, layout, panelTop, panelBottom);

        int contentX = layout.cardLeft() + layout.s(10);
        int contentY = panelTop + layout.s(10);
        int contentW = layout.cardWidth() - layout.s(20);
        int galleryReserve = hasGallery ? layout.s(84) : 0;
        // Spans from contentY to 6 above the gallery reserve, which is the same span
        // visibleTextLines divides into lines.
        int textHeight = panelBottom - contentY - galleryReserve - layout.s(6);

        ShopUiTheme.drawWikiWrappedContent(
                graphics, font,
                contentX, contentY, contentW, textHeight,
                topic.contentPlain(),
                scrollOffset);

        if (hasGallery) {
            // The strip starts 4 units below the top of the reserved area at the bottom of the
            // panel.
            ShopUiTheme.drawWikiTopicGalleryStrip(
                    graphics, font,
                    contentX,
                    panelBottom - galleryReserve + layout.s(4),
                    contentW,
                    images,
                    layout.scale());
        }

        ShopUiTheme.drawWikiDetailFooter(graphics, font, layout, statusMessage, 0xFFF1C40F);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel up scrolls the text toward its start. The event is always reported as handled.
        if (scrollY > 0) {
            scrollContent(-1);
        } else if (scrollY < 0) {
            scrollContent(1);
        }
        return true;
    }
}
