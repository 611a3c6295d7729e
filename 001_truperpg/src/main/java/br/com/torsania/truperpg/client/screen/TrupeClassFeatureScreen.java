/*
 * Client screen that shows a player's class powers from catalog data: a sidebar with race traits
 * and weaknesses, and a main area with the active power, an optional passive and a scrollable list
 * of lineage abilities. Null data is replaced by an empty record so rendering needs no null
 * checks. extractRenderState stacks sections by adding fixed offsets to y, and mouseScrolled
 * repeats the same offsets to find how many ability rows fit, so both must change together. Both
 * buttons simply close the screen.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.playerclass.ClassFeaturePanelCatalog;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TrupeClassFeatureScreen extends Screen {
    private final ClassFeaturePanelCatalog.Data data;
    /**
     * Index of the first ability row drawn, kept between 0 and maxScroll by mouseScrolled.
     */
    private int abilityScroll;
    public TrupeClassFeatureScreen(ClassFeaturePanelCatalog.Data data) {
        super(Component.literal("Poderes de Classe"));
        this.data = data == null ? ClassFeaturePanelCatalog.Data.empty() : data;
    }
    private EvolutionUiTheme.Layout layout() {
        return AuraUiTheme.layout(width, height);
    }
    @Override
    protected void init() {
        // init runs again on resize, so old widgets are cleared before re-adding.
        clearWidgets();
        EvolutionUiTheme.Layout layout = layout();
        int closeSize = AuraUiTheme.closeButtonSize(layout);
        addRenderableWidget(new StyledShopButton(
                layout.left() + layout.s(10), layout.top() + layout.s(10),
                closeSize, closeSize, Component.literal("X"), ShopUiTheme.ButtonStyle.GHOST, this::onClose));
        // The result is read as x, y and width for one footer button.
        int[] footer = AuraUiTheme.footerButtonRow(layout, 1, layout.s(8));
        addRenderableWidget(new StyledShopButton(footer[0], footer[1], footer[2], AuraUiTheme.footerButtonH(layout),
                Component.literal("Fechar"), ShopUiTheme.ButtonStyle.DIALOG, this::onClose));
    }
    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        EvolutionUiTheme.Layout layout = layout();
        Font font = Minecraft.getInstance().font;
        graphics.fill(0, 0, width, height, 0xC0000000);
        AuraUiTheme.drawShell(graphics, font, layout, "Poderes de Classe",
                data.className() + " — " + data.playerName(),
                data.raceName() + " | " + data.lineName());
        AuraUiTheme.drawMainChromeTitle(graphics, font, layout, "Detalhes da classe");
        int sideX = AuraUiTheme.sidebarX(layout) + layout.s(6);
        int sideW = AuraUiTheme.sidebarW(layout) - layout.s(12);
        int mainX = AuraUiTheme.mainX(layout) + layout.s(6);
        int mainW = AuraUiTheme.mainW(layout) - layout.s(12);
        int sideY = AuraUiTheme.sidebarY(layout) + layout.s(20);
        int mainY = AuraUiTheme.mainContentY(layout);
        // Base text scale; the other texts scale relative to it.
        float ts = AuraUiTheme.textScale(layout) * 0.78F;
        AuraUiTheme.drawSectionLabel(graphics, font, layout, "Traços da raça", sideX, sideY);
        sideY += layout.s(14);
        // The returned y places the weaknesses section under the trait list; in the weaknesses
        // call below it is ignored because nothing follows in the sidebar.
        sideY = drawBulletList(graphics, font, layout, sideX, sideY, sideW,
                data.raceAbilities(), 0xFFF1C40F, ts);
        if (!data.raceWeaknesses().isEmpty()) {
            sideY += layout.s(8);
            AuraUiTheme.drawSectionLabel(graphics, font, layout, "Fraquezas", sideX, sideY);
            sideY += layout.s(14);
            drawBulletList(graphics, font, layout, sideX, sideY, sideW,
                    data.raceWeaknesses(), 0xFFE74C3C, ts * 0.95F);
        }
        AuraUiTheme.drawSectionLabel(graphics, font, layout, "Poder ativo", mainX, mainY);
        mainY += layout.s(14);
        AuraUiTheme.drawCard(graphics, mainX, mainY, mainW, layout.s(34));
        ShopUiTheme.scaledText(graphics, font, data.powerName(), mainX + layout.s(8), mainY + layout.s(6),
                0xFFF5F5F5, ts * 1.05F);
        // Descriptions over 72 characters are cut to 70 plus "..".
        ShopUiTheme.scaledText(graphics, font, shortLabel(data.powerDescription(), 72),
                mainX + layout.s(8), mainY + layout.s(18), 0xFFB8B8B8, ts * 0.9F);
        // s(42) is the 34-high card plus an 8 gap, just as s(36) below is the 28-high passive card
        // plus 8; mouseScrolled repeats both offsets.
        mainY += layout.s(42);
        if (!data.passive().isBlank()) {
            AuraUiTheme.drawSectionLabel(graphics, font, layout, "Passiva", mainX, mainY);
            mainY += layout.s(14);
            AuraUiTheme.drawCard(graphics, mainX, mainY, mainW, layout.s(28));
            ShopUiTheme.scaledText(graphics, font, shortLabel(data.passive(), 80),
                    mainX + layout.s(8), mainY + layout.s(8), 0xFFB8B8B8, ts);
            mainY += layout.s(36);
        }
        AuraUiTheme.drawSectionLabel(graphics, font, layout, "Habilidades da linhagem", mainX, mainY);
        mainY += layout.s(14);
        drawAbilities(graphics, font, layout, mainX, mainY, mainW);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
    /**
     * Empty or null lists draw a placeholder and advance s(14); otherwise each item is cut to 28
     * characters and advances s(13).
     */
    private int drawBulletList(net.minecraft.client.gui.GuiGraphicsExtractor graphics, Font font,
                               EvolutionUiTheme.Layout layout, int x, int y, int w,
                               java.util.List<String> items, int color, float ts) {
        if (items == null || items.isEmpty()) {
            ShopUiTheme.scaledText(graphics, font, "Nenhum registrado.", x + layout.s(4), y,
                    0xFF7A7A7A, ts);
            return y + layout.s(14);
        }
        for (String item : items) {
            ShopUiTheme.scaledText(graphics, font, "• " + shortLabel(item, 28), x + layout.s(4), y,
                    color, ts);
            y += layout.s(13);
        }
        return y;
    }
    private void drawAbilities(net.minecraft.client.gui.GuiGraphicsExtractor graphics, Font font,
                               EvolutionUiTheme.Layout layout, int x, int y, int w) {
        List<ClassFeaturePanelCatalog.AbilityEntry> abilities = data.abilities();
        if (abilities.isEmpty()) {
            ShopUiTheme.scaledText(graphics, font, "Nenhuma habilidade carregada.", x, y,
                    0xFF7A7A7A, AuraUiTheme.textScale(layout) * 0.78F);
            return;
        }
        int rowH = layout.s(36);
        // Rows that fit between y and the footer less an s(12) margin, at a pitch of rowH + s(4),
        // with at least 1; at scale 1, a footer at 300 and y = 150 give (300 − 150 − 12) / 40 = 3
        // rows.
        int visible = Math.max(1, (AuraUiTheme.footerButtonY(layout) - y - layout.s(12)) / (rowH + layout.s(4)));
        // Draws from abilityScroll for up to visible rows, stopping at the end of the list.
        for (int i = abilityScroll; i < Math.min(abilities.size(), abilityScroll + visible); i++) {
            ClassFeaturePanelCatalog.AbilityEntry ability = abilities.get(i);
            AuraUiTheme.drawCard(graphics, x, y, w, rowH);
            int nameColor = ability.locked() ? 0xFF7A7A7A : 0xFFF5F5F5;
            ShopUiTheme.scaledText(graphics, font, ability.name(), x + layout.s(8), y + layout.s(6),
                    nameColor, AuraUiTheme.textScale(layout) * 0.8F);
            String meta = (ability.locked() ? "Bloqueada" : "Disponivel") + "  |  Mana " + ability.manaCost();
            ShopUiTheme.scaledText(graphics, font, meta, x + layout.s(8), y + layout.s(20),
                    0xFFB8B8B8, AuraUiTheme.textScale(layout) * 0.68F);
            y += rowH + layout.s(4);
        }
        // The scroll hint appears only when the list holds more abilities than fit.
        int maxScroll = Math.max(0, abilities.size() - visible);
        if (maxScroll > 0) {
            ShopUiTheme.scaledText(graphics, font, "Scroll para ver mais", x + w - layout.s(96),
                    AuraUiTheme.footerButtonY(layout) - layout.s(14), 0xFF7A7A7A,
                    AuraUiTheme.textScale(layout) * 0.65F);
        }
    }
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The scroll limit uses the same visible row count that drawAbilities computes.
        EvolutionUiTheme.Layout layout = layout();
        // Recreates drawAbilities' start y: content top, then s(14) label, s(42) power block,
        // s(14) + s(36) if a passive exists, then s(14) label.
        int y = AuraUiTheme.mainContentY(layout) + layout.s(14) + layout.s(42)
                + (data.passive().isBlank() ? 0 : layout.s(14) + layout.s(36)) + layout.s(14);
        int visible = Math.max(1, (AuraUiTheme.footerButtonY(layout) - y - layout.s(12)) / (layout.s(36) + layout.s(4)));
        int maxScroll = Math.max(0, data.abilities().size() - visible);
        // Scrolling up moves toward the first ability; the event is reported as handled even when
        // the index cannot move.
        if (scrollY > 0) {
            abilityScroll = Math.max(0, abilityScroll - 1);
        } else if (scrollY < 0) {
            abilityScroll = Math.min(maxScroll, abilityScroll + 1);
        }
        return true;
    }
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    /**
     * Null or blank text gives "", and longer text is cut to max − 2 characters plus "..", so a
     * 40-character text with max 28 becomes 26 characters and ".."; a max below 2 yields only
     * "..".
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
}
