/*
 * Client-side bank screen with three tabs: a scrollable statement of past movements, a transfer
 * form and a trade-invite form, all drawn from one BankCatalog.Data snapshot. Widgets are torn
 * down and recreated by init whenever the tab, the selected recipient or the search dropdown
 * changes, and WidgetState carries typed text and focus across those rebuilds. FormPositions is
 * recomputed from the same inputs by init, by the render methods and by click hit-testing, so edit
 * boxes, their drawn backgrounds and the dropdown rows stay aligned. Typing a recipient starts a
 * tick-based debounce, after which tick sends a search payload; results arrive through
 * updateSearchResults and open a dropdown whose rows select a recipient on click. The submit
 * buttons send transfer or trade payloads, and updateBank applies the returned bank data and
 * status.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.bank.BankCatalog;
import br.com.torsania.truperpg.network.TrupePayloads;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Keeps the bank snapshot and the form state that must outlive widget rebuilds; every init creates
 * fresh, empty edit boxes, so anything typed survives only if it is captured into a WidgetState
 * first.
 */
public class TrupeBankScreen extends Screen {

    /**
     * Ticks that must pass after the last keystroke, or after the last search sent, before tick
     * may send another search; at the usual 20 client ticks per second this is about half a
     * second.
     */
    private static final int SEARCH_DEBOUNCE_TICKS = 10;
    private static final int FIELD_H = 22;

    /**
     * Never null after construction: the constructor substitutes an empty snapshot, and updateBank
     * only replaces it with a non-null value.
     */
    private BankCatalog.Data bank;
    private enum Tab { EXTRACT, TRANSFER, TRADE }

    /**
     * Vertical layout of the recipient, amount and note sections; a dropdown below the recipient
     * field pushes the later sections down, so every change to the dropdown or the selection needs
     * a rebuild to move the widgets.
     */
    private record FormPositions(
            int recipientLabelY,
            int recipientBlockY,
            int recipientBlockH,
            int amountLabelY,
            int amountFieldY,
            int noteLabelY,
            int noteFieldY,
            int dropdownY,
            int dropdownRowH,
            int dropdownRows,
            int fieldH,
            int fieldW,
            int fieldX
    ) {
        static FormPositions compute(ShopUiTheme.Layout layout, int dropdownRows, boolean recipientSelected) {
            int fieldX = layout.cardLeft() + layout.s(8);
            int fieldW = layout.cardWidth() - layout.s(16);
            int labelH = layout.s(12);
            int labelGap = layout.s(6);
            int fieldH = layout.s(22);
            int sectionGap = layout.s(18);
            int dropRowH = layout.s(24);
            int cardH = layout.s(52);

            // Worked example with a layout whose s returns its argument and listTop 100: label at
            // 110, recipient block at 128, and without a dropdown the amount label lands at 128 +
            // 22 + 18 = 168.
            int y = layout.listTop() + layout.s(10);
            int recipientLabelY = y;
            y += labelH + labelGap;
            int recipientBlockY = y;
            // A selected recipient is shown as a taller card instead of the one-line search field.
            int recipientBlockH = recipientSelected ? cardH : fieldH;
            y += recipientBlockH;

            // -1 marks that no dropdown is laid out; renderDropdown and dropdownIndexAt both test
            // for it before using the row values.
            int dropdownY = -1;
            int visibleDropdownRows = 0;
            // With 6 results and no selection in the example above, 4 rows are kept, dropdownY is
            // 156 and the amount label moves to 156 + 4 * 24 + 10 = 262.
            if (!recipientSelected && dropdownRows > 0) {
                visibleDropdownRows = Math.min(4, dropdownRows);
                dropdownY = y + layout.s(6);
                y = dropdownY + visibleDropdownRows * dropRowH + layout.s(10);
            } else {
                y += sectionGap;
            }

            int amountLabelY = y;
            y += labelH + labelGap;
            int amountFieldY = y;
            y += fieldH + sectionGap;
            int noteLabelY = y;
            y += labelH + labelGap;
            int noteFieldY = y;

            return new FormPositions(
                    recipientLabelY,
                    recipientBlockY,
                    recipientBlockH,
                    amountLabelY,
                    amountFieldY,
                    noteLabelY,
                    noteFieldY,
                    dropdownY,
                    dropRowH,
                    visibleDropdownRows,
                    fieldH,
                    fieldW,
                    fieldX
            );
        }
    }

    /**
     * Snapshot of the three edit boxes' text and focus, used to refill the fresh boxes that init
     * creates.
     */
    private record WidgetState(
            String receiver,
            String amount,
            String note,
            boolean focusReceiver,
            boolean focusAmount,
            boolean focusNote
    ) {}

    private Tab activeTab = Tab.EXTRACT;
    private int scrollOffset;
    private String statusMessage = "";
    /**
     * Gold marks a normal or successful message; showStatus switches to red for failures.
     */
    private int statusColor = 0xFFF1C40F;

    private StyledShopButton tabExtractButton;
    private StyledShopButton tabTransferButton;
    private StyledShopButton tabTradeButton;

    private EditBox receiverBox;
    private EditBox amountBox;
    private EditBox noteBox;
    private StyledShopButton swapRecipientButton;
    private BankCatalog.RecipientResult selectedRecipient;
    private java.util.List<BankCatalog.RecipientResult> searchResults = java.util.List.of();
    /**
     * True only while results exist and no recipient is selected; it decides whether formPositions
     * reserves dropdown rows.
     */
    private boolean showDropdown;
    /**
     * Recomputed on every frame by renderDropdown from the mouse position.
     */
    private int dropdownHoverIndex = -1;

    /**
     * Stops tick from sending the same query twice; cleared when the query drops below two
     * characters so retyping the same text searches again.
     */
    private String lastSearchedQuery = "";
    /**
     * Counts down once per tick; both a keystroke and a sent search reset it to the debounce
     * length.
     */
    private int searchCooldown;

    public TrupeBankScreen(BankCatalog.Data bank, String statusMessage) {
        super(Component.literal("Trupe Academy - Banco"));
        this.bank = bank == null ? BankCatalog.Data.empty() : bank;
        // A null or blank message keeps the default empty footer.
        if (statusMessage != null && !statusMessage.isBlank()) {
            this.statusMessage = statusMessage;
        }
    }

    /**
     * Applies a server reply; a null bank keeps the current data while the message is still shown,
     * success also clears the chosen recipient, and rebuilding with no state leaves all edit boxes
     * empty.
     */
    public void updateBank(BankCatalog.Data bank, String statusMessage, boolean ok) {
        if (bank != null) {
            this.bank = bank;
            // The new history may be shorter than the old one, so a stale offset could point past
            // its end.
            this.scrollOffset = 0;
        }
        if (statusMessage != null && !statusMessage.isBlank()) {
            showStatus(statusMessage, ok);
        }
        if (ok) {
            clearRecipientSelection();
        }
        rebuildWidgets(null);
    }

    /**
     * Results are ignored for display once a recipient is selected; the rebuild keeps typed text
     * because opening the dropdown moves the amount and note fields.
     */
    public void updateSearchResults(java.util.List<BankCatalog.RecipientResult> results) {
        this.searchResults = results == null ? java.util.List.of() : results;
        this.showDropdown = !searchResults.isEmpty() && selectedRecipient == null;
        this.dropdownHoverIndex = -1;
        rebuildWidgets(captureWidgetState());
    }

    public void showStatus(String message, boolean ok) {
        this.statusMessage = message == null ? "" : message;
        this.statusColor = ok ? 0xFFF1C40F : 0xFFE74C3C;
    }

    @Override
    public void resize(int minecraftWidth, int minecraftHeight) {
        // Captured before super.resize rebuilds the fields empty.
        WidgetState state = captureWidgetState();
        super.resize(minecraftWidth, minecraftHeight);
        rebuildWidgets(state);
    }

    /**
     * A null state means the boxes start empty; otherwise the captured text and focus are put back
     * after init.
     */
    private void rebuildWidgets(WidgetState state) {
        if (state == null) {
            init();
            return;
        }
        init();
        restoreWidgetState(state);
    }

    @Override
    protected void init() {
        super.init();
        // init is called directly from several places, not only by the screen framework, so old
        // widgets are removed first to avoid stacking duplicates.
        clearWidgets();

        ShopUiTheme.Layout layout = layout();
        var font = Minecraft.getInstance().font;

        addRenderableWidget(new StyledShopButton(
                layout.right() - layout.s(54), layout.top() + layout.s(10), layout.s(42), layout.s(18),
                Component.literal("X"), ShopUiTheme.ButtonStyle.GHOST, this::onClose
        ));

        int tabAvail = layout.cardWidth();
        int tabCount = 3;
        int tabGap = layout.s(6);
        // Three equal tabs with two gaps: a 300-wide card with 6-pixel gaps gives (300 - 12) / 3 =
        // 96 per tab; integer division can leave up to 2 pixels unused on the right.
        int tabW = (tabAvail - tabGap * (tabCount - 1)) / tabCount;
        tabExtractButton = new StyledShopButton(
                layout.cardLeft(), layout.tabsTop() + layout.s(3), tabW, layout.s(24),
                Component.literal("Extrato"), ShopUiTheme.ButtonStyle.TAB, () -> switchTab(Tab.EXTRACT)
        );
        tabExtractButton.setSelected(activeTab == Tab.EXTRACT);
        addRenderableWidget(tabExtractButton);
        tabTransferButton = new StyledShopButton(
                layout.cardLeft() + tabW + tabGap, layout.tabsTop() + layout.s(3), tabW, layout.s(24),
                Component.literal("Transferir"), ShopUiTheme.ButtonStyle.TAB, () -> switchTab(Tab.TRANSFER)
        );
        tabTransferButton.setSelected(activeTab == Tab.TRANSFER);
        addRenderableWidget(tabTransferButton);
        tabTradeButton = new StyledShopButton(
                layout.cardLeft() + (tabW + tabGap) * 2, layout.tabsTop() + layout.s(3), tabW, layout.s(24),
                Component.literal("Trade"), ShopUiTheme.ButtonStyle.TAB, () -> switchTab(Tab.TRADE)
        );
        tabTradeButton.setSelected(activeTab == Tab.TRADE);
        addRenderableWidget(tabTradeButton);

        // Without a linked account no form widgets are added; the render pass shows an empty state
        // instead.
        if (activeTab == Tab.TRANSFER && bank.linked()) {
            initTransferFields(font, layout);
        } else if (activeTab == Tab.TRADE && bank.linked()) {
            initTradeFields(font, layout);
        }

        // Same condition the render pass uses for the scroll track, so the buttons appear only
        // when history overflows.
        if (activeTab == Tab.EXTRACT && bank.history().size() > layout.visibleRows()) {
            addScrollControls(layout);
        }
    }

    /**
     * The recipient block is either a search field or a swap button placed over the card that
     * renderTransferForm draws.
     */
    private void initTransferFields(Font font, ShopUiTheme.Layout layout) {
        FormPositions form = formPositions(layout);

        if (selectedRecipient == null) {
            receiverBox = createField(
                    font, form.fieldX(), form.recipientBlockY(), form.fieldW(), form.fieldH(),
                    "", "Buscar jogador..."
            );
            receiverBox.setResponder(this::onReceiverChanged);
            addRenderableWidget(receiverBox);
        } else {
            // Null tells captureWidgetState and tick that there is no search field to read.
            receiverBox = null;
            addSwapRecipientButton(layout, form);
            prefetchSelectedAvatar();
        }

        // The amount width cap must match the background drawn in renderTransferForm, or the box
        // and its background would differ.
        amountBox = createField(
                font, form.fieldX(), form.amountFieldY(), Math.min(form.fieldW(), layout.s(160)), form.fieldH(),
                "", "0.00"
        );
        addRenderableWidget(amountBox);

        noteBox = createField(
                font, form.fieldX(), form.noteFieldY(), form.fieldW(), form.fieldH(),
                "", "Mensagem opcional"
        );
        addRenderableWidget(noteBox);

        addRenderableWidget(new StyledShopButton(
                layout.cardLeft() + layout.cardWidth() - layout.s(132), layout.listBottom() - layout.s(32), layout.s(120), layout.s(24),
                Component.literal("Transferir"), ShopUiTheme.ButtonStyle.ACCENT, this::submitTransfer
        ));
    }

    /**
     * Same recipient block as the transfer form, but only one action and no amount or note fields.
     */
    private void initTradeFields(Font font, ShopUiTheme.Layout layout) {
        FormPositions form = formPositions(layout);

        if (selectedRecipient == null) {
            receiverBox = createField(
                    font, form.fieldX(), form.recipientBlockY(), form.fieldW(), form.fieldH(),
                    "", "Buscar jogador online..."
            );
            receiverBox.setResponder(this::onReceiverChanged);
            addRenderableWidget(receiverBox);
        } else {
            receiverBox = null;
            addSwapRecipientButton(layout, form);
            prefetchSelectedAvatar();
        }

        addRenderableWidget(new StyledShopButton(
                layout.cardLeft() + layout.cardWidth() - layout.s(132), layout.listBottom() - layout.s(32), layout.s(120), layout.s(24),
                Component.literal("Convidar trade"), ShopUiTheme.ButtonStyle.ACCENT, this::submitTradeInvite
        ));
    }

    /**
     * Places the swap button right-aligned inside the recipient block and centred vertically: with
     * a 52-tall card and a 22-tall button the offset is (52 - 22) / 2 = 15.
     */
    private void addSwapRecipientButton(ShopUiTheme.Layout layout, FormPositions form) {
        int btnW = layout.s(76);
        int btnH = layout.s(22);
        int btnX = form.fieldX() + form.fieldW() - btnW - layout.s(8);
        int btnY = form.recipientBlockY() + (form.recipientBlockH() - btnH) / 2;
        swapRecipientButton = new StyledShopButton(
                btnX, btnY, btnW, btnH,
                Component.literal("Trocar"), ShopUiTheme.ButtonStyle.GHOST, this::swapRecipient
        );
        addRenderableWidget(swapRecipientButton);
    }

    /**
     * The single place that decides dropdown rows, shared by init, rendering and hit-testing so
     * all three agree.
     */
    private FormPositions formPositions(ShopUiTheme.Layout layout) {
        int dropdownRows = showDropdown ? searchResults.size() : 0;
        return FormPositions.compute(layout, dropdownRows, selectedRecipient != null);
    }

    /**
     * Empty when nothing is selected, otherwise resolved against the configured API address.
     */
    private String recipientAvatarUrl() {
        if (selectedRecipient == null) {
            return "";
        }
        return selectedRecipient.resolvedAvatarUrl(TrupeConfig.API_URL.get());
    }

    /**
     * Requests the avatar before the card needs it; it runs on selection and again on each rebuild
     * while a recipient is selected.
     */
    private void prefetchSelectedAvatar() {
        String avatarUrl = recipientAvatarUrl();
        if (!avatarUrl.isBlank()) {
            SiteAvatarCache.request(avatarUrl);
        }
    }

    /**
     * Missing boxes read as empty text and no focus.
     */
    private WidgetState captureWidgetState() {
        return new WidgetState(
                receiverBox != null ? receiverBox.getValue() : "",
                amountBox != null ? amountBox.getValue() : "",
                noteBox != null ? noteBox.getValue() : "",
                receiverBox != null && receiverBox.isFocused(),
                amountBox != null && amountBox.isFocused(),
                noteBox != null && noteBox.isFocused()
        );
    }

    /**
     * Only one box regains focus, in the order receiver, amount, note; receiver text is dropped
     * while a recipient is selected.
     */
    private void restoreWidgetState(WidgetState state) {
        if (state == null) {
            return;
        }
        if (receiverBox != null) {
            receiverBox.setValue(selectedRecipient != null ? "" : state.receiver());
        }
        if (amountBox != null) {
            amountBox.setValue(state.amount());
        }
        if (noteBox != null) {
            noteBox.setValue(state.note());
        }
        net.minecraft.client.gui.components.events.GuiEventListener focus = null;
        if (state.focusReceiver()) {
            focus = receiverBox;
        } else if (state.focusAmount()) {
            focus = amountBox;
        } else if (state.focusNote()) {
            focus = noteBox;
        }
        if (focus != null) {
            setFocused(focus);
        }
    }

    /**
     * Prefers the Minecraft name and falls back to the site username.
     */
    private String selectedRecipientLabel() {
        if (selectedRecipient == null) {
            return "";
        }
        if (!selectedRecipient.minecraftUsername().isBlank()) {
            return selectedRecipient.minecraftUsername();
        }
        return selectedRecipient.username();
    }

    private static String formatRecipientMeta(BankCatalog.RecipientResult result) {
        String mcName = result.minecraftUsername();
        if (!mcName.isBlank()) {
            return "@" + mcName + (result.verified() ? " · MC verificado" : "");
        }
        return "ID #" + result.id();
    }

    /**
     * The box is 12 tall and inset 4 scaled pixels, centred in the h-tall background that
     * ShopUiTheme draws separately, which is why its own border is off; with h = 22 it sits 5
     * pixels down.
     */
    private EditBox createField(Font font, int x, int y, int w, int h, String value, String hint) {
        EditBox box = new EditBox(font, x + layout().s(4), y + (h - 12) / 2, w - layout().s(8), 12, Component.literal(hint));
        box.setMaxLength(120);
        box.setBordered(false);
        box.setTextColor(0xFFF5F5F5);
        box.setHint(Component.literal(hint));
        box.setValue(value == null ? "" : value);
        return box;
    }

    /**
     * Runs on every edit of the search field; it never sends a search itself, it only resets the
     * debounce that tick waits on.
     */
    private void onReceiverChanged(String value) {
        if (selectedRecipient != null) {
            String expected = selectedRecipientLabel();
            // Editing the text away from the selected label, ignoring case and outer spaces, drops
            // the selection.
            if (!expected.equalsIgnoreCase(value == null ? "" : value.trim())) {
                selectedRecipient = null;
            }
        }
        String trimmed = value == null ? "" : value.trim();
        // Under two characters the dropdown closes; a rebuild is needed only if it was open, since
        // closing it moves the later fields up.
        if (trimmed.length() < 2) {
            boolean wasShown = showDropdown;
            searchResults = java.util.List.of();
            showDropdown = false;
            lastSearchedQuery = "";
            if (wasShown) {
                rebuildWidgets(captureWidgetState());
            }
        }
        searchCooldown = SEARCH_DEBOUNCE_TICKS;
    }

    /**
     * Does not rebuild; each caller follows it with init or rebuildWidgets.
     */
    private void clearRecipientSelection() {
        selectedRecipient = null;
        searchResults = java.util.List.of();
        showDropdown = false;
        lastSearchedQuery = "";
        if (receiverBox != null) {
            receiverBox.setValue("");
        }
    }

    /**
     * Keeps the amount and note, and focuses the new search field that replaces the card.
     */
    private void swapRecipient() {
        WidgetState preserved = captureWidgetState();
        clearRecipientSelection();
        rebuildWidgets(new WidgetState("", preserved.amount(), preserved.note(), true, preserved.focusAmount(), preserved.focusNote()));
    }

    /**
     * Closes the dropdown and swaps the search field for the recipient card; the amount and note
     * are captured first so the rebuild keeps them.
     */
    private void selectRecipient(BankCatalog.RecipientResult recipient) {
        selectedRecipient = recipient;
        showDropdown = false;
        searchResults = java.util.List.of();
        lastSearchedQuery = selectedRecipientLabel();
        prefetchSelectedAvatar();
        WidgetState preserved = captureWidgetState();
        // Receiver focus is cleared because the search field no longer exists after the rebuild.
        rebuildWidgets(new WidgetState("", preserved.amount(), preserved.note(), false, preserved.focusAmount(), preserved.focusNote()));
    }

    /**
     * Each button moves the statement by one row through scroll, which clamps the offset.
     */
    private void addScrollControls(ShopUiTheme.Layout layout) {
        ShopUiTheme.ScrollBar bar = ShopUiTheme.scrollBar(layout, layout.listTop(), layout.listBottom());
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
     * Recomputed from the current screen size on each call, so positions follow a resize.
     */
    private ShopUiTheme.Layout layout() {
        return ShopUiTheme.layout(width, height);
    }

    /**
     * Resets scroll, status and recipient, then rebuilds with no state, so text typed on the
     * previous tab is lost.
     */
    private void switchTab(Tab tab) {
        activeTab = tab;
        scrollOffset = 0;
        statusMessage = "";
        clearRecipientSelection();
        init();
    }

    /**
     * With 12 entries and 8 visible rows the offset stays between 0 and 4; stepping past either
     * end leaves it at the limit.
     */
    private void scroll(int direction) {
        ShopUiTheme.Layout layout = layout();
        int maxOffset = Math.max(0, bank.history().size() - layout.visibleRows());
        scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset + direction));
    }

    /**
     * Unlike a transfer, an invite needs a recipient picked from the dropdown; typed text alone is
     * not enough.
     */
    private void submitTradeInvite() {
        if (selectedRecipient == null) {
            showStatus("Selecione um jogador online.", false);
            return;
        }
        String mcName = selectedRecipient.minecraftUsername();
        if (mcName.isBlank()) {
            mcName = selectedRecipient.username();
        }
        showStatus("Enviando convite de trade...", true);
        ClientPacketDistributor.sendToServer(new TrupePayloads.BankTradeInvitePayload(
                selectedRecipient.username(), selectedRecipient.id(), mcName
        ));
    }

    /**
     * A selected recipient's username wins over the typed text, and id 0 is sent when nothing was
     * selected; the amount is sent as typed, with no parsing on the client.
     */
    private void submitTransfer() {
        // A null amount box means the transfer fields were never built.
        if (amountBox == null) {
            return;
        }
        String receiver = selectedRecipient != null ? selectedRecipient.username()
                : receiverBox == null ? "" : receiverBox.getValue().trim();
        int receiverId = selectedRecipient == null ? 0 : selectedRecipient.id();
        if (receiver.isBlank()) {
            showStatus("Selecione um destinatario.", false);
            return;
        }
        showStatus("Processando transferencia...", true);
        ClientPacketDistributor.sendToServer(new TrupePayloads.BankTransferPayload(
                receiver, amountBox.getValue(), noteBox == null ? "" : noteBox.getValue(), receiverId
        ));
    }

    /**
     * Example: typing "ab" then "abc" resets the cooldown on each key; ten ticks after the last
     * key "abc" is sent, and the cooldown restarts so the next search waits at least ten more
     * ticks.
     */
    @Override
    public void tick() {
        super.tick();
        // The countdown runs on every tab, so a cooldown started on a form tab keeps running after
        // a tab switch.
        if (searchCooldown > 0) {
            searchCooldown--;
        }
        if (activeTab != Tab.TRANSFER && activeTab != Tab.TRADE) {
            return;
        }
        // Searching stops once a recipient is chosen or when no search field exists.
        if (selectedRecipient != null || receiverBox == null) {
            return;
        }
        String query = receiverBox.getValue().trim();
        if (query.length() < 2 || query.equals(lastSearchedQuery) || searchCooldown > 0) {
            return;
        }
        lastSearchedQuery = query;
        searchCooldown = SEARCH_DEBOUNCE_TICKS;
        ClientPacketDistributor.sendToServer(new TrupePayloads.BankSearchPayload(query));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The dropdown is checked first with the left button so a click on a row selects it
        // instead of reaching the widgets beneath.
        if (showDropdown && event.button() == 0) {
            int index = dropdownIndexAt(event.x(), event.y());
            if (index >= 0 && index < searchResults.size()) {
                selectRecipient(searchResults.get(index));
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Mirrors the hover maths in renderDropdown; rows start after a 2-pixel top padding, so with
     * rowH 24 and dropdownY 156 a click at y 185 gives (185 - 156 - 2) / 24 = 1, the second row.
     */
    private int dropdownIndexAt(double mouseX, double mouseY) {
        ShopUiTheme.Layout layout = layout();
        FormPositions form = formPositions(layout);
        if (form.dropdownY() < 0 || form.dropdownRows() <= 0) {
            return -1;
        }
        int x = form.fieldX();
        int y = form.dropdownY();
        int w = form.fieldW();
        int rowH = form.dropdownRowH();
        int boxH = form.dropdownRows() * rowH + layout.s(4);
        if (mouseX < x || mouseX >= x + w || mouseY < y || mouseY >= y + boxH) {
            return -1;
        }
        // The cast truncates toward zero, so a click inside the top padding also maps to row 0.
        int row = (int) ((mouseY - y - layout.s(2)) / rowH);
        return row >= 0 && row < form.dropdownRows() ? row : -1;
    }

    /**
     * Draws back to front: panel, header, account bar, tab content, scroll track, footer, then the
     * dropdown on a new stratum, and finally the widgets through super.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        ShopUiTheme.Layout layout = layout();
        var font = Minecraft.getInstance().font;

        ShopUiTheme.drawPanel(g, layout);
        ShopUiTheme.drawBankHeader(g, font, layout);
        ShopUiTheme.drawBankAccountBar(g, font, layout,
                bank.linked() ? displayName() : "", bank.balance(), bank.linked());
        ShopUiTheme.drawTabDivider(g, layout);

        // An unlinked account replaces the content of every tab with a hint to link it.
        if (!bank.linked()) {
            ShopUiTheme.drawEmptyState(g, font, layout, "Conta nao vinculada", "Use /trupe link no servidor");
        } else if (activeTab == Tab.EXTRACT) {
            renderExtract(g, font, layout);
        } else if (activeTab == Tab.TRANSFER) {
            renderTransferForm(g, font, layout);
        } else {
            renderTradeForm(g, font, layout);
        }

        // Matches the condition in init that adds the scroll buttons.
        if (activeTab == Tab.EXTRACT && bank.history().size() > layout.visibleRows()) {
            ShopUiTheme.drawListDivider(g, layout, layout.listTop(), layout.listBottom());
            ShopUiTheme.drawScrollTrack(g, layout, layout.listTop(), layout.listBottom(),
                    bank.history().size(), scrollOffset);
        }

        ShopUiTheme.drawFooter(g, font, layout, statusMessage, statusColor);
        if (showDropdown && !searchResults.isEmpty()) {
            g.nextStratum();
            renderDropdown(g, font, layout, mouseX, mouseY);
        }
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    private String displayName() {
        if (!bank.minecraftUsername().isBlank()) {
            return bank.minecraftUsername();
        }
        return bank.siteUsername();
    }

    /**
     * Draws up to visibleRows entries starting at scrollOffset, with i as the on-screen row; a
     * server-supplied amount label wins, otherwise the amount is formatted with a dot decimal,
     * e.g. 12.5 becomes "12.50".
     */
    private void renderExtract(GuiGraphicsExtractor g, Font font, ShopUiTheme.Layout layout) {
        java.util.List<BankCatalog.TransferEntry> history = bank.history();
        if (history.isEmpty()) {
            ShopUiTheme.drawEmptyState(g, font, layout, "Nenhuma movimentacao",
                    "Transferencias e trades aparecem aqui");
            return;
        }
        for (int i = 0; i < layout.visibleRows(); i++) {
            int index = scrollOffset + i;
            if (index >= history.size()) {
                break;
            }
            BankCatalog.TransferEntry entry = history.get(index);
            // Any case of "sent" sets the sent flag; every other direction is treated as received.
            boolean sent = "sent".equalsIgnoreCase(entry.direction());
            boolean trade = entry.isTrade();
            String amountText = entry.amountLabel().isBlank()
                    ? String.format(Locale.ROOT, "%.2f", entry.amount())
                    : entry.amountLabel();
            ShopUiTheme.drawBankHistoryRow(g, font, layout, i, trade ? "Trade · " + entry.counterparty() : entry.counterparty(),
                    entry.referenceCode(), entry.note(), amountText, sent, trade);
        }
    }

    /**
     * The two fills draw a 1-pixel grey frame around a dark card; the borderless edit boxes rely
     * on the field backgrounds drawn here at the same FormPositions.
     */
    private void renderTransferForm(GuiGraphicsExtractor g, Font font, ShopUiTheme.Layout layout) {
        FormPositions form = formPositions(layout);
        float scale = layout.scale();
        g.fill(layout.cardLeft(), layout.listTop(), layout.cardLeft() + layout.cardWidth(), layout.listBottom(), 0xFF3A3A3A);
        g.fill(layout.cardLeft() + 1, layout.listTop() + 1,
                layout.cardLeft() + layout.cardWidth() - 1, layout.listBottom() - 1, 0xFF222222);

        ShopUiTheme.drawBankFieldLabel(g, font, form.fieldX(), form.recipientLabelY(), "Destinatario", scale);
        if (selectedRecipient != null) {
            ShopUiTheme.drawBankSelectedRecipientCard(g, font, form.fieldX(), form.recipientBlockY(),
                    form.fieldW(), form.recipientBlockH(),
                    "ENVIANDO PARA",
                    recipientAvatarUrl(),
                    selectedRecipient.username(), formatRecipientMeta(selectedRecipient), scale);
        } else {
            ShopUiTheme.drawFieldBackground(g, form.fieldX(), form.recipientBlockY(), form.fieldW(), form.fieldH());
        }

        ShopUiTheme.drawBankFieldLabel(g, font, form.fieldX(), form.amountLabelY(), "Valor (moedas)", scale);
        ShopUiTheme.drawFieldBackground(g, form.fieldX(), form.amountFieldY(), Math.min(form.fieldW(), layout.s(160)), form.fieldH());

        ShopUiTheme.drawBankFieldLabel(g, font, form.fieldX(), form.noteLabelY(), "Observacao (opcional)", scale);
        ShopUiTheme.drawFieldBackground(g, form.fieldX(), form.noteFieldY(), form.fieldW(), form.fieldH());
    }

    /**
     * Same frame and recipient block as the transfer form, without amount or note.
     */
    private void renderTradeForm(GuiGraphicsExtractor g, Font font, ShopUiTheme.Layout layout) {
        FormPositions form = formPositions(layout);
        float scale = layout.scale();
        g.fill(layout.cardLeft(), layout.listTop(), layout.cardLeft() + layout.cardWidth(), layout.listBottom(), 0xFF3A3A3A);
        g.fill(layout.cardLeft() + 1, layout.listTop() + 1,
                layout.cardLeft() + layout.cardWidth() - 1, layout.listBottom() - 1, 0xFF222222);
        ShopUiTheme.drawBankFieldLabel(g, font, form.fieldX(), form.recipientLabelY(), "Jogador", scale);
        if (selectedRecipient != null) {
            ShopUiTheme.drawBankSelectedRecipientCard(g, font, form.fieldX(), form.recipientBlockY(),
                    form.fieldW(), form.recipientBlockH(),
                    "CONVIDANDO PARA",
                    recipientAvatarUrl(),
                    selectedRecipient.username(), formatRecipientMeta(selectedRecipient), scale);
        } else {
            ShopUiTheme.drawFieldBackground(g, form.fieldX(), form.recipientBlockY(), form.fieldW(), form.fieldH());
        }
    }

    /**
     * Also refreshes dropdownHoverIndex; only the first dropdownRows results, at most four, are
     * listed, so later results can be neither seen nor clicked.
     */
    private void renderDropdown(
            GuiGraphicsExtractor g,
            Font font,
            ShopUiTheme.Layout layout,
            int mouseX,
            int mouseY
    ) {
        FormPositions form = formPositions(layout);
        if (form.dropdownY() < 0 || form.dropdownRows() <= 0) {
            return;
        }
        int x = form.fieldX();
        int y = form.dropdownY();
        int w = form.fieldW();
        int rowH = form.dropdownRowH();
        dropdownHoverIndex = -1;
        int boxH = form.dropdownRows() * rowH + layout.s(4);
        if (mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + boxH) {
            // Integer division here gives the same row as the double division and cast in
            // dropdownIndexAt for whole-pixel mouse positions.
            int row = (mouseY - y - layout.s(2)) / rowH;
            if (row >= 0 && row < form.dropdownRows()) {
                dropdownHoverIndex = row;
            }
        }
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (int i = 0; i < form.dropdownRows(); i++) {
            BankCatalog.RecipientResult result = searchResults.get(i);
            lines.add(result.username() + " · " + formatRecipientMeta(result));
        }
        ShopUiTheme.drawBankRecipientDropdown(g, font, x, y, w, lines, dropdownHoverIndex, layout.scale());
    }

    /**
     * The game keeps running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }
}
