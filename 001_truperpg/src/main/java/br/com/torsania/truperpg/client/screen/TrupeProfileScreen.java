/*
 * Client screen for a linked site account, with five tabs: profile card, friends with requests and
 * player search, purchases, hired-service contracts, and direct messages. All data comes from one
 * ProfileCatalog.Data snapshot in hub, which updateHub and updateChat replace before calling init
 * again. Each button action sends a ProfileActionPayload to the server through sendAction. The
 * screen never edits hub itself; it waits for a new snapshot. A shared scrollOffset pages
 * whichever list the active tab shows. Row button creation, drawing and icon placement all use the
 * same scrollOffset plus slot index math, so buttons and drawn rows stay lined up.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.profile.ProfileCatalog;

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

public class TrupeProfileScreen extends Screen {
    /**
     * Unscaled height of the friends search bar. Each use goes through layout.s, and contentTop
     * reserves this height plus s(8) padding above and below it.
     */
    private static final int AMIGOS_SEARCH_H = 22;

    /**
     * Which panel is shown. It decides row counting, row buttons, drawing and whether scrolling
     * applies. PERFIL never scrolls.
     */
    private enum Tab {
        PERFIL,
        AMIGOS,
        COMPRAS,
        SERVICOS,
        MENSAGENS
    }

    /**
     * SEARCH rows only come from hub.searchResults. REQUEST and FRIEND rows come from incoming
     * requests and the friend list.
     */
    private enum AmigosRowKind {
        REQUEST,
        FRIEND,
        SEARCH
    }

    /**
     * One line of the friends tab. relationship is only read for SEARCH rows, to decide whether
     * the Adicionar button appears. online drives the title color and the online dot.
     */
    private record AmigosRow(AmigosRowKind kind, int userId, String title, String subtitle, boolean online, String relationship) {
    }

    /**
     * Current server snapshot. The constructor and updateHub substitute Data.empty() for null, so
     * the drawing code reads it without null checks.
     */
    private ProfileCatalog.Data hub;
    /**
     * Chat shown while activeChatUserId is set. It starts empty and is reset to empty whenever the
     * chat is closed.
     */
    private ProfileCatalog.Chat activeChat = ProfileCatalog.Chat.empty();
    private Tab activeTab = Tab.PERFIL;
    /**
     * List index of the first visible row. Every change goes through a clamp to 0..(rowCount -
     * capacity), except the resets to 0.
     */
    private int scrollOffset;
    private boolean scrollThumbDragging;
    /**
     * Distance in pixels from the thumb's top edge to the cursor when the drag began. Subtracting
     * it from later cursor positions keeps the thumb from jumping under the pointer.
     */
    private int scrollThumbDragOffset;
    /**
     * Null means the Mensagens tab lists conversations. A user id means that chat is open with its
     * input box.
     */
    private Integer activeChatUserId;
    private String statusMessage = "";
    private int statusColor = 0xFFF1C40F;

    private StyledShopButton tabPerfilButton;
    private StyledShopButton tabAmigosButton;
    private StyledShopButton tabComprasButton;
    private StyledShopButton tabServicosButton;
    private StyledShopButton tabMensagensButton;
    private EditBox searchBox;
    private EditBox messageBox;
    /**
     * Only the per-row buttons (Aceitar, Recusar, Adicionar, Abrir). They are kept apart so
     * scrolling can swap them without rebuilding tabs, text boxes or scroll arrows.
     */
    private final List<StyledShopButton> rowButtons = new ArrayList<>();

    /**
     * Does not build widgets; the Screen framework calls init when the screen is shown. A null or
     * blank status keeps the empty default, so the footer starts blank.
     */
    public TrupeProfileScreen(ProfileCatalog.Data hub, String statusMessage) {
        super(Component.literal("Trupe Academy - Perfil"));
        this.hub = hub == null ? ProfileCatalog.Data.empty() : hub;
        if (statusMessage != null && !statusMessage.isBlank()) {
            this.statusMessage = statusMessage;
        }
        // Requests the account avatar early, so the profile card can draw it without waiting.
        preloadAvatar();
    }

    /**
     * Keeps the current tab and any open chat, but returns to the top of the list, since the new
     * snapshot's lists may be shorter than the old offset.
     */
    public void updateHub(ProfileCatalog.Data newHub, String message) {
        this.hub = newHub == null ? ProfileCatalog.Data.empty() : newHub;
        if (message != null && !message.isBlank()) {
            showStatus(message, true);
        }
        this.scrollOffset = 0;
        preloadAvatar();
        // Rebuilds every widget, so row buttons and the search box reflect the new lists and the
        // new linked state.
        init();
    }

    /**
     * Unlike updateHub, a null newHub keeps the old snapshot rather than clearing it, and
     * scrollOffset is left alone.
     */
    public void updateChat(ProfileCatalog.Chat chat, ProfileCatalog.Data newHub, String message) {
        if (newHub != null) {
            this.hub = newHub;
        }
        // A chat with userId 0 or less is ignored. This keeps a placeholder reply from opening an
        // empty chat. A valid one forces the Mensagens tab.
        if (chat != null && chat.userId() > 0) {
            this.activeChat = chat;
            this.activeChatUserId = chat.userId();
            this.activeTab = Tab.MENSAGENS;
        }
        if (message != null && !message.isBlank()) {
            showStatus(message, true);
        }
        init();
    }

    /**
     * ok=true uses the same color as the default status. Any failure message uses the error color.
     * A null message clears the footer.
     */
    public void showStatus(String message, boolean ok) {
        this.statusMessage = message == null ? "" : message;
        this.statusColor = ok ? 0xFFF1C40F : 0xFFE74C3C;
    }

    /**
     * Target id 0 and empty text mean "not applicable" for actions such as refresh and search. The
     * text is never null in the payload.
     */
    private void sendAction(String action, int targetUserId, String text) {
        ClientPacketDistributor.sendToServer(new TrupePayloads.ProfileActionPayload(
            action,
            targetUserId,
            text == null ? "" : text,
            false
        ));
    }

    /**
     * Switching tabs drops the old tab's status text and any thumb drag, since the drag's bounds
     * belong to the old list.
     */
    private void switchTab(Tab tab) {
        this.activeTab = tab;
        this.scrollOffset = 0;
        this.scrollThumbDragging = false;
        this.statusMessage = "";
        this.statusColor = 0xFFF1C40F;
        // The open chat only survives when the new tab is Mensagens itself. Clicking Msgs while a
        // chat is open keeps that chat.
        if (tab != Tab.MENSAGENS) {
            this.activeChatUserId = null;
            this.activeChat = ProfileCatalog.Chat.empty();
        }
        init();
    }

    /**
     * Search results take over the whole friends tab. If any exist, requests and friends are
     * hidden until a snapshot arrives with no results.
     */
    private List<AmigosRow> amigosRows() {
        List<AmigosRow> rows = new ArrayList<>();
        // Search rows show the Minecraft nick as subtitle, or "Sem nick MC" when it is blank. They
        // are never marked online.
        if (!hub.searchResults().isEmpty()) {
            for (ProfileCatalog.SearchResult result : hub.searchResults()) {
                rows.add(new AmigosRow(
                    AmigosRowKind.SEARCH,
                    result.userId(),
                    result.username(),
                    result.minecraftUsername().isBlank() ? "Sem nick MC" : result.minecraftUsername(),
                    false,
                    result.relationship()
                ));
            }
            return rows;
        }

        // Incoming requests come before friends, so pending requests sit at the top of the list.
        for (ProfileCatalog.FriendRequest request : hub.incomingRequests()) {
            rows.add(new AmigosRow(AmigosRowKind.REQUEST, request.userId(), request.username(), "Pedido de amizade", false, ""));
        }
        for (ProfileCatalog.Friend friend : hub.friends()) {
            rows.add(new AmigosRow(
                AmigosRowKind.FRIEND,
                friend.userId(),
                friend.username(),
                friend.online() ? "Online no servidor" : "Offline",
                friend.online(),
                "friend"
            ));
        }
        return rows;
    }

    private List<ProfileCatalog.Conversation> conversations() {
        return hub.conversations();
    }

    private List<ProfileCatalog.Purchase> purchases() {
        return hub.purchases();
    }

    private List<ProfileCatalog.HireContract> hireContracts() {
        return hub.hireContracts();
    }

    /**
     * The search bar needs both the Amigos tab and a linked account. contentTop and init both
     * depend on this test, so the bar and the list offset agree.
     */
    private boolean showsAmigosSearch() {
        return activeTab == Tab.AMIGOS && hub.linked();
    }

    /**
     * The message input needs an open chat on the Mensagens tab and a linked account. While it
     * shows, scrolling and scroll controls are turned off.
     */
    private boolean showsMessageInput() {
        return activeTab == Tab.MENSAGENS && activeChatUserId != null && hub.linked();
    }

    /**
     * With the search bar, the list starts below the tab strip, two s(8) gaps and the bar. For
     * example, with tabsBottom 60 and s(n)=n, that is 60+8+22+8 = 98. Otherwise the list uses the
     * layout's own top.
     */
    private int contentTop(ShopUiTheme.Layout layout) {
        if (showsAmigosSearch()) {
            return layout.tabsBottom() + layout.s(8) + layout.s(AMIGOS_SEARCH_H) + layout.s(8);
        }
        return layout.listTop();
    }

    /**
     * index is the visible slot (0 for the top row), not the list index. Callers add scrollOffset
     * to pick the item.
     */
    private int rowY(ShopUiTheme.Layout layout, int index) {
        return contentTop(layout) + index * layout.rowHeight();
    }

    /**
     * Whole rows that fit between contentTop and listBottom. At least 1 even on a tiny window, so
     * the scroll math never divides into an empty view. For example, 170 px available with
     * rowHeight 40 gives 4.
     */
    private int visibleRowCapacity(ShopUiTheme.Layout layout) {
        int available = layout.listBottom() - contentTop(layout);
        return Math.max(1, available / layout.rowHeight());
    }

    private int amigosSearchY(ShopUiTheme.Layout layout) {
        return layout.tabsBottom() + layout.s(8);
    }

    /**
     * Called by the framework on open and resize, and by this class after every state change. All
     * positions are recomputed from the current width and height through ShopUiTheme.layout.
     */
    @Override
    protected void init() {
        super.init();
        // init runs again after every hub, chat or tab change. All widgets are cleared and both
        // text boxes are nulled so that handlers such as searchUsers and sendMessage do nothing
        // unless the current tab has recreated their box. Their text is kept for the boxes
        // recreated below.
        String searchText = searchBox == null ? "" : searchBox.getValue();
        String messageText = messageBox == null ? "" : messageBox.getValue();
        clearWidgets();
        rowButtons.clear();
        searchBox = null;
        messageBox = null;

        // Layout is derived from the screen size each time. Nothing caches coordinates between
        // calls.
        ShopUiTheme.Layout layout = ShopUiTheme.layout(width, height);

        // Close button at the panel's top-right corner. The refresh button sits s(48) further
        // left.
        addRenderableWidget(new StyledShopButton(
            layout.right() - layout.s(54), layout.top() + layout.s(10), layout.s(42), layout.s(18),
            Component.literal("X"), ShopUiTheme.ButtonStyle.GHOST, this::onClose
        ));
        // Refresh only asks the server. The hub is replaced when the reply reaches updateHub.
        addRenderableWidget(new StyledShopButton(
            layout.right() - layout.s(102), layout.top() + layout.s(10), layout.s(42), layout.s(18),
            Component.literal("\u21BB"), ShopUiTheme.ButtonStyle.GHOST,
            () -> {
                showStatus("Atualizando...", true);
                sendAction("refresh", 0, "");
            }
        ));

        // Five tabs share the panel width minus s(24) margins, with s(4) gaps between them.
        // Integer division can leave a remainder, which tRem holds.
        int tAvail = layout.panelWidth() - layout.s(24);
        int tGap = layout.s(4);
        int tabCount = 5;
        int tW = (tAvail - (tabCount - 1) * tGap) / tabCount;
        // For example, tAvail 378 and tGap 4 give tW = (378-16)/5 = 72 and tRem = 378-16-360 = 2.
        int tRem = tAvail - (tabCount - 1) * tGap - tabCount * tW;
        int tabLeft = layout.s(12);

        tabPerfilButton = tabButton(layout, tabLeft, tW, "Perfil", Tab.PERFIL);
        tabAmigosButton = tabButton(layout, tabLeft + tW + tGap, tW, "Amigos", Tab.AMIGOS);
        tabComprasButton = tabButton(layout, tabLeft + 2 * (tW + tGap), tW, "Compras", Tab.COMPRAS);
        tabServicosButton = tabButton(layout, tabLeft + 3 * (tW + tGap), tW, "Servicos", Tab.SERVICOS);
        // The last tab takes the leftover pixels, so the tab row ends exactly at the right margin.
        // In the example above it is 74 wide.
        tabMensagensButton = tabButton(layout, tabLeft + 4 * (tW + tGap), tW + tRem, "Msgs", Tab.MENSAGENS);

        // Voltar appears only while a chat is open, on the tab strip's right side. It returns to
        // the conversation list without contacting the server.
        if (activeTab == Tab.MENSAGENS && activeChatUserId != null) {
            addRenderableWidget(new StyledShopButton(
                layout.right() - layout.s(72), layout.tabsTop() + layout.s(3), layout.s(60), layout.s(24),
                Component.literal("Voltar"), ShopUiTheme.ButtonStyle.GHOST,
                () -> {
                    // Clearing the chat and resetting the scroll before init makes init build
                    // conversation row buttons instead of the message input.
                    activeChatUserId = null;
                    activeChat = ProfileCatalog.Chat.empty();
                    scrollOffset = 0;
                    init();
                }
            ));
        }

        // The search box and the message box are exclusive. The search box needs the Amigos tab
        // and the message box needs Mensagens, so at most one is built.
        if (showsAmigosSearch()) {
            int searchX = layout.cardLeft();
            int searchY = amigosSearchY(layout);
            int searchW = layout.cardWidth() - layout.s(86);
            // The box is inset 1 px on each side of the bar drawn in extractRenderState, at the
            // same x, y and width. The border is off because the bar provides the frame.
            searchBox = new EditBox(font, searchX + 1, searchY + 1, searchW - 2, layout.s(AMIGOS_SEARCH_H - 6), Component.literal("Buscar"));
            // Queries are capped at 32 characters. searchUsers also requires at least 2 after
            // trimming.
            searchBox.setMaxLength(32);
            searchBox.setHint(Component.literal("Buscar jogador..."));
            searchBox.setBordered(false);
            // Restores text typed before this init, so a refresh or resize does not wipe the
            // field.
            searchBox.setValue(searchText);
            addRenderableWidget(searchBox);
            addRenderableWidget(new StyledShopButton(
                layout.cardLeft() + layout.cardWidth() - layout.s(78), searchY,
                layout.s(78), layout.s(AMIGOS_SEARCH_H),
                Component.literal("Buscar"), ShopUiTheme.ButtonStyle.ACCENT, this::searchUsers
            ));
        } else if (showsMessageInput()) {
            // Sits s(21) above the footer, inside the field background drawn at s(22) above it.
            // Its width leaves room for the Enviar button on the right.
            messageBox = new EditBox(
                font,
                layout.cardLeft() + 1,
                layout.footerTop() - layout.s(21),
                layout.cardWidth() - layout.s(88),
                layout.s(16),
                Component.literal("Mensagem")
            );
            messageBox.setMaxLength(500);
            messageBox.setHint(Component.literal("Digite uma mensagem..."));
            messageBox.setBordered(false);
            messageBox.setValue(messageText);
            addRenderableWidget(messageBox);
            // Enviar is s(78) wide at the card's right edge. That is the same slot the Buscar
            // button uses on the friends tab.
            addRenderableWidget(new StyledShopButton(
                layout.cardLeft() + layout.cardWidth() - layout.s(78), layout.footerTop() - layout.s(24),
                layout.s(78), layout.s(22), Component.literal("Enviar"), ShopUiTheme.ButtonStyle.ACCENT, this::sendMessage
            ));
        }

        // Scroll arrows come before the row buttons. rebuildRowButtons only removes widgets in
        // rowButtons, so the arrows survive later scrolls.
        addScrollControls(layout);
        rebuildRowButtons(layout);
    }

    /**
     * offset is measured from layout.left(). Each button's action calls switchTab, which runs init
     * again, so the selected highlight is refreshed each time.
     */
    private StyledShopButton tabButton(ShopUiTheme.Layout layout, int offset, int width, String label, Tab tab) {
        StyledShopButton button = new StyledShopButton(
            layout.left() + offset, layout.tabsTop() + layout.s(3), width, layout.s(24),
            Component.literal(label), ShopUiTheme.ButtonStyle.TAB, () -> switchTab(tab)
        );
        button.setSelected(activeTab == tab);
        addRenderableWidget(button);
        return button;
    }

    /**
     * A null box means the current tab has no search field. In that case the action does nothing.
     */
    private void searchUsers() {
        if (searchBox == null) {
            return;
        }
        String query = searchBox.getValue().trim();
        // Trimmed queries shorter than 2 characters stay on the client and show an error status.
        // For example, " a " is rejected.
        if (query.length() < 2) {
            showStatus("Digite pelo menos 2 caracteres.", false);
            return;
        }
        showStatus("Buscando...", true);
        sendAction("search", 0, query);
    }

    /**
     * Needs both the box and an open chat, because the target user id comes from activeChatUserId.
     */
    private void sendMessage() {
        if (messageBox == null || activeChatUserId == null) {
            return;
        }
        String text = messageBox.getValue().trim();
        if (text.isBlank()) {
            showStatus("Digite uma mensagem.", false);
            return;
        }
        showStatus("Enviando...", true);
        sendAction("send_message", activeChatUserId, text);
        // The field is cleared as soon as the send is queued. The sent text is not restored if the
        // server later reports a failure.
        messageBox.setValue("");
    }

    /**
     * Total rows the active tab would list, used for scroll limits and the scroll track. Perfil
     * has no list.
     */
    private int currentRowCount() {
        return switch (activeTab) {
            case PERFIL -> 0;
            case AMIGOS -> amigosRows().size();
            case COMPRAS -> purchases().size();
            case SERVICOS -> hireContracts().size();
            // An open chat counts its messages, but never fewer than 1.
            case MENSAGENS -> activeChatUserId != null ? Math.max(1, activeChat.messages().size()) : conversations().size();
        };
    }

    /**
     * Adds up and down arrows only when the list is longer than the visible capacity. No arrows
     * are added on Perfil or while the message input is showing.
     */
    private void addScrollControls(ShopUiTheme.Layout layout) {
        if (activeTab == Tab.PERFIL || showsMessageInput()) {
            return;
        }
        int capacity = visibleRowCapacity(layout);
        if (currentRowCount() <= capacity) {
            return;
        }
        // The arrows are placed from the bar bounds ShopUiTheme computes for the list area, from
        // contentTop down to listBottom.
        ShopUiTheme.ScrollBar bar = ShopUiTheme.scrollBar(layout, contentTop(layout), layout.listBottom());

        addRenderableWidget(new StyledShopButton(
            bar.upX(), bar.upY(), bar.btnW(), bar.btnH(),
            Component.literal("^"), ShopUiTheme.ButtonStyle.SCROLL, () -> scroll(-1)
        ));
        addRenderableWidget(new StyledShopButton(
            bar.downX(), bar.downY(), bar.btnW(), bar.btnH(),
            Component.literal("v"), ShopUiTheme.ButtonStyle.SCROLL, () -> scroll(1)
        ));
    }

    /**
     * Moves one row per call and clamps the result. For example, with 10 rows and capacity 4 the
     * maximum offset is 6, so scrolling down at 6 stays at 6. Only the row buttons are rebuilt;
     * drawing picks up the new offset on the next frame.
     */
    private void scroll(int direction) {
        ShopUiTheme.Layout layout = ShopUiTheme.layout(width, height);
        int maxOffset = Math.max(0, currentRowCount() - visibleRowCapacity(layout));
        scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset + direction));
        rebuildRowButtons(layout);
    }

    /**
     * Same conditions as addScrollControls, plus a linked check. Wheel and thumb input are ignored
     * whenever arrows would not be shown.
     */
    private boolean canScroll() {
        if (!hub.linked() || activeTab == Tab.PERFIL || showsMessageInput()) {
            return false;
        }
        ShopUiTheme.Layout layout = ShopUiTheme.layout(width, height);
        return currentRowCount() > visibleRowCapacity(layout);
    }

    /**
     * Thumb bounds are recomputed from the live row count and offset on every query. A null result
     * means ShopUiTheme produced no thumb for these values.
     */
    private ShopUiTheme.ScrollThumbBounds currentScrollThumb() {
        ShopUiTheme.Layout layout = ShopUiTheme.layout(width, height);
        return ShopUiTheme.scrollThumbBounds(layout, contentTop(layout), layout.listBottom(), currentRowCount(), scrollOffset, visibleRowCapacity(layout));
    }

    /**
     * Shared by thumb dragging and track clicks. It applies the same 0..maxOffset clamp as scroll,
     * so any pixel position maps to a legal offset.
     */
    private void setScrollOffset(int offset) {
        ShopUiTheme.Layout layout = ShopUiTheme.layout(width, height);
        int maxOffset = Math.max(0, currentRowCount() - visibleRowCapacity(layout));
        this.scrollOffset = Math.max(0, Math.min(maxOffset, offset));
        rebuildRowButtons(layout);
    }

    /**
     * Left-click entry point for thumb scrolling. A true result tells mouseClicked the click was
     * used, so buttons underneath do not also react.
     */
    private boolean tryBeginScrollThumbDrag(double mouseX, double mouseY) {
        if (!canScroll()) {
            return false;
        }
        ShopUiTheme.ScrollThumbBounds thumb = currentScrollThumb();
        if (thumb == null) {
            return false;
        }
        // Grabbing the thumb keeps the row offset unchanged. It only records where on the thumb
        // the cursor is.
        if (thumb.contains(mouseX, mouseY)) {
            this.scrollThumbDragging = true;
            // For example, a thumb whose top is at y 120, clicked at y 131, stores 11. Later drags
            // place the thumb top at cursor y minus 11.
            this.scrollThumbDragOffset = (int) mouseY - thumb.y();
            return true;
        }
        // A click on the empty track first jumps the thumb so its middle is under the cursor. It
        // then starts a drag that holds the thumb by its middle.
        if (thumb.containsTrack(mouseX, mouseY)) {
            // For example, a 20 px tall thumb clicked at y 200 targets a thumb top of 190.
            int targetTop = (int) mouseY - thumb.height() / 2;
            setScrollOffset(thumb.offsetForThumbTop(targetTop));
            this.scrollThumbDragging = true;
            this.scrollThumbDragOffset = thumb.height() / 2;
            return true;
        }
        return false;
    }

    /**
     * Turns the cursor y back into a thumb top, using the grab offset, and then into a row offset
     * through the thumb bounds.
     */
    private void updateScrollFromDrag(double mouseY) {
        ShopUiTheme.ScrollThumbBounds thumb = currentScrollThumb();
        if (thumb == null) {
            return;
        }
        setScrollOffset(thumb.offsetForThumbTop((int) mouseY - this.scrollThumbDragOffset));
    }

    /**
     * Called from init and on every scroll. It removes only the previous row buttons, so the tabs,
     * text boxes and arrows stay.
     */
    private void rebuildRowButtons(ShopUiTheme.Layout layout) {
        for (StyledShopButton button : rowButtons) {
            removeWidget(button);
        }
        rowButtons.clear();
        // Unlinked accounts and the Perfil tab have no row actions. Compras, Servicos and an open
        // chat are drawn without buttons.
        if (!hub.linked() || activeTab == Tab.PERFIL) {
            return;
        }

        if (activeTab == Tab.AMIGOS) {
            rebuildAmigosButtons(layout);
        } else if (activeTab == Tab.MENSAGENS && activeChatUserId == null) {
            rebuildConversationButtons(layout);
        }
    }

    /**
     * Walks the same visible slots as renderAmigosTab, so each button lands on its drawn row.
     */
    private void rebuildAmigosButtons(ShopUiTheme.Layout layout) {
        List<AmigosRow> rows = amigosRows();
        int capacity = visibleRowCapacity(layout);

        for (int i = 0; i < capacity; i++) {
            int index = scrollOffset + i;
            if (index >= rows.size()) {
                break;
            }
            AmigosRow row = rows.get(index);
            int rowY = rowY(layout, i);
            // Centers the s(22) button inside the row's card height, rowHeight minus s(8). For
            // example, rowHeight 40 with s(n)=n gives rowY + (40-8-22)/2 = rowY + 5.
            int btnY = rowY + (layout.rowHeight() - layout.s(8) - layout.s(22)) / 2;

            // Requests get Aceitar and Recusar side by side at the card's right. Each lambda keeps
            // its own row, so the click targets that row's user id.
            if (row.kind() == AmigosRowKind.REQUEST) {
                StyledShopButton accept = new StyledShopButton(
                    layout.cardLeft() + layout.cardWidth() - layout.s(162), btnY, layout.s(74), layout.s(22),
                    Component.literal("Aceitar"), ShopUiTheme.ButtonStyle.ACCENT,
                    () -> {
                        showStatus("Aceitando...", true);
                        sendAction("friend_accept", row.userId(), "");
                    }
                );
                StyledShopButton decline = new StyledShopButton(
                    layout.cardLeft() + layout.cardWidth() - layout.s(82), btnY, layout.s(74), layout.s(22),
                    Component.literal("Recusar"), ShopUiTheme.ButtonStyle.GHOST,
                    () -> {
                        showStatus("Recusando...", true);
                        sendAction("friend_decline", row.userId(), "");
                    }
                );
                rowButtons.add(accept);
                rowButtons.add(decline);
                addRenderableWidget(accept);
                addRenderableWidget(decline);
            } else if (row.kind() == AmigosRowKind.SEARCH && canAddFriend(row.relationship())) {
                StyledShopButton add = new StyledShopButton(
                    layout.cardLeft() + layout.cardWidth() - layout.s(82), btnY, layout.s(74), layout.s(22),
                    Component.literal("Adicionar"), ShopUiTheme.ButtonStyle.ACCENT,
                    () -> {
                        showStatus("Enviando pedido...", true);
                        sendAction("friend_request", row.userId(), "");
                    }
                );
                rowButtons.add(add);
                addRenderableWidget(add);
            }
        }
    }

    /**
     * One Abrir button per visible conversation, aligned with the rows drawn by
     * renderMensagensTab.
     */
    private void rebuildConversationButtons(ShopUiTheme.Layout layout) {
        List<ProfileCatalog.Conversation> items = conversations();
        int capacity = visibleRowCapacity(layout);

        for (int i = 0; i < capacity; i++) {
            int index = scrollOffset + i;
            if (index >= items.size()) {
                break;
            }
            ProfileCatalog.Conversation conversation = items.get(index);
            int rowY = rowY(layout, i);
            int btnY = rowY + (layout.rowHeight() - layout.s(8) - layout.s(22)) / 2;

            StyledShopButton open = new StyledShopButton(
                layout.cardLeft() + layout.cardWidth() - layout.s(82), btnY, layout.s(74), layout.s(22),
                Component.literal("Abrir"), ShopUiTheme.ButtonStyle.ACCENT,
                () -> openConversation(conversation)
            );
            rowButtons.add(open);
            addRenderableWidget(open);
        }
    }

    /**
     * Opens the chat locally before the server answers. renderMensagensTab reads activeChatUserId,
     * so the chat panel replaces the list on the next frame.
     */
    private void openConversation(ProfileCatalog.Conversation conversation) {
        this.activeChatUserId = conversation.userId();
        // Placeholder chat built from the conversation's names, with no messages, so the panel
        // shows "Nenhuma mensagem ainda." until the messages arrive.
        this.activeChat = new ProfileCatalog.Chat(
            conversation.userId(),
            conversation.username(),
            conversation.minecraftUsername(),
            List.of()
        );
        showStatus("Carregando chat...", true);
        // Asks the server for the messages of this conversation.
        sendAction("load_messages", conversation.userId(), "");
    }

    /**
     * Null or blank relationship means no link, so adding is allowed. Otherwise the button is
     * hidden for "friend", "pending_sent" and "pending_received", matched case-insensitively. Any
     * other value allows it.
     */
    private static boolean canAddFriend(String relationship) {
        if (relationship == null || relationship.isBlank()) {
            return true;
        }
        String value = relationship.toLowerCase();
        return !value.equals("friend")
            && !value.equals("pending_sent")
            && !value.equals("pending_received");
    }

    /**
     * Does nothing when the snapshot has no account or the account has no avatar value.
     */
    private void preloadAvatar() {
        if (hub.account() == null) {
            return;
        }
        String avatarUrl = resolveAvatarUrl(hub.account());
        if (!avatarUrl.isBlank()) {
            SiteAvatarCache.request(avatarUrl);
        }
    }

    /**
     * Prefers avatarUrl. If that is null or blank, falls back to avatar, and then to "". The
     * result is never null, so callers can call isBlank on it directly.
     */
    private static String resolveAvatarUrl(ProfileCatalog.Account account) {
        if (account.avatarUrl() != null && !account.avatarUrl().isBlank()) {
            return account.avatarUrl();
        }
        return account.avatar() == null ? "" : account.avatar();
    }

    /**
     * Builds the second line of a purchase row. For example, source "Marketplace" with delivery
     * "pending" gives "Compra no marketplace | Entrega pendente na mochila". Any source other than
     * marketplace reads as a shop purchase.
     */
    private static String purchaseMeta(ProfileCatalog.Purchase purchase) {
        String source = "marketplace".equalsIgnoreCase(purchase.source()) ? "Compra no marketplace" : "Compra na loja";
        String delivery = purchase.deliveryStatus();
        if ("pending".equalsIgnoreCase(delivery)) {
            return source + " | Entrega pendente na mochila";
        }
        if ("delivered".equalsIgnoreCase(delivery)) {
            return source + " | Entregue no jogo";
        }
        // Delivery values other than pending, delivered or none are shown as they are. For
        // example, "shipped" gives "Compra na loja | shipped".
        if (!"none".equalsIgnoreCase(delivery) && !delivery.isBlank()) {
            return source + " | " + delivery;
        }
        // Reached for "none" or a blank delivery status. The row then shows the quantity instead.
        return source + " | Quantidade: " + purchase.quantity();
    }

    /**
     * An empty payment method falls back to "coins".
     */
    private static String purchasePriceMethod(ProfileCatalog.Purchase purchase) {
        if (purchase.paymentMethod() != null && !purchase.paymentMethod().isBlank()) {
            return purchase.paymentMethod();
        }
        return "coins";
    }

    /**
     * Draw order matters: panel, header, account bar, divider, tab content, message field, footer
     * and scroll track come first. Purchase icons follow in a later stratum, and super draws the
     * widgets on top.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ShopUiTheme.Layout layout = ShopUiTheme.layout(width, height);
        Font font = Minecraft.getInstance().font;

        ShopUiTheme.drawPanel(graphics, layout);
        ShopUiTheme.drawProfileHeader(graphics, font, layout);

        // The account bar shows the site name and coins only when the account is linked and
        // present. Otherwise it is drawn in its empty state.
        if (hub.linked() && hub.account() != null) {
            ProfileCatalog.Account account = hub.account();
            ShopUiTheme.drawAccountBar(graphics, font, layout, account.siteUsername(), account.coins(), true);
        } else {
            ShopUiTheme.drawAccountBar(graphics, font, layout, "", 0, false);
        }

        ShopUiTheme.drawTabDivider(graphics, layout);

        // An unlinked account replaces every tab's content with a linking hint. Tab buttons still
        // render through super.
        if (!hub.linked()) {
            ShopUiTheme.drawEmptyState(graphics, font, layout, "Conta nao vinculada", "Use /trupe link no site e no servidor");
        } else {
            if (showsAmigosSearch()) {
                ShopUiTheme.drawAmigosSearchBar(
                    graphics,
                    layout.cardLeft(),
                    amigosSearchY(layout),
                    layout.cardWidth() - layout.s(86),
                    layout.scale()
                );
            }
            renderActiveTab(graphics, font, layout);
        }

        // Field background for the message input, drawn before the widgets so the borderless
        // EditBox appears on it.
        if (showsMessageInput()) {
            ShopUiTheme.drawFieldBackground(graphics, layout.cardLeft(), layout.footerTop() - layout.s(22), layout.cardWidth() - layout.s(86), layout.s(18));
        }

        ShopUiTheme.drawFooter(graphics, font, layout, statusMessage, statusColor);

        int capacity = visibleRowCapacity(layout);
        // The track is drawn under the same conditions that add the arrow buttons in
        // addScrollControls.
        if (activeTab != Tab.PERFIL && currentRowCount() > capacity && !showsMessageInput()) {
            ShopUiTheme.drawListDivider(graphics, layout, contentTop(layout), layout.listBottom());
            ShopUiTheme.drawScrollTrack(graphics, layout, contentTop(layout), layout.listBottom(), currentRowCount(), scrollOffset, capacity);
        }

        // Moves to the next layer before the item slots, so icons and tooltips are not covered by
        // the purchase rows drawn earlier.
        graphics.nextStratum();
        drawPurchaseIcons(graphics, font, layout, mouseX, mouseY);

        // Drawn last, so buttons and text boxes render above everything this method drew.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Overlays item slots on the purchase rows drawn by renderComprasTab, using the same visible
     * slot indexes. Purchases whose item ShopItemIcons does not recognise get no slot.
     */
    private void drawPurchaseIcons(GuiGraphicsExtractor graphics, Font font, ShopUiTheme.Layout layout, int mouseX, int mouseY) {
        if (activeTab != Tab.COMPRAS) {
            return;
        }
        List<ProfileCatalog.Purchase> items = purchases();
        int capacity = visibleRowCapacity(layout);
        for (int i = 0; i < capacity; i++) {
            int index = scrollOffset + i;
            if (index >= items.size()) {
                break;
            }
            ProfileCatalog.Purchase purchase = items.get(index);
            if (!ShopItemIcons.hasItem(purchase.minecraftItem())) {
                continue;
            }
            int slotX = layout.cardLeft() + layout.s(8);
            int rowY = rowY(layout, i);
            int h = layout.rowHeight() - layout.s(8);
            // Centers the 28 px slot within the row's card height. For example, a card height of
            // 36 gives slotY = rowY + 4.
            int slotY = rowY + (h - 28) / 2;
            ItemStack stack = resolvePurchaseStack(purchase);
            ShopItemIcons.drawSlot(graphics, font, slotX, slotY, stack);
            ItemPreviewHelper.renderHoverTooltip(graphics, font, stack, mouseX, mouseY, slotX, slotY, 28);
        }
    }

    /**
     * Marketplace purchases with stored item NBT are resolved through ShopItemStacks, but only
     * while a client level is loaded. Other purchases, or any purchase without a level, get a
     * plain stack from item id and amount.
     */
    private ItemStack resolvePurchaseStack(ProfileCatalog.Purchase purchase) {
        if ("marketplace".equalsIgnoreCase(purchase.source())
            && purchase.minecraftItemNbt() != null
            && !purchase.minecraftItemNbt().isBlank()
            && Minecraft.getInstance().level != null) {
            return ShopItemStacks.resolve(
                purchase.minecraftItem(),
                purchase.minecraftAmount(),
                purchase.minecraftItemNbt()
            );
        }
        return ShopItemIcons.resolve(purchase.minecraftItem(), purchase.minecraftAmount());
    }

    /**
     * Content for the active tab only. The linked check in extractRenderState has already run.
     */
    private void renderActiveTab(GuiGraphicsExtractor graphics, Font font, ShopUiTheme.Layout layout) {
        switch (activeTab) {
            case PERFIL -> renderPerfilTab(graphics, font, layout);
            case AMIGOS -> renderAmigosTab(graphics, font, layout);
            case COMPRAS -> renderComprasTab(graphics, font, layout);
            case SERVICOS -> renderServicosTab(graphics, font, layout);
            case MENSAGENS -> renderMensagensTab(graphics, font, layout);
        }
    }

    /**
     * A linked snapshot without an account shows a retry hint instead of the card.
     */
    private void renderPerfilTab(GuiGraphicsExtractor graphics, Font font, ShopUiTheme.Layout layout) {
        ProfileCatalog.Account account = hub.account();
        if (account == null) {
            ShopUiTheme.drawEmptyState(graphics, font, layout, "Perfil indisponivel", "Tente /trupe perfil novamente");
            return;
        }
        int x = layout.cardLeft();
        int y = layout.listTop();
        int w = layout.cardWidth();
        // The card fills the whole list area, from listTop to listBottom. Perfil never has a
        // search bar, so listTop matches contentTop here.
        int h = layout.listBottom() - y;
        ShopUiTheme.drawProfileDetailCard(
            graphics,
            font,
            x,
            y,
            w,
            h,
            resolveAvatarUrl(account),
            account.siteUsername(),
            account.minecraftUsername(),
            account.role(),
            account.friendCount(),
            account.bio(),
            layout.scale()
        );
    }

    /**
     * Draws the visible slice from scrollOffset. Row buttons come from rebuildAmigosButtons, not
     * from this method.
     */
    private void renderAmigosTab(GuiGraphicsExtractor graphics, Font font, ShopUiTheme.Layout layout) {
        List<AmigosRow> rows = amigosRows();
        if (rows.isEmpty()) {
            ShopUiTheme.drawEmptyState(
                graphics,
                font,
                layout,
                hub.searchResults().isEmpty() ? "Nenhum amigo ainda" : "Nenhum resultado",
                hub.searchResults().isEmpty() ? "Busque jogadores para adicionar" : "Tente outro nome"
            );
            return;
        }

        int capacity = visibleRowCapacity(layout);
        for (int i = 0; i < capacity; i++) {
            int index = scrollOffset + i;
            if (index >= rows.size()) {
                break;
            }
            AmigosRow row = rows.get(index);
            int rowY = rowY(layout, i);
            // Requests start orange and other rows light grey. Online overrides both, though only
            // friend rows can be online.
            int titleColor = row.kind() == AmigosRowKind.REQUEST ? 0xFFE67E22 : 0xFFF5F5F5;
            if (row.online()) {
                titleColor = 0xFF55D4FF;
            }
            ShopUiTheme.drawProfileRowAt(graphics, font, layout, rowY, i, row.title(), row.subtitle(), titleColor, row.online());
            // The online dot is only for friends, since rows from other sources are always built
            // with online false.
            if (row.kind() == AmigosRowKind.FRIEND && row.online()) {
                ShopUiTheme.drawProfileOnlineDotAt(graphics, layout, rowY);
            }
        }
    }

    /**
     * Draw-only list of hire contracts; these rows have no buttons.
     */
    private void renderServicosTab(GuiGraphicsExtractor graphics, Font font, ShopUiTheme.Layout layout) {
        List<ProfileCatalog.HireContract> items = hireContracts();
        if (items.isEmpty()) {
            ShopUiTheme.drawEmptyState(graphics, font, layout, "Nenhum servico ativo", "Contratos de contratacao aparecem aqui");
            return;
        }

        int capacity = visibleRowCapacity(layout);
        for (int i = 0; i < capacity; i++) {
            int index = scrollOffset + i;
            if (index >= items.size()) {
                break;
            }
            ProfileCatalog.HireContract contract = items.get(index);
            int rowY = rowY(layout, i);
            String title = "#" + contract.orderId() + " " + contract.listingTitle();
            String subtitle = contract.roleLabel()
                + " | " + contract.statusLabel()
                + " | " + contract.otherParty();
            // For example, order 17, role "Cliente", status "Em andamento", other party "Ana" and
            // party name "Alpha" give the subtitle "Cliente | Em andamento | Ana | Party: Alpha".
            String partyLine = hirePartyLine(contract);
            if (!partyLine.isBlank()) {
                subtitle = subtitle + " | Party: " + partyLine;
            }
            // When the party is in conflict and a sync message exists, the message replaces the
            // whole subtitle.
            if (contract.partyConflict() && contract.partySyncMessage() != null && !contract.partySyncMessage().isBlank()) {
                subtitle = contract.partySyncMessage();
            }
            ShopUiTheme.drawProfileRowAt(graphics, font, layout, rowY, i, title, subtitle, 0xFFE67E22, false);
        }
    }

    /**
     * Returns a party label only for in_progress or pending_confirmation contracts. Otherwise it
     * returns "", which adds no Party segment.
     */
    private static String hirePartyLine(ProfileCatalog.HireContract contract) {
        // Within those statuses it prefers the display name, then the party name, then a conflict
        // or pending placeholder.
        if (!"in_progress".equalsIgnoreCase(contract.status()) && !"pending_confirmation".equalsIgnoreCase(contract.status())) {
            return "";
        }
        if (contract.partyDisplayName() != null && !contract.partyDisplayName().isBlank()) {
            return contract.partyDisplayName();
        }
        if (contract.partyName() != null && !contract.partyName().isBlank()) {
            return contract.partyName();
        }
        // Reaching here means the display name is blank, so the result is the fallback. For order
        // 17 that is "Trupe #17 (ajuste)".
        if (contract.partyConflict()) {
            return (contract.partyDisplayName() != null && !contract.partyDisplayName().isBlank()
                ? contract.partyDisplayName()
                : "Trupe #" + contract.orderId()) + " (ajuste)";
        }
        if (contract.partyPending()) {
            return "Trupe #" + contract.orderId() + " (sync)";
        }
        return "";
    }

    /**
     * Draw-only list. Item icons for these rows are added later by drawPurchaseIcons, after the
     * stratum change.
     */
    private void renderComprasTab(GuiGraphicsExtractor graphics, Font font, ShopUiTheme.Layout layout) {
        List<ProfileCatalog.Purchase> items = purchases();
        if (items.isEmpty()) {
            ShopUiTheme.drawEmptyState(graphics, font, layout, "Nenhuma compra", "Itens da loja aparecem aqui");
            return;
        }

        int capacity = visibleRowCapacity(layout);
        for (int i = 0; i < capacity; i++) {
            int index = scrollOffset + i;
            if (index >= items.size()) {
                break;
            }
            ProfileCatalog.Purchase purchase = items.get(index);
            ShopUiTheme.drawPurchaseRow(graphics, font, layout, i, new ShopUiTheme.ProfilePurchaseView(
                purchase.source(),
                purchase.title(),
                purchase.price(),
                purchasePriceMethod(purchase),
                purchase.minecraftItem(),
                purchase.minecraftAmount(),
                purchaseMeta(purchase)
            ));
        }
    }

    /**
     * An open chat draws all its messages as "name: text" lines in one chat panel, with no
     * scrollOffset paging. Otherwise the conversation list is drawn.
     */
    private void renderMensagensTab(GuiGraphicsExtractor graphics, Font font, ShopUiTheme.Layout layout) {
        if (activeChatUserId != null) {
            List<String> lines = new ArrayList<>();
            for (ProfileCatalog.ChatMessage message : activeChat.messages()) {
                String prefix = message.mine() ? "Voce" : message.senderName();
                lines.add(prefix + ": " + message.content());
            }
            // The chat panel always gets at least one line.
            if (lines.isEmpty()) {
                lines.add("Nenhuma mensagem ainda.");
            }
            ShopUiTheme.drawChatPanel(graphics, font, layout, activeChat.username(), lines);
            return;
        }

        List<ProfileCatalog.Conversation> items = conversations();
        if (items.isEmpty()) {
            ShopUiTheme.drawEmptyState(graphics, font, layout, "Sem conversas", "Adicione amigos para conversar");
            return;
        }

        int capacity = visibleRowCapacity(layout);
        for (int i = 0; i < capacity; i++) {
            int index = scrollOffset + i;
            if (index >= items.size()) {
                break;
            }
            ProfileCatalog.Conversation conversation = items.get(index);
            int rowY = rowY(layout, i);
            // For example, 3 unread with last message "oi" gives "(3 nova(s)) oi". A blank last
            // message reads "Sem mensagens".
            String subtitle = conversation.lastMessage().isBlank() ? "Sem mensagens" : conversation.lastMessage();
            // Unread conversations also get the highlight color and the highlight flag on the row.
            if (conversation.unreadCount() > 0) {
                subtitle = "(" + conversation.unreadCount() + " nova(s)) " + subtitle;
            }
            ShopUiTheme.drawProfileRowAt(
                graphics, font, layout, rowY, i,
                conversation.username(),
                subtitle,
                conversation.unreadCount() > 0 ? 0xFFF1C40F : 0xFFF5F5F5,
                conversation.unreadCount() > 0
            );
        }
    }

    /**
     * The thumb gets the first look at left clicks. Only clicks that miss it reach the widgets
     * through super.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && tryBeginScrollThumbDrag(event.x(), event.y())) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * While a left-button thumb drag is active, every drag event moves the list, and widgets do
     * not see the drag.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (scrollThumbDragging && event.button() == 0) {
            updateScrollFromDrag(event.y());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ends the thumb drag on left release. switchTab also clears this flag when the tab
        // changes.
        if (scrollThumbDragging && event.button() == 0) {
            scrollThumbDragging = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    /**
     * One wheel notch moves one row. Wheel up (positive scrollY) moves toward the top.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (canScroll()) {
            if (scrollY > 0) {
                scroll(-1);
            } else if (scrollY < 0) {
                scroll(1);
            }
            // The event is consumed whenever the list can scroll, even when scrollY is 0, so it
            // does not reach the widgets.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
