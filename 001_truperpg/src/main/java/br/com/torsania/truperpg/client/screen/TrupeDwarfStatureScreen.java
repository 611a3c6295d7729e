/*
 * Edits a dwarf stature setting as a local draft and sends it to the server only when saved. The
 * constructor seeds the draft from the catalog data and pushes it to DwarfStatureClientState as a
 * live preview. Every edit (toggle, preset, restore or slider drag) reassigns the draft and goes
 * through refreshDraft, which updates the preview and rebuilds all widgets so labels match. Saving
 * sends the draft as JSON and keeps a copy in sentDraft; applyResult later marks that copy as
 * saved on success. Closing clears the preview. Slider hit-testing repeats the render pass's
 * geometry, so both must change together.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.client.playerclass.DwarfStatureClientState;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.playerclass.ClassFeatureKind;
import br.com.torsania.truperpg.playerclass.DwarfStatureCatalog;
import br.com.torsania.truperpg.playerclass.DwarfStatureSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class TrupeDwarfStatureScreen extends Screen {
    /**
     * Never null after construction, because a null argument is replaced by the empty catalog
     * data.
     */
    private DwarfStatureCatalog.Data data;
    private DwarfStatureSettings draft;
    /**
     * Stays null until the first save; until then applyResult falls back to the current draft.
     */
    private DwarfStatureSettings sentDraft;
    private String statusMessage = "";
    /**
     * Switched by showStatus between the success colour and the failure colour.
     */
    private int statusColor = 0xFFF1C40F;
    /**
     * Set by a left click on the slider track and cleared by any mouse release, so drags only move
     * the slider while it is active.
     */
    private boolean draggingScale;

    private StyledShopButton closeButton;
    private StyledShopButton saveButton;
    private StyledShopButton resetButton;
    private StyledShopButton activeToggleButton;
    private final List<StyledShopButton> presetButtons = new ArrayList<>();

    public TrupeDwarfStatureScreen(DwarfStatureCatalog.Data data) {
        super(Component.literal("Estatura Ancestral"));
        this.data = data == null ? DwarfStatureCatalog.Data.empty() : data;
        this.draft = this.data.settings();
        // The preview is pushed at once, so it reflects the stored settings before any edit;
        // onClose is the only place here that clears it.
        DwarfStatureClientState.setPreview(draft);
    }

    public void applyResult(boolean ok, String message) {
        showStatus(message, ok);
        if (ok) {
            // The draft applied here is the one last sent, so edits made while waiting for the
            // reply are not recorded as saved.
            DwarfStatureClientState.applySaved(sentDraft != null ? sentDraft : draft);
        }
    }

    private void showStatus(String message, boolean ok) {
        // A null message becomes empty, which the render pass treats as blank and skips.
        this.statusMessage = message == null ? "" : message;
        this.statusColor = ok ? 0xFFF1C40F : 0xFFE74C3C;
    }

    private EvolutionUiTheme.Layout layout() {
        return AuraUiTheme.layout(this.width, this.height);
    }

    @Override
    protected void init() {
        // refreshDraft calls init again after every edit, so the old widgets and preset list must
        // be cleared first or buttons would pile up.
        this.clearWidgets();
        this.presetButtons.clear();
        EvolutionUiTheme.Layout layout = layout();
        int closeSize = AuraUiTheme.closeButtonSize(layout);
        this.closeButton = this.addRenderableWidget(new StyledShopButton(layout.left() + layout.s(10), layout.top() + layout.s(10), closeSize, closeSize, Component.literal("X"), ShopUiTheme.ButtonStyle.GHOST, this::onClose));

        int sideX = AuraUiTheme.sidebarX(layout) + layout.s(4);
        int sideW = AuraUiTheme.sidebarW(layout) - layout.s(8);
        int sideTop = AuraUiTheme.sidebarY(layout) + layout.s(6);
        int mainX = AuraUiTheme.mainX(layout) + layout.s(6);
        int mainTop = AuraUiTheme.mainContentY(layout);
        int btnH = AuraUiTheme.footerButtonH(layout);

        // The ON/OFF label is read from the draft when the button is built, which is why toggling
        // triggers a full rebuild.
        this.activeToggleButton = this.addRenderableWidget(new StyledShopButton(sideX, sideTop, sideW, layout.s(20), Component.literal(draft.active() ? "Encolhido: ON" : "Encolhido: OFF"), ShopUiTheme.ButtonStyle.ACCENT, this::toggleActive));

        // The returned array is read as x, y and width of each of the two footer buttons, spaced
        // s(8) apart.
        int[] footer = AuraUiTheme.footerButtonRow(layout, 2, layout.s(8));
        int footerX = footer[0];
        int footerY = footer[1];
        int footerBtnW = footer[2];
        this.saveButton = this.addRenderableWidget(new StyledShopButton(footerX, footerY, footerBtnW, btnH, Component.literal("Salvar"), ShopUiTheme.ButtonStyle.ACCENT, this::saveDraft));
        this.resetButton = this.addRenderableWidget(new StyledShopButton(footerX + footerBtnW + layout.s(8), footerY, footerBtnW, btnH, Component.literal("Restaurar"), ShopUiTheme.ButtonStyle.GHOST, this::restoreDefault));

        int presetY = mainTop + layout.s(24);
        List<DwarfStatureCatalog.Preset> presets = data.presets();
        int presetBtnW = layout.s(96);
        int presetGap = layout.s(6);
        // Example with unscaled sizes and 312 units of main width: (312 - 12) / (96 + 6) = 2
        // buttons per row. The floor of 1 prevents division by zero on very narrow layouts.
        int presetsPerRow = Math.max(1, (AuraUiTheme.mainW(layout) - layout.s(12)) / (presetBtnW + presetGap));
        for (int i = 0; i < presets.size(); i++) {
            DwarfStatureCatalog.Preset preset = presets.get(i);
            // With 2 per row, preset index 5 lands in column 1 of row 2.
            int col = i % presetsPerRow;
            int row = i / presetsPerRow;
            // Each lambda captures its own preset's settings. Labels longer than 12 characters are
            // cut by shortLabel.
            StyledShopButton button = new StyledShopButton(mainX + col * (presetBtnW + presetGap), presetY + row * layout.s(24), presetBtnW, layout.s(20), Component.literal(shortLabel(preset.label(), 12)), ShopUiTheme.ButtonStyle.GHOST, () -> this.applyPreset(preset.settings()));
            this.presetButtons.add(this.addRenderableWidget(button));
        }
    }

    private void toggleActive() {
        // Only the active flag flips; the stored scale is kept, so turning shrinking back on
        // restores the previous height.
        draft = draft.withActive(!draft.active());
        refreshDraft();
    }

    private void applyPreset(DwarfStatureSettings preset) {
        draft = preset;
        refreshDraft();
    }

    private void restoreDefault() {
        // Only the local draft changes; the server keeps the old value until Save is pressed.
        draft = DwarfStatureSettings.DEFAULT;
        refreshDraft();
        showStatus("Estatura padrao restaurada.", true);
    }

    private void refreshDraft() {
        DwarfStatureClientState.setPreview(draft);
        this.init();
    }

    private void saveDraft() {
        // Recorded before sending, so edits made while the reply is pending are not mistaken for
        // the saved value.
        sentDraft = draft;
        ClientPacketDistributor.sendToServer(new TrupePayloads.ClassFeatureSavePayload(ClassFeatureKind.DWARF_STATURE.id(), draft.toJsonString()));
        showStatus("Enviando...", true);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        EvolutionUiTheme.Layout layout = layout();
        Font font = Minecraft.getInstance().font;
        graphics.fill(0, 0, this.width, this.height, 0xC0000000);
        AuraUiTheme.drawShell(graphics, font, layout, "Estatura Ancestral", data.powerName() + " — " + data.playerName(), data.powerDescription());
        AuraUiTheme.drawMainChromeTitle(graphics, font, layout, "Ajuste de altura");

        int sideX = AuraUiTheme.sidebarX(layout) + layout.s(4);
        int sideW = AuraUiTheme.sidebarW(layout) - layout.s(8);
        int sideTop = AuraUiTheme.sidebarY(layout) + layout.s(6);
        int mainX = AuraUiTheme.mainX(layout) + layout.s(6);
        int mainTop = AuraUiTheme.mainContentY(layout);

        int previewY = sideTop + layout.s(28);
        drawPreview(graphics, layout, sideX, previewY, sideW, layout.s(96));

        int sliderY = previewY + layout.s(104);
        // The 55 to 100 range must match updateScale and the tip text.
        int min = Math.round(55.0f);
        int max = Math.round(100.0f);
        AuraUiTheme.drawSliderRow(graphics, font, layout, "Altura", draft.scalePercent() + "%", draft.scalePercent(), min, max, 0xFF55D4FF, sideX, sliderY, sideW, draggingScale);

        String hint = draft.active() ? "Voce ficara pequeno ao salvar." : "Tamanho normal (100%).";
        float hs = AuraUiTheme.textScale(layout) * 0.74f;
        ShopUiTheme.scaledText(graphics, font, hint, sideX, sliderY + layout.s(30), draft.active() ? 0xFFF1C40F : 0xFF7A7A7A, hs);

        AuraUiTheme.drawSectionLabel(graphics, font, layout, "Presets de tamanho", mainX, mainTop);
        drawTips(graphics, font, layout, mainX, mainTop + layout.s(90));

        // A blank message hides the status line entirely.
        if (!statusMessage.isBlank()) {
            float sts = AuraUiTheme.textScale(layout) * 0.78f;
            // The width limit is divided by the text scale because the text is drawn scaled. For
            // example, 400 available units at scale 0.8 allow 500 unscaled units of text.
            ShopUiTheme.scaledCenteredText(graphics, font, ShopUiTheme.fitWidth(font, statusMessage, Math.round((layout.width() - layout.s(32)) / sts)), layout.centerX(), AuraUiTheme.statusY(layout), statusColor, sts);
        }
        // Called last so the widgets draw on top of the shell and panels.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void drawTips(GuiGraphicsExtractor graphics, Font font, EvolutionUiTheme.Layout layout, int x, int y) {
        float ts = AuraUiTheme.textScale(layout) * 0.74f;
        String[] tips = {
            "• Ative \"Encolhido\" para ficar pequeno voluntariamente.",
            "• Ajuste a altura entre 55% e 100% do tamanho normal.",
            "• Use presets rapidos ou salve sua configuracao.",
            "• Pressione H novamente para fechar este menu."
        };
        for (String tip : tips) {
            ShopUiTheme.scaledText(graphics, font, tip, x + layout.s(4), y, 0xFFB8B8B8, ts);
            y += layout.s(14);
        }
    }

    private void drawPreview(GuiGraphicsExtractor graphics, EvolutionUiTheme.Layout layout, int x, int y, int w, int h) {
        AuraUiTheme.drawCard(graphics, x, y, w, h);
        // When shrinking is off, the figure is drawn at full size whatever scale is stored.
        float scale = draft.active() ? draft.scale() : 1.0f;
        // Example: with h = 96 and scale 0.55, round(96 * 0.55 * 0.55) = 29. The s(20) floor keeps
        // tiny scales visible.
        int bodyH = Math.max(layout.s(20), Math.round(h * 0.55f * scale));
        int bodyW = Math.max(layout.s(22), Math.round(w * 0.32f * scale));
        int bodyX = x + (w - bodyW) / 2;
        int bodyY = y + h - bodyH - layout.s(10);
        int color = draft.active() ? 0xFFE67E22 : 0xFF7A7A7A;
        graphics.fill(bodyX, bodyY, bodyX + bodyW, bodyY + bodyH, color);
        // The head is half the body width, centred, s(12) tall and sitting on top of the body.
        graphics.fill(bodyX + bodyW / 4, bodyY - layout.s(12), bodyX + bodyW * 3 / 4, bodyY, color);
        ShopUiTheme.scaledCenteredText(graphics, Minecraft.getInstance().font, draft.scalePercent() + "%", x + w / 2, y + layout.s(10), 0xFFF5F5F5, AuraUiTheme.textScale(layout) * 0.88f);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button starts a drag. The click is consumed so widgets underneath do not
        // also react.
        if (event.button() == 0 && hitScaleSlider(event.x(), event.y())) {
            draggingScale = true;
            updateScale(event.x());
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingScale && event.button() == 0) {
            updateScale(event.x());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Cleared for any button, so a drag cannot outlive the release.
        draggingScale = false;
        return super.mouseReleased(event);
    }

    @Override
    public void onClose() {
        DwarfStatureClientState.clearPreview();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    private boolean hitScaleSlider(double mouseX, double mouseY) {
        EvolutionUiTheme.Layout layout = layout();
        int trackX = AuraUiTheme.sliderTrackX(layout, AuraUiTheme.sidebarX(layout) + layout.s(4));
        int trackW = AuraUiTheme.sliderTrackWidth(layout, AuraUiTheme.sidebarW(layout) - layout.s(8));
        int sideTop = AuraUiTheme.sidebarY(layout) + layout.s(6);
        // Mirrors the slider row position used in extractRenderState
        int y = sideTop + layout.s(28) + layout.s(104) + layout.s(12);
        int trackH = layout.s(7);
        // The hit area extends s(4) above and below the 7-unit track, making the thin bar easier
        // to grab.
        return mouseX >= trackX && mouseX <= trackX + trackW && mouseY >= y - layout.s(4) && mouseY <= y + trackH + layout.s(4);
    }

    private void updateScale(double mouseX) {
        EvolutionUiTheme.Layout layout = layout();
        int trackX = AuraUiTheme.sliderTrackX(layout, AuraUiTheme.sidebarX(layout) + layout.s(4));
        int trackW = AuraUiTheme.sliderTrackWidth(layout, AuraUiTheme.sidebarW(layout) - layout.s(8));
        int min = Math.round(55.0f);
        int max = Math.round(100.0f);
        // The mouse x position across the track is converted to a whole percent between 55 and
        // 100.
        int percent = AuraUiTheme.sliderValue(min, max, mouseX, trackX, trackW);
        // Moving the slider also switches shrinking on, since a height below 100% would otherwise
        // have no effect.
        draft = draft.withScale(percent / 100.0f).withActive(true);
        // This runs on every drag event, so the preview and widgets are rebuilt each time the
        // mouse moves.
        refreshDraft();
    }

    private static String shortLabel(String text, int max) {
        if (text == null || text.isBlank()) {
            return "";
        }
        if (text.length() <= max) {
            return text;
        }
        // Example: a 14-character label with max 12 keeps its first 10 characters plus "..",
        // giving 12 in total. Math.max guards against a max below 2.
        return text.substring(0, Math.max(0, max - 2)) + "..";
    }
}
