/*
 * Client screen showing one wiki entry, with overview text, an image gallery and a topic list
 * selected by tabs. The catalog is kept only so the back button can reopen the list screen with
 * it, and image paths are requested from SiteAvatarCache as soon as the screen is built. A single
 * scrollOffset is shared by all tabs and reset on every tab switch. Content scrolling is read
 * directly at render time, while topic scrolling re-runs init so the "Abrir" buttons match the
 * visible rows. Opening a topic sends a request to the server and shows a loading status that
 * showStatus can later replace.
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

public class TrupeWikiDetailScreen extends Screen {
    private final WikiCatalog.CatalogData catalog;
    private WikiCatalog.DetailData detail;

    private Tab activeTab = Tab.OVERVIEW;
    /**
     * Shared by all three tabs: in steps of six words for the overview, rows of four images for
     * the gallery, and the first visible index for topics.
     */
    private int scrollOffset;
    private String statusMessage = "";
    /**
     * Yellow after a success or neutral message, red after a failure reported through showStatus.
     */
    private int statusColor = 0xFFF1C40F;
    private final List<StyledShopButton> tabButtons = new ArrayList<>();
    private final List<StyledShopButton> topicButtons = new ArrayList<>();

    public TrupeWikiDetailScreen(WikiCatalog.CatalogData catalog, WikiCatalog.DetailData detail, String statusMessage) {
        super(Component.literal("Trupe Academy - Wiki"));
        // Null inputs are replaced with empty data, so later code only needs to check wiki() for
        // null.
        this.catalog = catalog == null ? WikiCatalog.CatalogData.empty() : catalog;
        this.detail = detail == null ? WikiCatalog.DetailData.empty() : detail;
        if (statusMessage != null && !statusMessage.isBlank()) {
            this.statusMessage = statusMessage;
        }
        // Runs in the constructor, before init, so image requests start before the first frame.
        preloadImages();
    }

    public void showStatus(String message, boolean success) {
        this.statusMessage = message == null ? "" : message;
        this.statusColor = success ? 0xFFF1C40F : 0xFFE74C3C;
    }

    public WikiCatalog.CatalogData catalogData() {
        return catalog;
    }

    public WikiCatalog.DetailData detailData() {
        return detail;
    }

    private WikiCatalog.WikiDetail wiki() {
        return detail.wiki();
    }

    private void preloadImages() {
        if (wiki() == null) {
            return;
        }
        SiteAvatarCache.request(wiki().bannerImage());
        SiteAvatarCache.request(wiki().coverImage());
        for (WikiCatalog.WikiImage image : wiki().images()) {
            SiteAvatarCache.request(image.path());
        }
    }

    private void goBack() {
        // A new list screen is built with the retained catalog instead of returning to an earlier
        // screen instance.
        Minecraft.getInstance().setScreen(new TrupeWikiScreen(catalog, null));
    }

    private void switchTab(Tab tab) {
        this.activeTab = tab;
        // The offset is reset because its meaning differs per tab. init then rebuilds the tab
        // styles and the scroll controls for the new tab.
        this.scrollOffset = 0;
        this.statusMessage = "";
        this.init();
    }

    private void openTopic(WikiCatalog.WikiTopic topic) {
        if (wiki() == null) {
            return;
        }
        showStatus("Carregando topico...", true);
        // The request carries the action name, the wiki slug and the topic slug. The reply is not
        // handled in this screen.
        ClientPacketDistributor.sendToServer(new TrupePayloads.WikiActionPayload("topic", wiki().slug(), topic.slug()));
    }

    @Override
    protected void init() {
        super.init();
        // Both lists are cleared along with the widgets because init runs again on every tab
        // switch and topic scroll.
        this.clearWidgets();
        this.tabButtons.clear();
        this.topicButtons.clear();
        ShopUiTheme.WikiDetailLayout layout = ShopUiTheme.wikiDetailLayout(this.width, this.height);

        this.addRenderableWidget(new StyledShopButton(layout.left() + layout.s(10), layout.top() + layout.s(8),
                layout.s(52), layout.s(18), Component.literal("< Voltar"), ShopUiTheme.ButtonStyle.GHOST, this::goBack));
        this.addRenderableWidget(new StyledShopButton(layout.right() - layout.s(54), layout.top() + layout.s(8),
                layout.s(42), layout.s(18), Component.literal("X"), ShopUiTheme.ButtonStyle.GHOST, this::onClose));

        int tabY = layout.metaBottom() + layout.s(4);
        int tabX = layout.cardLeft() + layout.s(8);
        net.minecraft.client.gui.Font tabFont = net.minecraft.client.Minecraft.getInstance().font;
        // Tab widths use the same formula as addTabButton (at least s(72), or the label width plus
        // s(16) padding), so each next tab starts right after the previous one with an s(4) gap.
        int tw1 = Math.max(layout.s(72), tabFont.width("Visao geral") + layout.s(16));
        int tw2 = Math.max(layout.s(72), tabFont.width("Galeria") + layout.s(16));
        tabButtons.add(addTabButton(layout, tabX, tabY, "Visao geral", Tab.OVERVIEW));
        tabButtons.add(addTabButton(layout, tabX + tw1 + layout.s(4), tabY, "Galeria", Tab.GALLERY));
        tabButtons.add(addTabButton(layout, tabX + tw1 + tw2 + layout.s(8), tabY, "Topicos", Tab.TOPICS));

        if (activeTab == Tab.TOPICS && wiki() != null) {
            rebuildTopicButtons(layout);
        }
        // Scroll arrows are added only when content overflows, and this is judged once here.
        // Overview and gallery offsets then change without rebuilding widgets.
        if (activeTab == Tab.GALLERY || activeTab == Tab.OVERVIEW) {
            addContentScrollControls(layout);
        } else if (activeTab == Tab.TOPICS) {
            addTopicScrollControls(layout);
        }
    }

    private enum Tab {
        OVERVIEW("overview"),
        GALLERY("gallery"),
        TOPICS("topics");

        private final String id;

        Tab(String id) {
            this.id = id;
        }

    }

    private StyledShopButton addTabButton(ShopUiTheme.WikiDetailLayout layout, int x, int y, String label, Tab tab) {
        // The active tab uses the TAB style and the others GHOST. Styles are fixed at
        // construction, so switching tabs has to rebuild the buttons.
        StyledShopButton button = new StyledShopButton(x, y, Math.max(layout.s(72), net.minecraft.client.Minecraft.getInstance().font.width(label) + layout.s(16)), layout.s(18),
                Component.literal(label), activeTab == tab ? ShopUiTheme.ButtonStyle.TAB : ShopUiTheme.ButtonStyle.GHOST, () -> switchTab(tab));
        this.addRenderableWidget(button);
        return button;
    }

    private void addContentScrollControls(ShopUiTheme.WikiDetailLayout layout) {
        int max = maxContentScroll();
        if (max <= 0) {
            return;
        }
        this.addRenderableWidget(new StyledShopButton(layout.right() - layout.s(36), layout.tabsBottom() + layout.s(8),
                layout.s(24), layout.s(16), Component.literal("^"), ShopUiTheme.ButtonStyle.SCROLL, () -> scrollContent(-1)));
        this.addRenderableWidget(new StyledShopButton(layout.right() - layout.s(36), layout.contentBottom() - layout.s(24),
                layout.s(24), layout.s(16), Component.literal("v"), ShopUiTheme.ButtonStyle.SCROLL, () -> scrollContent(1)));
    }

    private int visibleTopicRows(ShopUiTheme.WikiDetailLayout layout) {
        int avail = layout.contentBottom() - layout.tabsBottom() - layout.s(16);
        // Each topic row is s(60) tall, and at least two rows are shown even when space is short.
        // For example, 250 pixels of free space with s(60) = 60 gives 4 rows.
        return Math.max(2, avail / layout.s(60));
    }

    private void addTopicScrollControls(ShopUiTheme.WikiDetailLayout layout) {
        // No arrows are added when every topic already fits.
        if (wiki() == null || wiki().topics().size() <= visibleTopicRows(layout)) {
            return;
        }
        this.addRenderableWidget(new StyledShopButton(layout.right() - layout.s(36), layout.tabsBottom() + layout.s(8),
                layout.s(24), layout.s(16), Component.literal("^"), ShopUiTheme.ButtonStyle.SCROLL, () -> scrollTopics(-1)));
        this.addRenderableWidget(new StyledShopButton(layout.right() - layout.s(36), layout.contentBottom() - layout.s(24),
                layout.s(24), layout.s(16), Component.literal("v"), ShopUiTheme.ButtonStyle.SCROLL, () -> scrollTopics(1)));
    }

    private int maxContentScroll() {
        if (wiki() == null) {
            return 0;
        }
        if (activeTab == Tab.GALLERY) {
            // Gallery rows hold four images, rounded up, with three rows visible; 13 images give 4
            // rows and a maximum offset of 1.
            int rows = (wiki().images().size() + 3) / 4;
            return Math.max(0, rows - 3);
        }
        String text = activeTab == Tab.OVERVIEW ? wiki().contentPlain() : "";
        // Counts words, not lines, and scrolls in steps of six words. For example, 40 words give
        // 40 / 6 = 6, minus 1, for a maximum offset of 5.
        int lines = text.isBlank() ? 0 : text.split("\\s+").length;
        return Math.max(0, lines / 6 - 1);
    }

    private void scrollContent(int direction) {
        // Clamped to [0, max]. No init call is needed, since rendering reads scrollOffset
        // directly.
        scrollOffset = Math.max(0, Math.min(maxContentScroll(), scrollOffset + direction));
    }

    private void scrollTopics(int direction) {
        if (wiki() == null) {
            return;
        }
        ShopUiTheme.WikiDetailLayout layout = ShopUiTheme.wikiDetailLayout(this.width, this.height);
        // With 7 topics and 4 visible rows, the offset can range from 0 to 3.
        int max = Math.max(0, wiki().topics().size() - visibleTopicRows(layout));
        scrollOffset = Math.max(0, Math.min(max, scrollOffset + direction));
        // init rebuilds the topic buttons so each one points at the topic now shown in its row.
        this.init();
    }

    private void rebuildTopicButtons(ShopUiTheme.WikiDetailLayout layout) {
        // Removed explicitly although init already clears widgets, so this method also works when
        // called on its own.
        for (StyledShopButton button : topicButtons) {
            this.removeWidget(button);
        }
        topicButtons.clear();
        List<WikiCatalog.WikiTopic> topics = wiki().topics();
        int vTopics = visibleTopicRows(layout);
        // Buttons are made only for the visible window. Each lambda captures its own topic, so a
        // click opens the topic shown in that row when the button was built.
        for (int i = 0; i < vTopics; i++) {
            int index = scrollOffset + i;
            if (index >= topics.size()) {
                break;
            }
            WikiCatalog.WikiTopic topic = topics.get(index);
            // Rows start s(8) below the tabs and are s(60) apart, the same row height
            // visibleTopicRows divides by.
            int rowY = layout.tabsBottom() + layout.s(8) + i * layout.s(60);
            StyledShopButton open = new StyledShopButton(layout.cardLeft() + layout.cardWidth() - layout.s(90), rowY + layout.s(8),
                    layout.s(76), layout.s(22), Component.literal("Abrir"), ShopUiTheme.ButtonStyle.ACCENT, () -> openTopic(topic));
            topicButtons.add(open);
            this.addRenderableWidget(open);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ShopUiTheme.WikiDetailLayout layout = ShopUiTheme.wikiDetailLayout(this.width, this.height);
        Font font = Minecraft.getInstance().font;
        // Panels are drawn first and super is called last, so the widgets appear on top of the
        // drawn content.
        ShopUiTheme.drawWikiDetailPanel(graphics, layout);
        if (wiki() != null) {
            ShopUiTheme.drawWikiHero(graphics, font, layout, wiki());
        }
        ShopUiTheme.drawWikiContentPanel(graphics, font, layout);

        int contentX = layout.cardLeft() + layout.s(10);
        int contentY = layout.tabsBottom() + layout.s(10);
        int contentW = layout.cardWidth() - layout.s(20);
        int contentH = layout.contentBottom() - contentY - layout.s(6);
        if (wiki() == null) {
            graphics.centeredText(font, "Wiki indisponivel", layout.centerX(), layout.centerY(), 0xFFE74C3C);
        } else if (activeTab == Tab.OVERVIEW) {
            String text = wiki().contentPlain();
            // Scrolling drops the first scrollOffset * 6 words; for example, offset 2 skips 12
            // words. The remaining words are rejoined with single spaces, so the original line
            // breaks are lost once the text is scrolled.
            if (scrollOffset > 0 && !text.isBlank()) {
                String[] words = text.split("\\s+");
                int skip = scrollOffset * 6;
                if (skip < words.length) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = skip; i < words.length; i++) {
                        if (!builder.isEmpty()) {
                            builder.append(' ');
                        }
                        builder.append(words[i]);
                    }
                    text = builder.toString();
                }
            }
            ShopUiTheme.drawWikiWrappedContent(graphics, font, contentX, contentY, contentW, contentH, text);
        } else if (activeTab == Tab.GALLERY) {
            if (wiki().images().isEmpty()) {
                ShopUiTheme.drawWikiWrappedContent(graphics, font, contentX, contentY, contentW, contentH, "Nenhuma foto na galeria.");
            } else {
                ShopUiTheme.drawWikiGalleryGrid(graphics, font, layout, wiki().images(), scrollOffset);
            }
        } else {
            if (wiki().topics().isEmpty()) {
                ShopUiTheme.drawWikiWrappedContent(graphics, font, contentX, contentY, contentW, contentH, "Nenhum topico ainda.");
            } else {
                // Row slots are counted from the top of the view with i, while topics are taken
                // from scrollOffset onward, the same window rebuildTopicButtons uses for its
                // buttons.
                int vTopics = visibleTopicRows(layout);
                for (int i = 0; i < vTopics; i++) {
                    int index = scrollOffset + i;
                    if (index >= wiki().topics().size()) {
                        break;
                    }
                    ShopUiTheme.drawWikiTopicRow(graphics, font, layout, i, wiki().topics().get(index));
                }
            }
        }

        ShopUiTheme.drawWikiDetailFooter(graphics, font, layout, statusMessage, statusColor);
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
        // Positive scrollY (wheel up) moves toward the start. The event is always consumed, even
        // when nothing can scroll.
        if (activeTab == Tab.TOPICS) {
            if (scrollY > 0) {
                scrollTopics(-1);
            } else if (scrollY < 0) {
                scrollTopics(1);
            }
        } else {
            if (scrollY > 0) {
                scrollContent(-1);
            } else if (scrollY < 0) {
                scrollContent(1);
            }
        }
        return true;
    }
}
