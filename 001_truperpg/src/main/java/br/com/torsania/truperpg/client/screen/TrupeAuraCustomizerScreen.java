/*
 * Implements a client-side aura editor that keeps a working draft, shows it live through
 * AuraCustomizationClientState's preview, and sends it to the server only when the player saves.
 * Every edit replaces the draft with the value returned by one of its with* calls and then calls
 * refreshDraft, which publishes the preview and reruns init so every button label and selection is
 * rebuilt from the new draft. Sliders are not widgets: extractRenderState draws them, hitSlider
 * maps a left click to a DragChannel, and updateSliderValue turns the mouse x into a value.
 * saveDraft records the sent draft and applyResult commits it once a success reply arrives, while
 * onClose drops the preview.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.client.playerclass.AuraCustomizationClientState;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.playerclass.AuraColorMode;
import br.com.torsania.truperpg.playerclass.AuraCustomization;
import br.com.torsania.truperpg.playerclass.AuraCustomizerCatalog;
import br.com.torsania.truperpg.playerclass.AuraParticleMode;
import br.com.torsania.truperpg.playerclass.AuraService;
import br.com.torsania.truperpg.playerclass.AuraStyle;
import br.com.torsania.truperpg.playerclass.CaminhoDosMortosAuraPalette;
import br.com.torsania.truperpg.playerclass.MonarchDomainFxSettings;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Editor de aura. */
public class TrupeAuraCustomizerScreen extends Screen {

    /**
     * Never null after construction, because a null argument is replaced by the empty catalog.
     */
    private AuraCustomizerCatalog.Data data;
    /**
     * Working copy the player is editing; it is reassigned on every change rather than modified.
     */
    private AuraCustomization draft;
    /**
     * Snapshot taken by saveDraft; null until the first save.
     */
    private AuraCustomization sentDraft;
    private String statusMessage = "";
    /**
     * Gold for success or progress messages; showStatus switches it to red for failures.
     */
    private int statusColor = 0xFFF1C40F;
    /**
     * Identifies the slider held under the mouse; the 2 and 3 suffixes are the second and third
     * gradient colors, and NONE means no drag is active.
     */
    private enum DragChannel {
        NONE,
        RED,
        GREEN,
        BLUE,
        RED2,
        GREEN2,
        BLUE2,
        RED3,
        GREEN3,
        BLUE3,
        INTENSITY
    }

    /**
     * Set by a left click on a slider track and cleared by any mouse release; it also highlights
     * the active row while drawing.
     */
    private DragChannel dragging = DragChannel.NONE;
    /**
     * Advanced once per extractRenderState call, so preview animation speed follows the frame rate
     * rather than game ticks.
     */
    private int animTick;

    /**
     * The button fields are reassigned on each init run, so they always refer to the latest
     * rebuilt widgets.
     */
    private StyledShopButton closeButton;
    private StyledShopButton saveButton;
    private StyledShopButton resetButton;
    private StyledShopButton particlesToggleButton;
    private StyledShopButton outlineToggleButton;
    private StyledShopButton colorModeButton;
    private StyledShopButton colorToggleButton;
    private StyledShopButton gradientStopsButton;
    /**
     * Cleared at the start of init; without that, each rebuild would append another full set of
     * buttons.
     */
    private final java.util.List<StyledShopButton> styleButtons = new java.util.ArrayList<>();
    private final java.util.List<StyledShopButton> particleButtons = new java.util.ArrayList<>();
    private final java.util.List<StyledShopButton> presetButtons = new java.util.ArrayList<>();
    private final java.util.List<StyledShopButton> dominioFxButtons = new java.util.ArrayList<>();

    /**
     * The preview is published right away, so the live aura reflects the loaded customization
     * before any edit is made.
     */
    public TrupeAuraCustomizerScreen(AuraCustomizerCatalog.Data data) {
        super(Component.literal("Personalizar Aura"));
        this.data = data == null ? AuraCustomizerCatalog.Data.empty() : data;
        this.draft = this.data.customization();
        AuraCustomizationClientState.setPreview(this.draft);
    }

    /**
     * Reports a save outcome; on failure only the status line changes and nothing is committed to
     * the client state.
     */
    public void applyResult(boolean ok, String message) {
        showStatus(message, ok);
        if (ok) {
            // Stores the copy that saveDraft sent, not any edits made while the reply was pending.
            AuraCustomizationClientState.applySaved(this.sentDraft != null ? this.sentDraft : this.draft);
        }
    }

    /**
     * A null message becomes empty, which extractRenderState skips because blank messages are not
     * drawn.
     */
    private void showStatus(String message, boolean ok) {
        this.statusMessage = message == null ? "" : message;
        this.statusColor = ok ? 0xFFF1C40F : 0xFFE74C3C;
    }

    /**
     * Recomputed from the current width and height on each call, so nothing goes stale after a
     * resize.
     */
    private EvolutionUiTheme.Layout layout() {
        return AuraUiTheme.layout(this.width, this.height);
    }

    /**
     * Depends on the draft, so slider rows move when outline, gradient or stop count change;
     * drawing and hit testing both call this with the same draft and therefore agree on positions.
     */
    private AuraUiTheme.AuraSidebarMetrics sidebarMetrics() {
        return AuraUiTheme.AuraSidebarMetrics.compute(layout(), draft, data.showDominioFx());
    }

    /**
     * Depends only on how many styles, particles and presets the catalog has, not on the draft.
     */
    private AuraUiTheme.AuraMainMetrics mainMetrics() {
        EvolutionUiTheme.Layout layout = layout();
        return AuraUiTheme.AuraMainMetrics.compute(
                layout,
                data.styles().size(),
                data.particles().size(),
                data.presets().size());
    }

    /**
     * Runs when the screen opens or resizes and again after every edit through refreshDraft, so
     * the whole widget set is thrown away and rebuilt from the current draft each time.
     */
    @Override
    protected void init() {
        this.clearWidgets();
        this.styleButtons.clear();
        this.particleButtons.clear();
        this.presetButtons.clear();
        this.dominioFxButtons.clear();

        EvolutionUiTheme.Layout layout = layout();
        AuraUiTheme.AuraSidebarMetrics side = sidebarMetrics();
        AuraUiTheme.AuraMainMetrics main = mainMetrics();

        int closeSize = AuraUiTheme.closeButtonSize(layout);
        this.closeButton = this.addRenderableWidget(new StyledShopButton(
                layout.left() + layout.s(10), layout.top() + layout.s(10),
                closeSize, closeSize, Component.literal("X"), ShopUiTheme.ButtonStyle.GHOST, this::onClose));

        int sideX = AuraUiTheme.sidebarX(layout);
        int sideW = AuraUiTheme.sidebarW(layout);
        int btnH = AuraUiTheme.footerButtonH(layout);

        // Labels read the draft at build time, which is why any change has to rebuild the widgets
        // to update them.
        particlesToggleButton = this.addRenderableWidget(new StyledShopButton(
                sideX + layout.s(4), side.particlesToggleY(), sideW - layout.s(8), layout.s(20),
                Component.literal(draft.particlesEnabled() ? "Particulas: ON" : "Particulas: OFF"),
                ShopUiTheme.ButtonStyle.ACCENT, this::toggleParticles));

        outlineToggleButton = this.addRenderableWidget(new StyledShopButton(
                sideX + layout.s(4), side.outlineToggleY(), sideW - layout.s(8), layout.s(20),
                Component.literal(draft.usesOutline() ? "Contorno: ON" : "Contorno: OFF"),
                ShopUiTheme.ButtonStyle.TAB, this::toggleOutline));

        // The five toggles use indexes 0 to 4 so addDominioToggle stacks them in consecutive rows.
        if (side.showDominioFx()) {
            MonarchDomainFxSettings fx = draft.dominioFx();
            int toggleW = sideW - layout.s(8);
            addDominioToggle(side, sideX + layout.s(4), toggleW, 0, "Area part.", fx.ambientParticles(),
                    this::toggleDominioAmbientParticles);
            addDominioToggle(side, sideX + layout.s(4), toggleW, 1, "Area som", fx.ambientSound(),
                    this::toggleDominioAmbientSound);
            addDominioToggle(side, sideX + layout.s(4), toggleW, 2, "Entrada FX", fx.victimParticles(),
                    this::toggleDominioVictimParticles);
            addDominioToggle(side, sideX + layout.s(4), toggleW, 3, "Entrada som", fx.victimSounds(),
                    this::toggleDominioVictimSounds);
            addDominioToggle(side, sideX + layout.s(4), toggleW, 4, "Cinematico", fx.victimCinematic(),
                    this::toggleDominioVictimCinematic);
        }

        colorModeButton = this.addRenderableWidget(new StyledShopButton(
                sideX + layout.s(4), side.colorModeToggleY(), sideW - layout.s(8), layout.s(18),
                Component.literal(draft.colorMode() == AuraColorMode.GRADIENT ? "Cor: Gradiente" : "Cor: Solida"),
                ShopUiTheme.ButtonStyle.TAB, this::toggleColorMode));
        // The stop-count button exists only for an outlined gradient; the field is set to null
        // otherwise so it never refers to a widget cleared by this rebuild.
        if (draft.usesOutline() && draft.colorMode() == AuraColorMode.GRADIENT) {
            gradientStopsButton = this.addRenderableWidget(new StyledShopButton(
                    sideX + layout.s(4), side.gradientStopsToggleY(), sideW - layout.s(8), layout.s(18),
                    Component.literal(draft.activeGradientStops() >= 3 ? "Gradiente: 3 cores" : "Gradiente: 2 cores"),
                    ShopUiTheme.ButtonStyle.TAB, this::toggleGradientStops));
        } else {
            gradientStopsButton = null;
        }
        colorToggleButton = this.addRenderableWidget(new StyledShopButton(
                sideX + layout.s(4), side.colorToggleY(), sideW - layout.s(8), layout.s(18),
                Component.literal(draft.useCustomColor() ? "Cor RGB: ON" : "Cor RGB: OFF"),
                ShopUiTheme.ButtonStyle.TAB, this::toggleCustomColor));

        // The returned array holds x, y and width for a two-button row with an s(10) gap; the
        // reset button is placed one width plus that gap to the right of save.
        int[] footer = AuraUiTheme.footerButtonRow(layout, 2, layout.s(10));
        int footerX = footer[0];
        int footerY = footer[1];
        int footerBtnW = footer[2];
        saveButton = this.addRenderableWidget(new StyledShopButton(
                footerX, footerY, footerBtnW, btnH,
                Component.literal("Salvar"), ShopUiTheme.ButtonStyle.ACCENT, this::saveDraft));
        resetButton = this.addRenderableWidget(new StyledShopButton(
                footerX + footerBtnW + layout.s(10), footerY, footerBtnW, btnH,
                Component.literal("Restaurar"), ShopUiTheme.ButtonStyle.GHOST, this::restoreDefault));

        java.util.List<AuraCustomizerCatalog.Option> styles = data.styles();
        // Grid placement comes from the index: with three columns, index 4 gives column 1 and row
        // 1.
        for (int i = 0; i < styles.size(); i++) {
            AuraCustomizerCatalog.Option option = styles.get(i);
            int col = i % main.styleCols();
            int row = i / main.styleCols();
            // The style is resolved once per button and captured by the lambda, so clicks do not
            // look the id up again.
            AuraStyle style = AuraStyle.fromId(option.id());
            StyledShopButton button = new StyledShopButton(
                    main.x() + col * (main.styleBtnW() + main.styleGap()),
                    main.styleY() + row * (main.styleBtnH() + main.styleGap()),
                    main.styleBtnW(), main.styleBtnH(),
                    Component.literal(shortLabel(option.label(), 10)),
                    ShopUiTheme.ButtonStyle.TAB,
                    () -> selectStyle(style));
            button.setSelected(draft.style() == style);
            styleButtons.add(this.addRenderableWidget(button));
        }

        java.util.List<AuraCustomizerCatalog.Option> particles = data.particles();
        for (int i = 0; i < particles.size(); i++) {
            AuraCustomizerCatalog.Option option = particles.get(i);
            int col = i % main.particleCols();
            int row = i / main.particleCols();
            // Resolved once per button, as with styles, and compared with the draft to mark the
            // current choice.
            AuraParticleMode mode = AuraParticleMode.fromId(option.id());
            StyledShopButton button = new StyledShopButton(
                    main.x() + col * (main.particleBtnW() + main.particleGap()),
                    main.particleY() + row * (main.particleBtnH() + main.particleGap()),
                    main.particleBtnW(), main.particleBtnH(),
                    Component.literal(shortLabel(option.label(), 10)),
                    ShopUiTheme.ButtonStyle.TAB,
                    () -> selectParticle(mode));
            button.setSelected(draft.particle() == mode);
            particleButtons.add(this.addRenderableWidget(button));
        }

        java.util.List<AuraCustomizerCatalog.Preset> presets = data.presets();
        // Preset buttons are never marked selected, since a preset replaces the draft instead of
        // naming one field of it.
        for (int i = 0; i < presets.size(); i++) {
            AuraCustomizerCatalog.Preset preset = presets.get(i);
            int col = i % main.presetCols();
            int row = i / main.presetCols();
            StyledShopButton button = new StyledShopButton(
                    main.x() + col * (main.presetBtnW() + main.presetGap()),
                    main.presetY() + row * (main.presetBtnH() + main.presetGap()),
                    main.presetBtnW(), main.presetBtnH(),
                    Component.literal(shortLabel(preset.label(), 12)),
                    ShopUiTheme.ButtonStyle.GHOST,
                    () -> applyPreset(preset.customization()));
            presetButtons.add(this.addRenderableWidget(button));
        }
    }

    /**
     * Row y is first + index * (height + gap); for example index 2 with height 14 and gap 2 sits
     * 32 pixels below the first toggle, and enabled toggles use the ACCENT style.
     */
    private void addDominioToggle(AuraUiTheme.AuraSidebarMetrics side, int x, int width, int index, String label,
            boolean enabled, Runnable action) {
        int y = side.dominioFirstToggleY() + index * (side.dominioToggleH() + side.dominioToggleGap());
        StyledShopButton button = new StyledShopButton(
                x, y, width, side.dominioToggleH(),
                Component.literal(shortLabel(label, 14) + (enabled ? ": ON" : ": OFF")),
                enabled ? ShopUiTheme.ButtonStyle.ACCENT : ShopUiTheme.ButtonStyle.TAB, action);
        dominioFxButtons.add(this.addRenderableWidget(button));
    }

    /**
     * Each of these handlers changes one field of the draft and then rebuilds through
     * refreshDraft.
     */
    private void selectStyle(AuraStyle style) {
        draft = draft.withStyle(style);
        refreshDraft();
    }

    private void selectParticle(AuraParticleMode mode) {
        draft = draft.withParticle(mode);
        refreshDraft();
    }

    /**
     * Replaces the entire draft with the preset, discarding every field edited before.
     */
    private void applyPreset(AuraCustomization preset) {
        draft = preset;
        refreshDraft();
    }

    private void toggleParticles() {
        draft = draft.withParticlesEnabled(!draft.particlesEnabled());
        refreshDraft();
    }

    private void toggleOutline() {
        draft = draft.withOutlineEnabled(!draft.usesOutline());
        refreshDraft();
    }

    private void toggleCustomColor() {
        draft = draft.withCustomColor(!draft.useCustomColor());
        refreshDraft();
    }

    /**
     * Switching to gradient also starts at two stops and turns on the custom color; switching back
     * uses one stop and leaves the custom-color flag as it was. Any mode other than SOLID is
     * treated as the gradient case.
     */
    private void toggleColorMode() {
        if (draft.colorMode() == AuraColorMode.SOLID) {
            draft = draft.withColorMode(AuraColorMode.GRADIENT).withGradientStops(2).withCustomColor(true);
        } else {
            draft = draft.withColorMode(AuraColorMode.SOLID).withGradientStops(1);
        }
        refreshDraft();
    }

    /**
     * Three or more stops drop to two; anything below three, including one, goes to three.
     */
    private void toggleGradientStops() {
        if (draft.activeGradientStops() >= 3) {
            draft = draft.withGradientStops(2);
        } else {
            draft = draft.withGradientStops(3);
        }
        refreshDraft();
    }

    /**
     * Reads the current domain settings, flips a single flag and stores the result back in the
     * draft; the four handlers after it follow the same pattern.
     */
    private void toggleDominioAmbientParticles() {
        MonarchDomainFxSettings fx = draft.dominioFx();
        draft = draft.withDominioFx(fx.withAmbientParticles(!fx.ambientParticles()));
        refreshDraft();
    }

    private void toggleDominioAmbientSound() {
        MonarchDomainFxSettings fx = draft.dominioFx();
        draft = draft.withDominioFx(fx.withAmbientSound(!fx.ambientSound()));
        refreshDraft();
    }

    private void toggleDominioVictimParticles() {
        MonarchDomainFxSettings fx = draft.dominioFx();
        draft = draft.withDominioFx(fx.withVictimParticles(!fx.victimParticles()));
        refreshDraft();
    }

    private void toggleDominioVictimSounds() {
        MonarchDomainFxSettings fx = draft.dominioFx();
        draft = draft.withDominioFx(fx.withVictimSounds(!fx.victimSounds()));
        refreshDraft();
    }

    private void toggleDominioVictimCinematic() {
        MonarchDomainFxSettings fx = draft.dominioFx();
        draft = draft.withDominioFx(fx.withVictimCinematic(!fx.victimCinematic()));
        refreshDraft();
    }

    /**
     * The class-specific palette wins; only when it returns null does the generic default for the
     * aura type and class apply.
     */
    private void restoreDefault() {
        AuraCustomization classDefault = CaminhoDosMortosAuraPalette.defaultsForClass(data.classKey());
        draft = classDefault != null ? classDefault : AuraCustomization.defaultsFor(data.auraType(), data.classKey());
        refreshDraft();
        showStatus("Preset da classe restaurado.", true);
    }

    /**
     * Called after every edit, including each mouse move while dragging a slider, so the preview
     * and all widgets are rebuilt that often.
     */
    private void refreshDraft() {
        AuraCustomizationClientState.setPreview(draft);
        this.init();
    }

    /**
     * The snapshot is stored before sending so applyResult commits exactly what the server
     * received, and the status shows progress in gold until a reply arrives.
     */
    private void saveDraft() {
        this.sentDraft = draft;
        ClientPacketDistributor.sendToServer(
                new TrupePayloads.AuraCustomizeSavePayload(draft.toJsonString()));
        showStatus("Enviando...", true);
    }

    /**
     * Draws backgrounds, preview, sliders and labels first and calls super last, so the widgets
     * render on top of them.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        animTick++;
        EvolutionUiTheme.Layout layout = layout();
        AuraUiTheme.AuraSidebarMetrics side = sidebarMetrics();
        AuraUiTheme.AuraMainMetrics main = mainMetrics();
        Font font = Minecraft.getInstance().font;

        // Fundo escurecido e moldura da tela.
        graphics.fill(0, 0, width, height, 0xC0000000);
        AuraUiTheme.drawShell(graphics, font, layout,
                AuraService.auraDisplayName(data.auraType()),
                data.powerName() + " — " + data.playerName(),
                data.powerDescription());

        int sideX = AuraUiTheme.sidebarX(layout) + layout.s(4);
        int sideW = AuraUiTheme.sidebarW(layout) - layout.s(8);
        if (side.showDominioFx()) {
            AuraUiTheme.drawSectionLabel(graphics, font, layout, "Dominio do Monarca", sideX, side.dominioLabelY());
        }
        drawPreview(graphics, layout, sideX, side.previewY(), sideW, side.previewH());

        // Intensity spans 25 to 200 percent, matching the range updateSliderValue uses.
        AuraUiTheme.drawSliderRow(graphics, font, layout, "Intensidade", draft.intensity() + "%",
                draft.intensity(), 25, 200, 0xFFF1C40F,
                sideX, side.intensityY(), sideW, dragging == DragChannel.INTENSITY);

        String paletteLabel = draft.usesOutline() ? "Cor do contorno" : "Paleta RGB";
        AuraUiTheme.drawSectionLabel(graphics, font, layout, paletteLabel, sideX, side.paletteLabelY());
        int rgbStep = AuraUiTheme.sliderRowHeight(layout);
        // The "Cor 1 " prefix appears only when a gradient is active, to tell the first color
        // apart from the second and third.
        String primaryPrefix = draft.usesGradient() ? "Cor 1 " : "";
        drawRgbSlider(graphics, font, layout, primaryPrefix + "Vermelho", draft.red(), 0xFFFF5555, sideX, side.rgbY(), sideW, DragChannel.RED);
        drawRgbSlider(graphics, font, layout, primaryPrefix + "Verde", draft.green(), 0xFF55FF55, sideX, side.rgbY() + rgbStep, sideW, DragChannel.GREEN);
        drawRgbSlider(graphics, font, layout, primaryPrefix + "Azul", draft.blue(), 0xFF5555FF, sideX, side.rgbY() + rgbStep * 2, sideW, DragChannel.BLUE);
        // The same outline-and-gradient condition guards these rows in hitSlider, so hidden
        // sliders can never be grabbed.
        if (draft.usesOutline() && draft.usesGradient()) {
            int secondaryY = side.secondaryRgbY();
            drawRgbSlider(graphics, font, layout, "Cor 2 Vermelho", draft.red2(), 0xFFFF5555, sideX, secondaryY, sideW, DragChannel.RED2);
            drawRgbSlider(graphics, font, layout, "Cor 2 Verde", draft.green2(), 0xFF55FF55, sideX, secondaryY + rgbStep, sideW, DragChannel.GREEN2);
            drawRgbSlider(graphics, font, layout, "Cor 2 Azul", draft.blue2(), 0xFF5555FF, sideX, secondaryY + rgbStep * 2, sideW, DragChannel.BLUE2);
            if (draft.activeGradientStops() >= 3) {
                int tertiaryY = side.tertiaryRgbY();
                drawRgbSlider(graphics, font, layout, "Cor 3 Vermelho", draft.red3(), 0xFFFF5555, sideX, tertiaryY, sideW, DragChannel.RED3);
                drawRgbSlider(graphics, font, layout, "Cor 3 Verde", draft.green3(), 0xFF55FF55, sideX, tertiaryY + rgbStep, sideW, DragChannel.GREEN3);
                drawRgbSlider(graphics, font, layout, "Cor 3 Azul", draft.blue3(), 0xFF5555FF, sideX, tertiaryY + rgbStep * 2, sideW, DragChannel.BLUE3);
            }
        }

        // Shows only the primary color; red 255, green 128, blue 0 gives "#FF8000", and
        // Locale.ROOT keeps the format independent of the user's locale.
        String hex = String.format(Locale.ROOT, "#%02X%02X%02X", draft.red(), draft.green(), draft.blue());
        String mode = draft.usesGradient() ? "gradiente" : "solida";
        String meta = hex + "  ·  " + mode + "  ·  " + draft.style().label();
        float metaTs = AuraUiTheme.textScale(layout) * 0.72f;
        // The width limit is divided by the text scale because the text is drawn scaled: a
        // 120-pixel column at scale 0.72 allows round(166.67) = 167 unscaled pixels.
        String metaFitted = ShopUiTheme.fitWidth(font, meta, Math.round(sideW / metaTs));
        ShopUiTheme.scaledText(graphics, font, metaFitted, sideX, side.metaY(), 0xFF55D4FF, metaTs);

        AuraUiTheme.drawSectionLabel(graphics, font, layout, "Estilo da aura", main.x(), main.styleLabelY());
        AuraUiTheme.drawSectionLabel(graphics, font, layout, "Tipo de particula", main.x(), main.particleLabelY());
        AuraUiTheme.drawSectionLabel(graphics, font, layout, "Presets rapidos", main.x(), main.presetLabelY());

        // The status line appears only once showStatus has set a non-blank message.
        if (!statusMessage.isBlank()) {
            float sts = AuraUiTheme.textScale(layout) * 0.78f;
            ShopUiTheme.scaledCenteredText(graphics, font,
                    ShopUiTheme.fitWidth(font, statusMessage, Math.round((layout.width() - layout.s(32)) / sts)),
                    layout.centerX(), AuraUiTheme.statusY(layout), statusColor, sts);
        }

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Wraps the shared slider row for a 0 to 255 channel and highlights it when it is the one
     * being dragged.
     */
    private void drawRgbSlider(GuiGraphicsExtractor graphics, Font font, EvolutionUiTheme.Layout layout, String label,
            int value, int accent, int x, int y, int columnWidth, DragChannel dragChannel) {
        AuraUiTheme.drawSliderRow(graphics, font, layout, label, String.valueOf(value),
                value, 0, 255, accent, x, y, columnWidth, dragging == dragChannel);
    }

    /**
     * Paints a card with a dark inner area, then layers an outline frame, a particle glow and a
     * centered caption depending on the draft's flags.
     */
    private void drawPreview(GuiGraphicsExtractor graphics, EvolutionUiTheme.Layout layout, int x, int y, int w, int h) {
        AuraUiTheme.drawCard(graphics, x, y, w, h);
        int pad = layout.s(6);
        graphics.fill(x + pad, y + pad, x + w - pad, y + h - pad, 0xFF101010);

        if (draft.usesOutline()) {
            // For a gradient the frame color cycles through the active stops every 14 frames: with
            // three stops and animTick 30, 30 / 14 = 2 and 2 % 3 = 2, so the third color shows;
            // without a gradient the phase stays 0.
            int phase = draft.usesGradient() ? (animTick / 14) % draft.activeGradientStops() : 0;
            int color = switch (phase) {
                case 1 -> draft.color2Argb();
                case 2 -> draft.color3Argb();
                default -> draft.colorArgb();
            };
            int innerX = x + pad + layout.s(10);
            int innerY = y + pad + layout.s(10);
            int innerW = w - pad * 2 - layout.s(20);
            int innerH = h - pad * 2 - layout.s(20);
            // The colored rectangle is s(2) larger on each side than the dark box drawn over it,
            // leaving only a thin colored border visible.
            graphics.fill(innerX - layout.s(2), innerY - layout.s(2), innerX + innerW + layout.s(2),
                    innerY + innerH + layout.s(2), withAlpha(color, 0xAA));
            graphics.fill(innerX, innerY, innerX + innerW, innerY + innerH, 0xFF202020);
        }

        // Particles get a translucent fill plus a central square that pulses over a 40-frame
        // cycle.
        if (draft.shouldSpawnParticles()) {
            int color = draft.colorArgb();
            graphics.fill(x + pad + layout.s(4), y + pad + layout.s(4), x + w - pad - layout.s(4), y + h - pad - layout.s(4),
                    withAlpha(color, 0x44));
            int ring = animTick % 40;
            // The sine is mapped from minus one to one onto zero to one; at ring 9, sin(1.62) is
            // about 0.999, so the glow is pushed nearly 35 percent toward white.
            float pulse = (float) Math.sin(ring * 0.18) * 0.5F + 0.5F;
            int glow = blend(color, 0xFFFFFFFF, pulse * 0.35F);
            graphics.fill(x + w / 2 - layout.s(16), y + h / 2 - layout.s(16), x + w / 2 + layout.s(16), y + h / 2 + layout.s(16),
                    withAlpha(glow, 0x55));
        } else if (!draft.usesOutline()) {
            ShopUiTheme.scaledCenteredText(graphics, Minecraft.getInstance().font, "Desativada",
                    x + w / 2, y + h / 2 - layout.s(4), 0xFF7A7A7A, AuraUiTheme.textScale(layout) * 0.82f);
        }

        // Outline captions replace the center text, and the combined caption uses a smaller scale
        // to fit its longer label.
        if (draft.usesOutline() && !draft.shouldSpawnParticles()) {
            ShopUiTheme.scaledCenteredText(graphics, Minecraft.getInstance().font, "Contorno",
                    x + w / 2, y + h / 2 - layout.s(4), draft.colorArgb(), AuraUiTheme.textScale(layout) * 0.82f);
        } else if (draft.usesOutline() && draft.shouldSpawnParticles()) {
            ShopUiTheme.scaledCenteredText(graphics, Minecraft.getInstance().font, "Contorno + FX",
                    x + w / 2, y + h / 2 - layout.s(4), draft.colorArgb(), AuraUiTheme.textScale(layout) * 0.72f);
        }

        // The width limit is again divided by the text scale so the scaled label fits inside the
        // card.
        String styleLabel = ShopUiTheme.fitWidth(Minecraft.getInstance().font, draft.style().label(),
                Math.round((w - layout.s(8)) / (AuraUiTheme.textScale(layout) * 0.68f)));
        ShopUiTheme.scaledCenteredText(graphics, Minecraft.getInstance().font, styleLabel,
                x + w / 2, y + h - layout.s(10), 0xFFB8B8B8, AuraUiTheme.textScale(layout) * 0.68f);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button can start a drag, and a slider hit is consumed before any widget
        // sees the click; the value jumps to the clicked position at once.
        if (event.button() == 0) {
            DragChannel channel = hitSlider(event.x(), event.y());
            if (channel != DragChannel.NONE) {
                dragging = channel;
                updateSliderValue(channel, event.x());
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Moves only the slider captured at click time, even if the cursor leaves its track.
        if (dragging != DragChannel.NONE && event.button() == 0) {
            updateSliderValue(dragging, event.x());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any button release ends the drag, not only the left button.
        dragging = DragChannel.NONE;
        return super.mouseReleased(event);
    }

    @Override
    public void onClose() {
        // Removes the preview set by the constructor and by refreshDraft, whether or not the draft
        // was saved.
        AuraCustomizationClientState.clearPreview();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the editor is open.
        return false;
    }

    /**
     * Tests tracks in drawing order and returns the first match; each track is assumed to sit
     * s(12) below its row's top, and the layout math must stay in step with extractRenderState.
     */
    private DragChannel hitSlider(double mouseX, double mouseY) {
        EvolutionUiTheme.Layout layout = layout();
        AuraUiTheme.AuraSidebarMetrics side = sidebarMetrics();
        int sideX = AuraUiTheme.sidebarX(layout) + layout.s(4);
        int sideW = AuraUiTheme.sidebarW(layout) - layout.s(8);
        int trackX = AuraUiTheme.sliderTrackX(layout, sideX);
        int trackW = AuraUiTheme.sliderTrackWidth(layout, sideW);

        int rgbStep = AuraUiTheme.sliderRowHeight(layout);
        if (isInSlider(mouseX, mouseY, trackX, side.intensityY() + layout.s(12), trackW)) return DragChannel.INTENSITY;
        if (isInSlider(mouseX, mouseY, trackX, side.rgbY() + layout.s(12), trackW)) return DragChannel.RED;
        if (isInSlider(mouseX, mouseY, trackX, side.rgbY() + rgbStep + layout.s(12), trackW)) return DragChannel.GREEN;
        if (isInSlider(mouseX, mouseY, trackX, side.rgbY() + rgbStep * 2 + layout.s(12), trackW)) return DragChannel.BLUE;
        if (draft.usesOutline() && draft.usesGradient()) {
            int secondaryY = side.secondaryRgbY();
            if (isInSlider(mouseX, mouseY, trackX, secondaryY + layout.s(12), trackW)) return DragChannel.RED2;
            if (isInSlider(mouseX, mouseY, trackX, secondaryY + rgbStep + layout.s(12), trackW)) return DragChannel.GREEN2;
            if (isInSlider(mouseX, mouseY, trackX, secondaryY + rgbStep * 2 + layout.s(12), trackW)) return DragChannel.BLUE2;
            if (draft.activeGradientStops() >= 3) {
                int tertiaryY = side.tertiaryRgbY();
                if (isInSlider(mouseX, mouseY, trackX, tertiaryY + layout.s(12), trackW)) return DragChannel.RED3;
                if (isInSlider(mouseX, mouseY, trackX, tertiaryY + rgbStep + layout.s(12), trackW)) return DragChannel.GREEN3;
                if (isInSlider(mouseX, mouseY, trackX, tertiaryY + rgbStep * 2 + layout.s(12), trackW)) return DragChannel.BLUE3;
            }
        }
        return DragChannel.NONE;
    }

    /**
     * The horizontal test includes both ends, and the vertical band adds s(4) above and below a
     * track s(7) tall; at scale 1 a track at y 100 accepts y 96 to 111.
     */
    private boolean isInSlider(double mouseX, double mouseY, int trackX, int trackY, int trackW) {
        int trackH = layout().s(7);
        return mouseX >= trackX && mouseX <= trackX + trackW
                && mouseY >= trackY - layout().s(4) && mouseY <= trackY + trackH + layout().s(4);
    }

    /**
     * Recomputes the same track geometry as hitSlider so the value matches the drawn position;
     * color channels map to 0 to 255 and intensity to 25 to 200.
     */
    private void updateSliderValue(DragChannel channel, double mouseX) {
        EvolutionUiTheme.Layout layout = layout();
        int sideX = AuraUiTheme.sidebarX(layout) + layout.s(4);
        int sideW = AuraUiTheme.sidebarW(layout) - layout.s(8);
        int trackX = AuraUiTheme.sliderTrackX(layout, sideX);
        int trackW = AuraUiTheme.sliderTrackWidth(layout, sideW);
        draft = switch (channel) {
            // Only primary color edits pass true as the last argument; second and third gradient
            // colors go through their own setters without it.
            case RED -> draft.withRgb(AuraUiTheme.sliderValue(0, 255, mouseX, trackX, trackW), draft.green(), draft.blue(), true);
            case GREEN -> draft.withRgb(draft.red(), AuraUiTheme.sliderValue(0, 255, mouseX, trackX, trackW), draft.blue(), true);
            case BLUE -> draft.withRgb(draft.red(), draft.green(), AuraUiTheme.sliderValue(0, 255, mouseX, trackX, trackW), true);
            case RED2 -> draft.withSecondaryRgb(AuraUiTheme.sliderValue(0, 255, mouseX, trackX, trackW), draft.green2(), draft.blue2());
            case GREEN2 -> draft.withSecondaryRgb(draft.red2(), AuraUiTheme.sliderValue(0, 255, mouseX, trackX, trackW), draft.blue2());
            case BLUE2 -> draft.withSecondaryRgb(draft.red2(), draft.green2(), AuraUiTheme.sliderValue(0, 255, mouseX, trackX, trackW));
            case RED3 -> draft.withTertiaryRgb(AuraUiTheme.sliderValue(0, 255, mouseX, trackX, trackW), draft.green3(), draft.blue3());
            case GREEN3 -> draft.withTertiaryRgb(draft.red3(), AuraUiTheme.sliderValue(0, 255, mouseX, trackX, trackW), draft.blue3());
            case BLUE3 -> draft.withTertiaryRgb(draft.red3(), draft.green3(), AuraUiTheme.sliderValue(0, 255, mouseX, trackX, trackW));
            case INTENSITY -> draft.withIntensity(AuraUiTheme.sliderValue(25, 200, mouseX, trackX, trackW));
            // NONE leaves the draft unchanged, although the screen is still rebuilt below.
            default -> draft;
        };
        refreshDraft();
    }

    /**
     * Null or blank input gives an empty label; longer text keeps max minus 2 characters plus
     * "..", so "Tempestade Sombria" with max 10 becomes "Tempesta..", and Math.max keeps a max
     * below 2 from going negative.
     */
    private static String shortLabel(String text, int max) {
        if (text == null || text.isBlank()) {
            return "";
        }
        if (text.length() <= max) {
            return text;
        }
        return text.substring(0, Math.max(0, max - 2)) + "..";
    }

    /**
     * Keeps the RGB bits and replaces alpha: 0xFF3366CC with alpha 0x44 becomes 0x443366CC.
     */
    private static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * Interpolates each RGB channel linearly and truncates, ignoring both input alphas and
     * returning an opaque color; red 100 toward 255 at t 0.35 gives 100 + 155 * 0.35 = 154.25,
     * stored as 154.
     */
    private static int blend(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        int r = (int) (ar + (br - ar) * t);
        int g = (int) (ag + (bg - ag) * t);
        int bl = (int) (ab + (bb - ab) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }
}
