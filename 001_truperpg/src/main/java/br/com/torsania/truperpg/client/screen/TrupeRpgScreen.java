/*
 * Client-side RPG menu that draws a profile snapshot across four tabs: evolution tree, status,
 * classes and ranking. Every player action becomes an RpgActionPayload sent to the server, and
 * each new snapshot comes in through updateProfile. Drawing and input share cached state: the
 * layout, the node and class hit boxes from the last frame, and the tree pan and zoom. Clicks are
 * tested against what was last drawn. A press on the tree only records a pending click or pan, a
 * drag past a small threshold turns it into a pan, and the release fires the pending node action.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.evolution.EvolutionCatalog;
import br.com.torsania.truperpg.evolution.EvolutionTreeRegistry;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.playerclass.ClassCatalog;
import br.com.torsania.truperpg.playerclass.ClassManaRules;
import br.com.torsania.truperpg.rpg.RpgCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class TrupeRpgScreen extends Screen {

    /**
     * Starts as the empty snapshot, so applyProfile can read the previous class progress even on
     * the first call from the constructor.
     */
    private RpgCatalog.Data profile = RpgCatalog.Data.empty();

    // -- Tree state ---------------------------------------------------------------------------
    private Map<String, EvolutionUiTheme.NodeBounds> nodeBounds = Map.of();
    /**
     * Id of the node under the mouse in the last tree draw; blank when no node is hovered.
     */
    private String hoveredNodeId = "";
    /**
     * Pan and zoom of the tree. It is reset when the kind changes or a reset is requested, and
     * replaced by a fitted view when a refit is due.
     */
    private EvolutionUiTheme.TreeView treeView = EvolutionUiTheme.TreeView.reset();
    /**
     * Becomes true only after the pointer moves past PAN_DRAG_THRESHOLD since the press; from then
     * on the gesture pans and cancels any node click.
     */
    private boolean treeDragging;
    /**
     * True between a press on the tree area and its release. Drag and release handling only act
     * while it is set.
     */
    private boolean panCandidate;
    /**
     * True when the press landed on a node, so the release should act on pendingNodeId unless a
     * drag happened first.
     */
    private boolean pendingNodeClick;
    private String pendingNodeId = "";
    /**
     * Button recorded at press time, 0 for left or 1 for right, with -1 meaning none. The release
     * must use the same button to fire the click.
     */
    private int pendingMouseButton = -1;
    /**
     * Shift state sampled at press time; it chooses an amount of 10 instead of 1 for the node
     * action.
     */
    private boolean pendingShift;
    /**
     * Tree pan at the moment of the press; updatePan adds the total mouse offset to it.
     */
    private float panStartX;
    private float panStartY;
    /**
     * Mouse position at the press, used for both the drag threshold test and the pan offset.
     */
    private double panMouseStartX;
    private double panMouseStartY;
    /**
     * Distance in pixels on either axis before a press becomes a pan. A move of 3 right and 3 down
     * stays a click; a move of 5 on one axis starts panning.
     */
    private static final double PAN_DRAG_THRESHOLD = 4.0;

    // -- Widgets ------------------------------------------------------------------------------
    private EvolutionUiTheme.Layout cachedLayout;
    private StyledShopButton closeButton;
    /**
     * Only failure text is kept here; a successful status clears it. It is drawn in red along the
     * bottom edge.
     */
    private String inlineMessage = "";

    // -- Tabs ---------------------------------------------------------------------------------
    private static final int TAB_EVOLUTION = 0;
    private static final int TAB_STATUS = 1;
    private static final int TAB_CLASSES = 2;
    private static final int TAB_RANKING = 3;
    private int currentTab = TAB_EVOLUTION;
    /**
     * The scroll offsets count steps, not pixels. Each is reset to 0 when its tab is clicked and
     * clamped in mouseScrolled.
     */
    private int statusScrollOffset;
    private int classScrollOffset;
    private int rankingScrollOffset;
    /**
     * Hit boxes and hovered key from the last class panel draw. Class clicks and tooltips use it,
     * so they match the frame the player saw.
     */
    private ClassUiTheme.DrawResult classDrawResult = ClassUiTheme.DrawResult.empty();
    /**
     * Makes sure the ranking request is sent once per screen instance; nothing resets it.
     */
    private boolean rankingRequested;

    // -- Tree view flags ----------------------------------------------------------------------
    private boolean needsTreeFit = true;
    /**
     * Kind the current treeView was fitted for. A different kind at draw time forces a new fit.
     */
    private String lastFitKind = "";
    /**
     * Set while the power purchase confirmation is open. It captures left clicks and hides class
     * icons and class tooltips.
     */
    private ClassCatalog.AbilityEntry pendingPowerPurchase;
    /**
     * Stays null until the dialog has been drawn once. Until then, clicks are not captured by the
     * dialog and go through normal handling.
     */
    private ClassUiTheme.PowerPurchaseDialogBounds powerPurchaseDialogBounds;

    /**
     * Passes ok as true, so the given message never becomes inline error text, and initial as
     * true, so the widgets are built right away.
     */
    public TrupeRpgScreen(RpgCatalog.Data profile, String statusMessage) {
        super(Component.literal("Trupe Academy - RPG"));
        applyProfile(profile, statusMessage, true, true);
    }

    /**
     * Later snapshots keep the existing widgets; at most they flag a tree refit when the
     * specialization kind changed.
     */
    public void updateProfile(RpgCatalog.Data newProfile, String message, boolean ok) {
        applyProfile(newProfile, message, ok, false);
    }

    private void applyProfile(RpgCatalog.Data newProfile, String message, boolean ok, boolean initial) {
        // Captured before the field is replaced, so catalog lists from the previous snapshot can
        // be carried over.
        ClassCatalog.ProgressData kept = profile.classProgress();
        // A null snapshot becomes the empty one, so later accessor chains have an object to work
        // on.
        profile = newProfile == null ? RpgCatalog.Data.empty() : newProfile;
        // An evolution action answers the lite profile, without the class catalog (races, lines
        // and nodes): the screen keeps the catalog it has.
        ClassCatalog.ProgressData got = profile.classProgress();
        // Only an empty race list marks a lite reply. Lines and nodes are then taken from the
        // previous snapshot along with races, and every other field comes from the new one. If the
        // previous snapshot had no catalog either, the lists stay empty.
        if (got.enabled() && got.races().isEmpty()) {
            profile = new RpgCatalog.Data(profile.linked(), profile.siteUsername(), profile.minecraftUsername(),
                    profile.enabled(), profile.player(), profile.evolution(), new ClassCatalog.ProgressData(got.enabled(),
                    got.needsSetup(), got.requirements(), got.raceId(), got.lineId(), got.classKey(), got.classTier(),
                    got.activeClass(), kept.races(), kept.lines(), kept.nodes(), got.abilities(), got.mana(),
                    got.enabledPowers()),
                    profile.coins(), profile.evolutionResetCost());
        }
        // A success clears the error. A failure with a blank message keeps whatever error text was
        // already shown.
        if (ok) {
            inlineMessage = "";
        } else if (message != null && !message.isBlank()) {
            inlineMessage = message;
        }
        // The initial call builds the widgets; later calls leave them and only request a refit. A
        // blank kind never requests one here.
        if (initial) {
            init();
        } else {
            String kind = evolution().kind();
            if (kind != null && !kind.isBlank() && !kind.equals(lastFitKind)) {
                needsTreeFit = true;
            }
        }
    }

    // -- Layout -------------------------------------------------------------------------------
    private EvolutionUiTheme.Layout layout() {
        if (cachedLayout == null) {
            cachedLayout = EvolutionUiTheme.layoutForRpg(width, height);
        }
        return cachedLayout;
    }

    /**
     * Gives callers a non-null evolution block even when the snapshot has none.
     */
    private RpgCatalog.EvolutionData evolution() {
        return profile.evolution() == null ? RpgCatalog.EvolutionData.empty() : profile.evolution();
    }

    /**
     * The mana bar shows only when the class system is enabled, setup is done and the class tier
     * is above zero.
     */
    private static boolean shouldShowManaBar(RpgCatalog.Data profile) {
        ClassCatalog.ProgressData progress = profile.classProgress();
        return progress != null
                && progress.enabled()
                && !progress.needsSetup()
                && progress.classTier() > 0;
    }

    /**
     * Uses the server-sent maximum when it is positive; otherwise it computes one from the player
     * level through ClassManaRules.
     */
    private static int resolveManaMax(RpgCatalog.Data profile, int playerLevel) {
        ClassCatalog.ProgressData progress = profile.classProgress();
        if (progress != null) {
            ClassCatalog.ManaState mana = progress.mana();
            if (mana.max() > 0) {
                return mana.max();
            }
        }
        return ClassManaRules.maxMana(playerLevel);
    }

    /**
     * With a positive server maximum, the current value is clamped to at least 0. Otherwise the
     * bar reads full: for example, with max 0 at level 10, both current and max equal
     * ClassManaRules.maxMana(10).
     */
    private static int resolveManaCurrent(RpgCatalog.Data profile) {
        if (profile.classProgress() == null) {
            return resolveManaMax(profile, profile.player().level());
        }
        var mana = profile.classProgress().mana();
        if (mana.max() > 0) {
            return Math.max(0, mana.current());
        }
        return resolveManaMax(profile, profile.player().level());
    }

    private List<EvolutionCatalog.NodeEntry> currentNodes() {
        return evolution().nodes();
    }

    // ==============================================================================================
    // Init
    // ==============================================================================================
    @Override
    protected void init() {
        super.init();
        clearWidgets();
        cachedLayout = EvolutionUiTheme.layoutForRpg(width, height);
        EvolutionUiTheme.Layout layout = cachedLayout;
        int closeSize = EvolutionUiTheme.closeButtonSize(layout);
        closeButton = new StyledShopButton(layout.left() + layout.s(10), layout.top() + layout.s(10), closeSize, closeSize, Component.literal("X"), ShopUiTheme.ButtonStyle.GHOST, this::onClose);
        addRenderableWidget(closeButton);
        addRenderableWidget(new StyledShopButton(layout.right() - layout.s(82), layout.top() + layout.s(10), layout.s(72), layout.s(18), Component.literal("Atualizar"), ShopUiTheme.ButtonStyle.GHOST, () -> {
            // This success status only clears any error line; the refresh itself is a "refresh"
            // action with no id and a zero amount.
            showStatus("Atualizando...", true);
            ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("refresh", "", 0));
        }));
    }

    // ==============================================================================================
    // Tab click
    // ==============================================================================================
    private boolean hitTab(double mx, double my, int tabIndex) {
        int[] rect = EvolutionUiTheme.rpgTabRect(layout(), tabIndex);
        return mx >= rect[0] && mx < rect[0] + rect[2] && my >= rect[1] && my < rect[1] + rect[3];
    }

    /**
     * A zero or negative cost from the server falls back to 500 coins.
     */
    private double effectiveResetCost() {
        double cost = profile.evolutionResetCost();
        return cost > 0.0 ? cost : 500.0;
    }

    /**
     * Shown only for a linked, enabled profile that already has a specialization kind.
     */
    private boolean shouldShowResetButton() {
        return profile.linked()
                && profile.enabled()
                && !evolution().kind().isBlank()
                && effectiveResetCost() > 0.0;
    }

    private String resetEvolutionTitle() {
        return "Resetar";
    }

    /**
     * Costs within 0.001 of a whole number print without decimals, so 500.0 gives "500 moedas".
     * Other values keep one decimal, so 12.5 gives "12.5 moedas".
     */
    private String resetEvolutionCostLabel() {
        double cost = effectiveResetCost();
        if (Math.abs(cost - Math.rint(cost)) < 0.001) {
            return (long) Math.rint(cost) + " moedas";
        }
        return String.format(Locale.ROOT, "%.1f moedas", cost);
    }

    /**
     * Counts as unlocked when the server lists unlocked nodes or reports spent points above zero.
     */
    private boolean hasUnlockedEvolutionNodes() {
        RpgCatalog.EvolutionData evolution = evolution();
        if (!evolution.unlocked().isEmpty()) {
            return true;
        }
        return evolution.spentPoints() > 0;
    }

    /**
     * Checked locally from the snapshot before any request is sent: the button must be visible,
     * there must be something to reset, and coins must cover the effective cost.
     */
    private boolean canResetEvolution() {
        if (!shouldShowResetButton() || !hasUnlockedEvolutionNodes()) {
            return false;
        }
        return profile.coins() >= effectiveResetCost();
    }

    /**
     * Whole values drop decimals, so 1250.0 gives "1250"; others use two decimals, so 3.456 gives
     * "3.46".
     */
    private static String formatCoins(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.001) {
            return String.valueOf((long) Math.rint(value));
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Sent at most once; later visits to the ranking tab reuse whatever the ranking panel already
     * has.
     */
    private void requestRanking() {
        if (rankingRequested) {
            return;
        }
        rankingRequested = true;
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("ranking", "", 0));
    }

    /**
     * When the reset is refused, the message gives the most specific reason: nothing unlocked
     * first, then too few coins, then a generic one for a hidden button. On success the view
     * returns to the default pan and zoom right away, without waiting for the reply.
     */
    private void requestResetEvolution() {
        if (!canResetEvolution()) {
            if (!hasUnlockedEvolutionNodes()) {
                showStatus("Nenhum no desbloqueado nesta especializacao.", false);
            } else if (profile.coins() < effectiveResetCost()) {
                showStatus("Moedas insuficientes para resetar.", false);
            } else {
                showStatus("Reset indisponivel.", false);
            }
            return;
        }
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("reset_evolution", "", 0));
        showStatus("Resetando especializacao...", true);
        treeView = EvolutionUiTheme.TreeView.reset();
    }

    // -- Status / tree helpers ----------------------------------------------------------------
    public void showStatus(String message, boolean ok) {
        if (message == null || message.isBlank()) {
            return;
        }
        if (ok) {
            inlineMessage = "";
        } else {
            inlineMessage = message;
        }
    }

    /**
     * The text is drawn scaled, so the width limit is divided by the scale before fitting. For
     * example, 300 pixels at scale 0.5 allows 600 unscaled units of text.
     */
    private void drawInlineStatus(GuiGraphicsExtractor graphics, Font font, EvolutionUiTheme.Layout layout) {
        if (inlineMessage.isBlank()) {
            return;
        }
        // Slightly smaller than normal panel text.
        float ts = ShopUiTheme.textScale(layout.scale()) * 0.88F;
        int maxW = layout.width() - layout.s(32);
        int y = layout.bottom() - layout.s(12);
        ShopUiTheme.scaledCenteredText(graphics, font, ShopUiTheme.fitWidth(font, inlineMessage, Math.round(maxW / ts)), layout.centerX(), y, 0xFFE74C3C, ts);
    }

    /**
     * The kind is compared to the active one ignoring case, so clicking the current specialization
     * sends nothing.
     */
    private void selectKind(String kind) {
        if (kind == null || kind.isBlank()) {
            return;
        }
        if (kind.equalsIgnoreCase(evolution().kind())) {
            return;
        }
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("select_kind", kind, 0));
        showStatus("Escolhendo especializacao...", true);
        treeView = EvolutionUiTheme.TreeView.reset();
    }

    /**
     * Map order decides which box wins when boxes overlap. A click on a race or line box is
     * consumed even when that entry is not AVAILABLE. An ability box only acts when the ability is
     * purchase-locked; otherwise the loop moves on.
     */
    private boolean handleClassClick(double mx, double my) {
        // The pinned sync button is drawn over the scrolled cards, so it takes the click first.
        ClassUiTheme.NodeBounds evolveButton = classDrawResult.bounds().get("action:evolve");
        if (evolveButton != null && evolveButton.contains(mx, my)) {
            requestEvolveClass();
            return true;
        }
        for (Map.Entry<String, ClassUiTheme.NodeBounds> entry : classDrawResult.bounds().entrySet()) {
            if (!entry.getValue().contains(mx, my)) {
                continue;
            }
            String key = entry.getKey();
            if (key.startsWith("ability:")) {
                // 8 is the length of "ability:".
                String abilityId = key.substring(8);
                for (ClassCatalog.AbilityEntry ability : profile.classProgress().abilities()) {
                    if (ability.id().equals(abilityId) && ability.purchaseLocked()) {
                        openPowerPurchaseDialog(ability);
                        return true;
                    }
                }
            }
            if (key.startsWith("race:")) {
                String raceId = key.substring("race:".length());
                for (ClassCatalog.RaceEntry race : profile.classProgress().races()) {
                    if (race.id().equals(raceId) && "AVAILABLE".equals(race.state())) {
                        requestSelectRace(raceId);
                        return true;
                    }
                }
                return true;
            }
            if (key.startsWith("line:")) {
                String lineId = key.substring("line:".length());
                for (ClassCatalog.LineEntry line : profile.classProgress().lines()) {
                    if (line.id().equals(lineId) && "AVAILABLE".equals(line.state())) {
                        requestSelectLine(lineId);
                        return true;
                    }
                }
                return true;
            }
            if ("action:evolve".equals(key)) {
                requestEvolveClass();
                return true;
            }
        }
        return false;
    }

    /**
     * Old bounds are dropped so a click cannot hit a previous dialog's buttons before this one is
     * drawn.
     */
    private void openPowerPurchaseDialog(ClassCatalog.AbilityEntry ability) {
        pendingPowerPurchase = ability;
        powerPurchaseDialogBounds = null;
    }

    private void closePowerPurchaseDialog() {
        pendingPowerPurchase = null;
        powerPurchaseDialogBounds = null;
    }

    /**
     * Coins are checked locally. On a shortage the dialog stays open and the error is shown. The
     * id is read before closing, because closing clears pendingPowerPurchase.
     */
    private void confirmPowerPurchase() {
        if (pendingPowerPurchase == null) {
            return;
        }
        if (profile.coins() < pendingPowerPurchase.purchaseCost()) {
            showStatus("Moedas insuficientes.", false);
            return;
        }
        String powerId = pendingPowerPurchase.id();
        closePowerPurchaseDialog();
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("purchase_class_power", powerId, 0));
        showStatus("Processando compra...", true);
    }

    private void requestSelectRace(String raceId) {
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("select_race", raceId, 0));
        showStatus("Escolhendo raca...", true);
    }

    private void requestSelectLine(String lineId) {
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("select_line", lineId, 0));
        showStatus("Escolhendo linhagem...", true);
    }

    private void requestEvolveClass() {
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("evolve_class", "", 0));
        showStatus("Sincronizando tier...", true);
    }

    /**
     * The amount, 1 or 10, travels as the payload's number. A blank kind is refused locally with a
     * prompt to choose one first.
     */
    private void unlockNode(String nodeId, int amount) {
        if (nodeId == null || nodeId.isBlank()) {
            return;
        }
        if (evolution().kind().isBlank()) {
            showStatus("Escolha uma especializacao primeiro.", false);
            return;
        }
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("unlock", nodeId, amount));
        showStatus("Desbloqueando...", true);
    }

    /**
     * Same guards as unlockNode, but sends a "refund" action.
     */
    private void refundNode(String nodeId, int amount) {
        if (nodeId == null || nodeId.isBlank()) {
            return;
        }
        if (evolution().kind().isBlank()) {
            showStatus("Escolha uma especializacao primeiro.", false);
            return;
        }
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("refund", nodeId, amount));
        showStatus("Removendo...", true);
    }

    // -- Pan helpers --------------------------------------------------------------------------
    private void beginPan(double mouseX, double mouseY) {
        panCandidate = true;
        treeDragging = false;
        pendingNodeClick = false;
        pendingNodeId = "";
        panMouseStartX = mouseX;
        panMouseStartY = mouseY;
        panStartX = treeView.panX();
        panStartY = treeView.panY();
    }

    /**
     * A press on a node is kept as a pending click but can still become a pan if the mouse moves
     * past the threshold before release.
     */
    private void beginNodeInteraction(String nodeId, double mouseX, double mouseY, int button, boolean shift) {
        panCandidate = true;
        treeDragging = false;
        pendingNodeClick = true;
        pendingNodeId = nodeId;
        pendingMouseButton = button;
        pendingShift = shift;
        panMouseStartX = mouseX;
        panMouseStartY = mouseY;
        panStartX = treeView.panX();
        panStartY = treeView.panY();
    }

    /**
     * Pan is the start pan plus the total mouse offset, not summed deltas. With a start pan of 10,
     * a press at x 100 and the mouse now at 130, panX is 40. Zoom is unchanged.
     */
    private void updatePan(double mouseX, double mouseY) {
        treeView = new EvolutionUiTheme.TreeView(
                panStartX + (float) (mouseX - panMouseStartX),
                panStartY + (float) (mouseY - panMouseStartY),
                treeView.zoom());
    }

    /**
     * Right button (1) refunds: stack nodes always send it, other nodes only when ACTIVE. Left
     * button unlocks: stack nodes always send it, other nodes only when AVAILABLE, with a message
     * for ACTIVE or locked nodes. A node id missing from the current list is ignored silently.
     */
    private void handlePendingNodeClick() {
        int amount = pendingShift
                ? 10
                : 1;
        String nodeId = pendingNodeId;
        if (pendingMouseButton == 1) {
            if (EvolutionTreeRegistry.isStackNodeId(nodeId)) {
                refundNode(nodeId, amount);
                return;
            }
            EvolutionCatalog.NodeEntry node = findNode(nodeId);
            if (node == null) {
                return;
            }
            if ("ACTIVE".equals(node.state())) {
                refundNode(nodeId, amount);
            } else {
                showStatus("Nada para remover neste atributo.", false);
            }
            return;
        }

        if (EvolutionTreeRegistry.isStackNodeId(nodeId)) {
            unlockNode(nodeId, amount);
            return;
        }
        EvolutionCatalog.NodeEntry node = findNode(nodeId);
        if (node == null) {
            return;
        }
        if ("AVAILABLE".equals(node.state())) {
            unlockNode(nodeId, amount);
        } else if ("ACTIVE".equals(node.state())) {
            showStatus(node.label() + " ja esta ativo.", true);
        } else {
            showStatus("Desbloqueie os pre-requisitos ou suba de nivel.", false);
        }
    }

    /**
     * Linear search over the current nodes; returns null when the id is absent. The id must not be
     * null.
     */
    private EvolutionCatalog.NodeEntry findNode(String id) {
        for (EvolutionCatalog.NodeEntry node : currentNodes()) {
            if (id.equals(node.id())) {
                return node;
            }
        }
        return null;
    }

    // ==============================================================================================
    // Render
    // ==============================================================================================
    private List<String> kindsForUi() {
        return evolution().kindsAvailable().isEmpty()
                ? List.of("MINING", "COMBAT", "ARMOR", "HYBRID")
                : evolution().kindsAvailable();
    }

    /**
     * Tests the outer chrome of the tree, which is larger than the inner viewport used for drawing
     * and zoom.
     */
    private boolean isTreeViewport(double mx, double my) {
        return EvolutionUiTheme.rpgTreeChromeOuter(layout()).contains(mx, my);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        EvolutionUiTheme.Layout layout = layout();
        Font font = Minecraft.getInstance().font;
        RpgCatalog.PlayerData player = profile.player();
        RpgCatalog.EvolutionData evolution = evolution();
        String username = profile.minecraftUsername().isBlank() ? "Jogador" : profile.minecraftUsername();
        List<String> kinds = kindsForUi();
        List<EvolutionCatalog.NodeEntry> evolutionNodes = currentNodes();

        // Background
        EvolutionUiTheme.drawRpgPanel(graphics, layout);

        // Unlinked / disabled states
        if (!profile.linked()) {
            // When unlinked or disabled, no header, tabs or content are drawn, and every tab click
            // is ignored.
            drawCenteredMessage(graphics, font, layout, "Conta nao vinculada", "Vincule sua conta no site oficial");
        } else if (!profile.enabled()) {
            drawCenteredMessage(graphics, font, layout, "RPG desativado", "O administrador desativou o sistema");
        } else {
            // Header
            EvolutionUiTheme.drawRpgTitleHeader(graphics, font, layout);

            // Stats card
            EvolutionUiTheme.drawRpgStatsCard(graphics, font, layout, username,
                    player.level(), player.maxLevel(),
                    player.xp(), player.xpCurrentLevel(), player.xpNextLevel(), player.xpProgress(),
                    evolution.treeUnspent(), profile.coins(),
                    resolveManaCurrent(profile), resolveManaMax(profile, player.level()),
                    shouldShowManaBar(profile));

            // Sidebar
            boolean showReset = shouldShowResetButton();
            EvolutionUiTheme.drawRpgSidebar(graphics, font, layout, currentTab, mouseX, mouseY, kinds,
                    evolution.kind(), showReset,
                    showReset && EvolutionUiTheme.hitRpgResetButton(mouseX, mouseY, layout),
                    !canResetEvolution(), resetEvolutionTitle(), resetEvolutionCostLabel());

            // Main content area
            if (currentTab == TAB_RANKING) {
                EvolutionUiTheme.drawRpgRankingPanel(graphics, font, layout, rankingScrollOffset);
            } else if (currentTab == TAB_CLASSES) {
                classDrawResult = ClassUiTheme.drawClassPanel(graphics, font, layout, profile.classProgress(), player.level(), classScrollOffset, mouseX, mouseY);
            } else if (currentTab == TAB_STATUS) {
                EvolutionUiTheme.drawRpgStatusPanel(graphics, font, layout, profile, statusScrollOffset);
            } else if (evolution.kind().isBlank()) {
                drawCenteredMessage(graphics, font, layout, "Escolha sua especializacao",
                        "Clique em um icone na barra lateral");
            } else {
                // The fit runs once per kind, or again when applyProfile flagged a new kind, so a
                // later pan or zoom by the player is not undone every frame.
                if (needsTreeFit || !evolution.kind().equals(lastFitKind)) {
                    EvolutionUiTheme.TreeViewport fitVp = EvolutionUiTheme.rpgTreeViewport(layout);
                    treeView = EvolutionUiTheme.fitToViewport(fitVp, evolutionNodes, layout);
                    lastFitKind = evolution.kind();
                    needsTreeFit = false;
                }
                EvolutionUiTheme.drawRpgTreeChrome(graphics, font, layout,
                        EvolutionUiTheme.rpgKindDisplayName(evolution.kind()));
                EvolutionUiTheme.TreeViewport viewport = EvolutionUiTheme.rpgTreeViewport(layout);
                EvolutionUiTheme.TreeDrawResult treeResult = EvolutionUiTheme.drawTree(graphics, font, layout,
                        viewport, evolutionNodes, treeView, mouseX, mouseY);
                // Stored for the next click and for the icon pass drawn later in this frame.
                nodeBounds = treeResult.bounds();
                hoveredNodeId = treeResult.hoveredNodeId();
            }
        }

        drawInlineStatus(graphics, font, layout);

        // New stratum so the item icons draw over the panel shapes.
        graphics.nextStratum();
        drawRpgItemIcons(graphics, font, layout, kinds, evolutionNodes);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Drawn on its own top stratum, and its bounds are saved so the next click can hit its
        // buttons.
        if (pendingPowerPurchase != null) {
            graphics.nextStratum();
            powerPurchaseDialogBounds = ClassUiTheme.drawClassPowerPurchaseDialog(
                    graphics, font, width, height,
                    pendingPowerPurchase, profile.coins(), profile.player().level(),
                    profile.coins() >= pendingPowerPurchase.purchaseCost(), true);
        }

        // Class tooltips are suppressed while the dialog is open; tree tooltips only show on the
        // evolution tab.
        if (currentTab == TAB_EVOLUTION) {
            renderTooltips(graphics, font, layout, mouseX, mouseY);
        } else if (currentTab == TAB_CLASSES && pendingPowerPurchase == null) {
            renderClassTooltips(graphics, font, mouseX, mouseY);
        }
    }

    /**
     * Icons are drawn in a separate pass from the panels. The tree branch returns early, so only
     * one set of content icons is drawn per frame.
     */
    private void drawRpgItemIcons(GuiGraphicsExtractor graphics, Font font, EvolutionUiTheme.Layout layout,
                                  List<String> kinds, List<EvolutionCatalog.NodeEntry> evolutionNodes) {
        if (!profile.linked() || !profile.enabled()) {
            return;
        }
        EvolutionUiTheme.drawRpgSidebarKindIcons(graphics, layout, kinds);
        if (currentTab == TAB_EVOLUTION && !evolution().kind().isBlank() && !nodeBounds.isEmpty()) {
            EvolutionUiTheme.TreeViewport viewport = EvolutionUiTheme.rpgTreeViewport(layout);
            // Clipped to the viewport so panned nodes do not draw outside the tree area. The
            // finally block releases the scissor even if drawing throws.
            graphics.enableScissor(viewport.x(), viewport.y(), viewport.x() + viewport.w(), viewport.y() + viewport.h());
            try {
                EvolutionUiTheme.drawTreeNodeIcons(graphics, font, evolutionNodes, nodeBounds);
            } finally {
                graphics.disableScissor();
            }
            return;
        }
        // Class icons are hidden while the purchase dialog covers the panel.
        if (currentTab == TAB_CLASSES && profile.classProgress().enabled() && pendingPowerPurchase == null) {
            int panelX = EvolutionUiTheme.rpgMainX(layout);
            int panelY = EvolutionUiTheme.rpgMainY(layout);
            int panelW = EvolutionUiTheme.rpgMainW(layout);
            int panelH = EvolutionUiTheme.rpgMainH(layout);
            EvolutionUiTheme.enablePanelClip(graphics, panelX, panelY, panelW, panelH);
            try {
                ClassUiTheme.drawClassItemIcons(graphics, font, layout, profile.classProgress(), profile.player().level(), classScrollOffset);
            } finally {
                graphics.disableScissor();
            }
        }
    }

    private void renderClassTooltips(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        ClassUiTheme.renderHoverTooltip(graphics, font, profile.classProgress(), classDrawResult.hoveredKey(), mouseX, mouseY);
    }

    /**
     * Priority: the reset button tooltip first, then the hovered node, then the hovered sidebar
     * kind. The balance line appears when the reset cannot be afforded or is otherwise
     * unavailable.
     */
    private void renderTooltips(GuiGraphicsExtractor graphics, Font font, EvolutionUiTheme.Layout layout, int mouseX, int mouseY) {
        if (shouldShowResetButton() && EvolutionUiTheme.hitRpgResetButton(mouseX, mouseY, layout)) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.literal("Resetar nos da especializacao ativa"));
            if (!hasUnlockedEvolutionNodes()) {
                lines.add(Component.literal("Nenhum no desbloqueado"));
            } else if (!canResetEvolution()) {
                lines.add(Component.literal("Saldo: " + formatCoins(profile.coins()) + " / " + formatCoins(effectiveResetCost()) + " moedas"));
            } else {
                lines.add(Component.literal("Custo: " + formatCoins(effectiveResetCost()) + " moedas"));
            }
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
            return;
        }
        if (!hoveredNodeId.isBlank()) {
            EvolutionCatalog.NodeEntry node = findNode(hoveredNodeId);
            EvolutionTooltipHelper.renderNodeTooltip(graphics, font, node, mouseX, mouseY);
        } else {
            String kind = EvolutionUiTheme.hitRpgKindSidebar(mouseX, mouseY, layout, kindsForUi());
            if (kind != null) {
                EvolutionTooltipHelper.renderKindTooltip(graphics, font, kind, kind.equalsIgnoreCase(evolution().kind()), mouseX, mouseY);
            }
        }
    }

    /**
     * Centered on the tree viewport, so the linked and disabled messages sit where the tree would
     * be.
     */
    private void drawCenteredMessage(GuiGraphicsExtractor graphics, Font font, EvolutionUiTheme.Layout layout,
            String title, String subtitle) {
        EvolutionUiTheme.TreeViewport viewport = EvolutionUiTheme.rpgTreeViewport(layout);
        float ts = ShopUiTheme.textScale(layout.scale());
        int centerY = viewport.centerY();
        ShopUiTheme.scaledCenteredText(graphics, font, title, viewport.centerX(), centerY - layout.s(8),
                0xFFF5F5F5, ts);
        ShopUiTheme.scaledCenteredText(graphics, font, subtitle, viewport.centerX(), centerY + layout.s(10),
                0xFF7A7A7A, ts * 0.85F);
    }

    // ==============================================================================================
    // Input
    // ==============================================================================================
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && pendingPowerPurchase != null && powerPurchaseDialogBounds != null) {
            if (powerPurchaseDialogBounds.hitConfirm(event.x(), event.y())) {
                confirmPowerPurchase();
                return true;
            }
            if (powerPurchaseDialogBounds.hitCancel(event.x(), event.y())) {
                closePowerPurchaseDialog();
                return true;
            }
            return true;
        }
        // Tab clicks
        if (event.button() == 0 && profile.linked() && profile.enabled()) {
            if (hitTab(event.x(), event.y(), TAB_EVOLUTION)) {
                currentTab = TAB_EVOLUTION;
                return true;
            }
            if (hitTab(event.x(), event.y(), TAB_STATUS)) {
                currentTab = TAB_STATUS;
                statusScrollOffset = 0;
                return true;
            }
            if (hitTab(event.x(), event.y(), TAB_CLASSES)) {
                currentTab = TAB_CLASSES;
                classScrollOffset = 0;
                return true;
            }
            if (hitTab(event.x(), event.y(), TAB_RANKING)) {
                currentTab = TAB_RANKING;
                rankingScrollOffset = 0;
                requestRanking();
                return true;
            }
            if (currentTab == TAB_CLASSES && handleClassClick(event.x(), event.y())) {
                return true;
            }
            if (shouldShowResetButton() && EvolutionUiTheme.hitRpgResetButton(event.x(), event.y(), layout())) {
                requestResetEvolution();
                return true;
            }
            String kind = EvolutionUiTheme.hitRpgKindSidebar(event.x(), event.y(), layout(), kindsForUi());
            if (kind != null) {
                selectKind(kind);
                return true;
            }
            if (currentTab == TAB_EVOLUTION) {
                // Shift is read at press time and stored, so releasing Shift before the mouse does
                // not change the amount.
                boolean shift = net.minecraft.client.Minecraft.getInstance().options.keyShift.isDown();
                for (Map.Entry<String, EvolutionUiTheme.NodeBounds> entry : nodeBounds.entrySet()) {
                    if (entry.getValue().contains(event.x(), event.y())) {
                        beginNodeInteraction(entry.getKey(), event.x(), event.y(), 0, shift);
                        return true;
                    }
                }
                // Empty space inside the tree chrome starts a pan with no pending click.
                if (isTreeViewport(event.x(), event.y())) {
                    beginPan(event.x(), event.y());
                    return true;
                }
            }
        } else if (event.button() == 1 && profile.linked() && profile.enabled() && currentTab == TAB_EVOLUTION) {
            boolean shift = net.minecraft.client.Minecraft.getInstance().options.keyShift.isDown();
            for (Map.Entry<String, EvolutionUiTheme.NodeBounds> entry : nodeBounds.entrySet()) {
                if (entry.getValue().contains(event.x(), event.y())) {
                    beginNodeInteraction(entry.getKey(), event.x(), event.y(), 1, shift);
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Both buttons can pan. Once the threshold is passed the pending click is cancelled for
        // good, even if the mouse returns to the start point.
        if ((event.button() == 0 || event.button() == 1) && panCandidate) {
            double movedX = event.x() - panMouseStartX;
            double movedY = event.y() - panMouseStartY;
            if (!treeDragging && (Math.abs(movedX) > PAN_DRAG_THRESHOLD || Math.abs(movedY) > PAN_DRAG_THRESHOLD)) {
                treeDragging = true;
                pendingNodeClick = false;
            }
            if (treeDragging) {
                updatePan(event.x(), event.y());
                return true;
            }
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if ((event.button() == 0 || event.button() == 1) && panCandidate) {
            // The node action fires only for an undragged press and release of the same button.
            // All gesture state is then cleared, and the release is consumed whatever happened.
            if (pendingNodeClick && !treeDragging && event.button() == pendingMouseButton) {
                handlePendingNodeClick();
            }
            panCandidate = false;
            treeDragging = false;
            pendingNodeClick = false;
            pendingNodeId = "";
            pendingMouseButton = -1;
            pendingShift = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0.0) {
            if (currentTab == TAB_STATUS) {
                int max = EvolutionUiTheme.maxStatusScroll(layout());
                statusScrollOffset = Math.max(0, Math.min(max, statusScrollOffset - (int) Math.signum(scrollY)));
                return true;
            }
            if (currentTab == TAB_CLASSES) {
                int max = ClassUiTheme.maxScrollOffset(layout(), profile.classProgress(), font);
                classScrollOffset = Math.max(0, Math.min(max, classScrollOffset - (int) Math.signum(scrollY)));
                return true;
            }
            if (currentTab == TAB_RANKING) {
                int max = EvolutionUiTheme.maxRankingScroll(layout());
                rankingScrollOffset = Math.max(0, Math.min(max, rankingScrollOffset - (int) Math.signum(scrollY)));
                return true;
            }
            if (isTreeViewport(mouseX, mouseY)) {
                EvolutionUiTheme.TreeViewport viewport = EvolutionUiTheme.rpgTreeViewport(layout());
                treeView = treeView.withWheelZoom(scrollY, mouseX, mouseY, viewport);
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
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
