/*
 * Lists a class's powers with one control per row and keeps a local draft of the enabled power
 * ids. The draft starts from the entries flagged enabled. Each ON/OFF press flips one id and
 * reruns init, so the button labels and styles follow the draft. Salvar sends the whole draft to
 * the server as a JSON array string. applyResult receives the reply and shows it as status. init
 * fills visibleRows for the current scroll window, and extractRenderState draws exactly those
 * rows, so the buttons and the row graphics always line up. Mouse wheel scrolling changes
 * scrollOffset and rebuilds through init.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.client.playerclass.ClassAbilityClientState;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.playerclass.ClassFeatureKind;
import br.com.torsania.truperpg.playerclass.ClassPowerManagerCatalog;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class TrupePowerManagerScreen extends Screen {

    private static final int GREEN = 0xFF2ECC71;
    /**
     * A 0x55 alpha version of GREEN, laid over the background of enabled rows.
     */
    private static final int GREEN_DIM = 0x552ECC71;
    private static final int GREEN_BG = 0xFF1A2E22;
    private static final int OFF_BG = 0xFF242424;
    private static final int LOCKED_BG = 0xFF1E1A1A;
    private static final int LOCKED_STRIPE = 0xFF8B3A3A;
    private static final int PURCHASE_STRIPE = 0xFFF1C40F;

    /**
     * A null argument is replaced by the empty catalog, so the render code never has to check for
     * null.
     */
    private final ClassPowerManagerCatalog.Data data;
    /**
     * Insertion-ordered with no duplicates. Ids enabled at open come first in catalog order, and
     * ids turned on later are appended. Seeded ids stay here even for powers that have no toggle,
     * so they are saved too.
     */
    private final Set<String> draftEnabled = new LinkedHashSet<>();
    /**
     * Rebuilt only by init. The render pass reads it and does not work out row positions itself.
     */
    private final List<PowerRowLayout> visibleRows = new ArrayList<>();
    private String statusMessage = "";
    private int statusColor = 0xFFF1C40F;
    private int scrollOffset;

    public TrupePowerManagerScreen(ClassPowerManagerCatalog.Data data) {
        super(Component.literal("Gerenciar Poderes"));
        this.data = data == null ? ClassPowerManagerCatalog.Data.empty() : data;
        for (ClassPowerManagerCatalog.PowerEntry power : this.data.powers()) {
            if (power.enabled()) draftEnabled.add(power.id());
        }
    }

    /**
     * Only the status and the ability state change. The draft and the catalog data are left as
     * they are.
     */
    public void applyResult(boolean ok, String message) {
        this.statusMessage = message == null ? "" : message;
        this.statusColor = ok ? 0xFFF1C40F : 0xFFE74C3C;
        if (ok) {
            ClassAbilityClientState.onProfileUpdated();
        }
    }

    private EvolutionUiTheme.Layout layout() {
        // Returns an EvolutionUiTheme.Layout, but it is computed by AuraUiTheme. Every helper
        // below takes it as input.
        return AuraUiTheme.layout(width, height);
    }

    private int rowHeight(EvolutionUiTheme.Layout layout) {
        return layout.s(26);
    }

    private int rowGap(EvolutionUiTheme.Layout layout) {
        return layout.s(3);
    }

    private int visibleRowCount(EvolutionUiTheme.Layout layout) {
        int listTop = listTop(layout);
        int listBottom = AuraUiTheme.footerButtonY(layout) - layout.s(10);
        // Available height divided by the row pitch, with at least one row. With s as identity, a
        // span of 100 and a pitch of 26 + 3 = 29 gives 3 rows.
        return Math.max(1, (listBottom - listTop) / (rowHeight(layout) + rowGap(layout)));
    }

    private int listTop(EvolutionUiTheme.Layout layout) {
        return AuraUiTheme.mainContentY(layout) + layout.s(4);
    }

    private int listX(EvolutionUiTheme.Layout layout) {
        return AuraUiTheme.mainX(layout) + layout.s(6);
    }

    private int listW(EvolutionUiTheme.Layout layout) {
        return AuraUiTheme.mainW(layout) - layout.s(12);
    }

    @Override
    protected void init() {
        // Clearing both lists first lets init run again after each toggle or scroll without
        // leaving duplicate widgets or rows.
        this.clearWidgets();
        visibleRows.clear();
        EvolutionUiTheme.Layout layout = layout();

        int closeSize = AuraUiTheme.closeButtonSize(layout);
        this.addRenderableWidget(new StyledShopButton(
                layout.left() + layout.s(10),
                layout.top() + layout.s(10),
                closeSize,
                closeSize,
                Component.literal("X"),
                ShopUiTheme.ButtonStyle.GHOST,
                this::onClose));

        int mainX = listX(layout);
        int mainW = listW(layout);
        int mainTop = listTop(layout);
        int rowH = rowHeight(layout);
        int gap = rowGap(layout);
        int toggleW = layout.s(38);
        int toggleH = layout.s(14);
        int visible = visibleRowCount(layout);

        List<ClassPowerManagerCatalog.PowerEntry> powers = data.powers();
        // Walks from scrollOffset and stops at the end of the list or after the visible count,
        // whichever comes first.
        for (int i = scrollOffset; i < Math.min(powers.size(), scrollOffset + visible); i++) {
            ClassPowerManagerCatalog.PowerEntry power = powers.get(i);
            // The slot position is relative to scrollOffset. With an offset of 2, entry 3 is drawn
            // in the second slot, at mainTop + (rowH + gap).
            int y = mainTop + (i - scrollOffset) * (rowH + gap);
            // The control sits against the right edge of the row, with an s(4) margin.
            int toggleX = mainX + mainW - toggleW - layout.s(4);
            int toggleY = y + (rowH - toggleH) / 2;
            PowerRowLayout rowLayout = new PowerRowLayout(i, mainX, y, mainW, rowH, power);
            visibleRows.add(rowLayout);

            // Three cases. Toggleable powers get a live ON/OFF button, unowned purchasable ones
            // get a disabled Comprar button that is s(8) wider and extends left, and all others
            // get a disabled Bloq. button.
            if (power.toggleable()) {
                // The label comes from the draft, not from power.enabled(), so unsaved changes
                // show.
                boolean enabled = draftEnabled.contains(power.id());
                this.addRenderableWidget(new StyledShopButton(
                        toggleX,
                        toggleY,
                        toggleW,
                        toggleH,
                        Component.literal(enabled ? "ON" : "OFF"),
                        enabled ? ShopUiTheme.ButtonStyle.SUCCESS : ShopUiTheme.ButtonStyle.TAB,
                        () -> togglePower(power.id())));
            } else if (power.purchasable() && !power.owned()) {
                StyledShopButton buy = new StyledShopButton(
                        toggleX - layout.s(8),
                        toggleY,
                        toggleW + layout.s(8),
                        toggleH,
                        Component.literal("Comprar"),
                        ShopUiTheme.ButtonStyle.GHOST,
                        () -> {});
                // The button is inactive, so its empty action is never run.
                buy.active = false;
                this.addRenderableWidget(buy);
            } else {
                StyledShopButton locked = new StyledShopButton(
                        toggleX,
                        toggleY,
                        toggleW,
                        toggleH,
                        Component.literal("Bloq."),
                        ShopUiTheme.ButtonStyle.GHOST,
                        () -> {});
                locked.active = false;
                this.addRenderableWidget(locked);
            }
        }

        // Three footer slots when the class has an aura, otherwise two.
        int footerButtons = data.hasAura() ? 3 : 2;
        // Reads the returned array as x, y and width of each button, by index 0, 1 and 2.
        int[] footer = AuraUiTheme.footerButtonRow(layout, footerButtons, layout.s(8));
        int footerX = footer[0];
        int footerY = footer[1];
        int footerBtnW = footer[2];
        int btnH = AuraUiTheme.footerButtonH(layout);
        int footerGap = layout.s(8);

        this.addRenderableWidget(new StyledShopButton(
                footerX, footerY, footerBtnW, btnH, Component.literal("Salvar"),
                ShopUiTheme.ButtonStyle.ACCENT, this::saveDraft));
        // Each button moves right by its width plus the gap, so Fechar takes the second or third
        // slot.
        int nextX = footerX + footerBtnW + footerGap;
        if (data.hasAura()) {
            this.addRenderableWidget(new StyledShopButton(
                    nextX, footerY, footerBtnW, btnH, Component.literal("Aura"),
                    ShopUiTheme.ButtonStyle.TAB, this::openAura));
            nextX += footerBtnW + footerGap;
        }
        this.addRenderableWidget(new StyledShopButton(
                nextX, footerY, footerBtnW, btnH, Component.literal("Fechar"),
                ShopUiTheme.ButtonStyle.GHOST, this::onClose));
    }

    private void togglePower(String id) {
        if (draftEnabled.contains(id)) {
            draftEnabled.remove(id);
        } else {
            draftEnabled.add(id);
        }
        // A full re-layout is what updates the pressed button's label and style.
        this.init();
    }

    /**
     * Sends the draft ids in set order as JSON text, for example ["a","b"], under the
     * POWER_MANAGER feature id. The "Enviando..." status stays until applyResult replaces it.
     */
    private void saveDraft() {
        com.google.gson.JsonArray array = new com.google.gson.JsonArray();
        for (String id : draftEnabled) array.add(id);
        ClientPacketDistributor.sendToServer(new TrupePayloads.ClassFeatureSavePayload(
                ClassFeatureKind.POWER_MANAGER.id(),
                array.toString()), new CustomPacketPayload[0]);
        this.statusMessage = "Enviando...";
        this.statusColor = 0xFFF1C40F;
    }

    private void openAura() {
        ClientPacketDistributor.sendToServer(TrupePayloads.AuraOpenRequestPayload.INSTANCE, new CustomPacketPayload[0]);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        EvolutionUiTheme.Layout layout = layout();
        Font font = Minecraft.getInstance().font;
        // Row names use 72% of the theme text scale, and the secondary line uses 88% of that.
        float ts = AuraUiTheme.textScale(layout) * 0.72F;
        float metaTs = ts * 0.88F;

        // Dims the whole game view behind the shell.
        graphics.fill(0, 0, this.width, this.height, 0xC0000000);
        AuraUiTheme.drawShell(graphics, font, layout,
                "Gerenciar Poderes",
                data.className() + " — " + data.playerName(),
                data.raceName() + " | " + data.lineName());
        AuraUiTheme.drawMainChromeTitle(graphics, font, layout, "Ative ou desative cada poder da classe");

        int sideX = AuraUiTheme.sidebarX(layout) + layout.s(6);
        int sideW = AuraUiTheme.sidebarW(layout) - layout.s(12);
        int sideY = AuraUiTheme.sidebarY(layout) + layout.s(20);
        AuraUiTheme.drawSectionLabel(graphics, font, layout, "Classe atual", sideX, sideY);
        sideY += layout.s(14);
        AuraUiTheme.drawCard(graphics, sideX, sideY, sideW, layout.s(40));
        // fitWidth gets the pixel width divided by the scale because the text is drawn scaled. For
        // example, 100 px at scale 0.5 allows 200 unscaled units.
        ShopUiTheme.scaledText(graphics, font,
                ShopUiTheme.fitWidth(font, data.powerName(), Math.round((sideW - layout.s(16)) / ts)),
                sideX + layout.s(8),
                sideY + layout.s(6),
                PURCHASE_STRIPE,
                ts);
        ShopUiTheme.scaledText(graphics, font,
                ShopUiTheme.fitWidth(font, data.powerDescription(), Math.round((sideW - layout.s(16)) / metaTs)),
                sideX + layout.s(8),
                sideY + layout.s(20),
                0xFFB8B8B8,
                metaTs);
        // Moves past the 40-unit card plus 8 units of spacing.
        sideY += layout.s(48);
        AuraUiTheme.drawSectionLabel(graphics, font, layout, "Dica", sideX, sideY);
        sideY += layout.s(14);
        drawTip(graphics, font, layout, sideX, sideY, sideW, metaTs);

        int mainX = listX(layout);
        int mainY = AuraUiTheme.mainContentY(layout) - layout.s(6);
        AuraUiTheme.drawSectionLabel(graphics, font, layout, "Poderes da linhagem", mainX, mainY);

        int textPad = layout.s(10);
        // Keeps the name and meta text clear of the control column, which is s(38) wide plus an
        // s(4) margin.
        int toggleReserve = layout.s(46);
        int nameMaxW = listW(layout) - textPad - toggleReserve;
        for (PowerRowLayout row : visibleRows) {
            drawPowerRow(graphics, font, layout, row, textPad, nameMaxW, ts, metaTs);
        }

        List<ClassPowerManagerCatalog.PowerEntry> powers = data.powers();
        int visible = visibleRowCount(layout);
        // Shows a range only when the list overflows. For 10 powers, 4 visible and offset 2, it
        // reads "3-6 / 10".
        if (powers.size() > visible) {
            ShopUiTheme.scaledText(graphics, font,
                    (scrollOffset + 1) + "-" + Math.min(powers.size(), scrollOffset + visible) + " / " + powers.size(),
                    mainX + listW(layout) - layout.s(52),
                    AuraUiTheme.footerButtonY(layout) - layout.s(16),
                    0xFF7A7A7A,
                    metaTs * 0.90F);
        }

        // A blank status draws nothing.
        if (!statusMessage.isBlank()) {
            float sts = AuraUiTheme.textScale(layout) * 0.78F;
            ShopUiTheme.scaledCenteredText(graphics, font,
                    ShopUiTheme.fitWidth(font, statusMessage, Math.round((layout.width() - layout.s(32)) / sts)),
                    layout.centerX(),
                    AuraUiTheme.statusY(layout),
                    statusColor,
                    sts);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void drawPowerRow(
            GuiGraphicsExtractor graphics,
            Font font,
            EvolutionUiTheme.Layout layout,
            PowerRowLayout row,
            int textPad,
            int nameMaxW,
            float ts,
            float metaTs) {
        ClassPowerManagerCatalog.PowerEntry power = row.power();
        boolean enabled = draftEnabled.contains(power.id());
        // An unowned purchasable power counts as locked even when power.locked() is false.
        boolean locked = power.locked() || (power.purchasable() && !power.owned());
        boolean purchasable = power.purchasable() && !power.owned();

        int stripe;
        int bg;
        int nameColor;
        // Purchasable is checked first, so gold wins over the red locked style for unbought
        // powers.
        if (purchasable) {
            stripe = PURCHASE_STRIPE;
            bg = 0xFF2A2418;
            nameColor = PURCHASE_STRIPE;
        } else if (locked) {
            stripe = LOCKED_STRIPE;
            bg = LOCKED_BG;
            nameColor = 0xFF7A7A7A;
        } else if (enabled) {
            stripe = GREEN;
            bg = GREEN_BG;
            nameColor = GREEN;
        } else {
            stripe = 0xFF3A3A3A;
            bg = OFF_BG;
            nameColor = 0xFFF5F5F5;
        }

        int x = row.x();
        int y = row.y();
        int w = row.w();
        int h = row.h();
        int stripeW = layout.s(4);
        // Three fills: a 1-pixel border, the inset background, then the colored left stripe.
        graphics.fill(x, y, x + w, y + h, 0xFF3A3A3A);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, bg);
        graphics.fill(x + 1, y + 1, x + stripeW, y + h - 1, stripe);
        // The green overlay needs the power to be both in the draft and unlocked. A locked power
        // seeded as enabled shows no highlight.
        if (enabled && !locked) {
            graphics.fill(x + stripeW, y + 1, x + w - 1, y + h - 1, GREEN_DIM);
        }

        String name = ShopUiTheme.fitWidth(font, power.name(), Math.round(nameMaxW / ts));
        ShopUiTheme.scaledText(graphics, font, name, x + textPad, y + layout.s(5), nameColor, ts);
        String meta = powerMeta(power);
        // Passive powers get a cyan meta line, active ones grey.
        int metaColor = power.passive() ? 0xFF55D4FF : 0xFFB8B8B8;
        ShopUiTheme.scaledText(graphics, font, ShopUiTheme.fitWidth(font, meta, Math.round(nameMaxW / metaTs)), x + textPad, y + layout.s(15), metaColor, metaTs);
    }

    private void drawTip(
            GuiGraphicsExtractor graphics,
            Font font,
            EvolutionUiTheme.Layout layout,
            int x,
            int y,
            int w,
            float ts) {
        String[] lines = {
                "• Varios passivos ON",
                "• Ativos: tecla R",
                "• Barra: Shift+scroll"
        };
        for (String line : lines) {
            ShopUiTheme.scaledText(
                    graphics,
                    font,
                    ShopUiTheme.fitWidth(font, line, Math.round((w - layout.s(8)) / ts)),
                    x + layout.s(4),
                    y,
                    0xFFB8B8B8,
                    ts);
            y += layout.s(11);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        EvolutionUiTheme.Layout layout = layout();
        // With 10 powers and 4 visible rows, scrolling down stops at offset 6.
        int maxScroll = Math.max(0, data.powers().size() - visibleRowCount(layout));
        if (scrollY > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
        } else if (scrollY < 0) {
            scrollOffset = Math.min(maxScroll, scrollOffset + 1);
        }
        // init reruns even when the offset did not change, and the event is always consumed.
        this.init();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Checked in order: unbought purchase, then locked, then passive, then active. A passive power
     * with 0 mana shows just "Passivo", while an active one always shows its mana cost.
     */
    private static String powerMeta(ClassPowerManagerCatalog.PowerEntry power) {
        if (power.purchasable() && !power.owned()) {
            return "Compra: " + power.purchaseCost() + " moedas";
        }
        if (power.locked()) return "Requisito nao atendido";
        if (power.passive()) {
            return power.manaCost() > 0
                    ? "Passivo  |  Mana " + power.manaCost()
                    : "Passivo";
        }
        return "Ativo  |  Mana " + power.manaCost();
    }

    /**
     * Holds the geometry computed in init for one visible row, for use by drawPowerRow.
     */
    private record PowerRowLayout(int index, int x, int y, int w, int h, ClassPowerManagerCatalog.PowerEntry power) {
    }
}
