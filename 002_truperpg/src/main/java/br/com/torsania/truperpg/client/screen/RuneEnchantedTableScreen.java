/*
 * Draws the rune enchanting table screen and handles its input: a 256x256 background and three
 * option bars. Each bar's frame, tier icon and random name follow the menu's option index and cost
 * and the client's mana, and hovering a bar shows a rune-item tooltip. Clicking an affordable bar
 * sends its bar number to the server as an inventory button click. Pressing G enters a layout
 * debug mode, which paints colored rectangles over eight elements and moves them with arrow keys
 * through static offset arrays. Every coordinate accessor adds those offsets, and P logs the
 * adjusted values.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.blocks.rune_table.RuneEnchantedTableLayout;
import br.com.torsania.truperpg.blocks.rune_table.RuneEnchantedTableMenu;
import br.com.torsania.truperpg.client.playerclass.ClassManaClientState;
import br.com.torsania.truperpg.content.runas.ItemEnchantRune;
import br.com.torsania.truperpg.content.runas.RuneDefinition;
import br.com.torsania.truperpg.content.runas.RuneTier;
import br.com.torsania.truperpg.content.runas.RunesBootstrap;
import br.com.torsania.truperpg.content.runas.RunesEnchantQueries;
import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantments;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentNames;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class RuneEnchantedTableScreen extends AbstractContainerScreen<RuneEnchantedTableMenu> {

    public static final Identifier TEXTURE = RuneEnchantedTableLayout.GUI_TEXTURE;

    /**
     * Text colors for option names; the disabled one is used when the option exists but the
     * client's mana cannot cover its cost.
     */
    private static final int OPTION_TEXT_ENABLED_COLOR = 0xFF80FF80;
    private static final int OPTION_TEXT_DISABLED_COLOR = 0xFF686868;

    // P = imprime coords atuais no log
    // Setas = move slot selecionado
    // Tab = proximo slot
    // 1-8 = seleciona slot direto

    // ── Debug painel de ajuste ────────────────────────────────────────────────
    // Indices: 0-2 = slots mesa, 3-5 = opcoes, 6 = player, 7 = hotbar
    private static final int DEBUG_ELEMENT_COUNT = 8;
    /**
     * Debug indices shared by the offset, color and label arrays: 0-2 are table slots, 3-5 are the
     * option bars (OPTION_0 + bar) and 6-7 are the player grid and hotbar.
     */
    private static final int DEBUG_IDX_OPTION_0 = 3;
    private static final int DEBUG_IDX_PLAYER = 6;
    private static final int DEBUG_IDX_HOTBAR = 7;
    /**
     * The partial alpha keeps what lies under each debug rectangle visible; label text ORs in
     * 0xFF000000 to draw these same colors fully opaque.
     */
    private static final int[] SLOT_DEBUG_COLORS = {
            0xB0FF0000, 0xB000FF00, 0xB00000FF,
            0xB0FFFF00, 0xB0FF00FF, 0xB000FFFF,
            0xB0FF8800, 0xB088FF00
    };
    private static final String[] SLOT_DEBUG_LABELS = {
            "CINZEL", "MARTELO", "RUNA",
            "OPCAO 1", "OPCAO 2", "OPCAO 3",
            "INVENTARIO", "HOTBAR"
    };
    /**
     * Static, so every instance of the screen shares these offsets; the constructor and the G key
     * zero them, so a new session starts from the layout values.
     */
    private static final int[] DEBUG_OFFSET_X = new int[DEBUG_ELEMENT_COUNT];
    private static final int[] DEBUG_OFFSET_Y = new int[DEBUG_ELEMENT_COUNT];
    /**
     * Starts in debug mode when the layout flag is set, without the offset reset that the G key
     * performs.
     */
    private boolean showSlotDebug = RuneEnchantedTableLayout.DEBUG_SLOT_OVERLAY;
    private int selectedElement = 0;
    // ─────────────────────────────────────────────────────────────────────────

    public RuneEnchantedTableScreen(RuneEnchantedTableMenu menu, Inventory inventory, Component title) {
        // The last two arguments are the image width and height used by the background blit.
        super(menu, inventory, title, 256, 256);
        // Moving the default title and inventory labels to -9999 keeps them out of view.
        this.titleLabelX = -9999;
        this.titleLabelY = -9999;
        this.inventoryLabelX = -9999;
        this.inventoryLabelY = -9999;
        // Reinicia os offsets de debug a cada abertura da tela
        java.util.Arrays.fill(DEBUG_OFFSET_X, 0);
        java.util.Arrays.fill(DEBUG_OFFSET_Y, 0);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The texture is drawn shifted by 40,24 from leftPos/topPos; printSlotCoordinates logs
        // these same two literals as the texture offset.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
                leftPos + 40,
                topPos + 24,
                0, 0, imageWidth, imageHeight, 256, 256);

        // Apenas as barras de opcao aqui
        if (!showSlotDebug) {
            for (int i = 0; i < 3; i++) {
                renderOptionBar(graphics, i, mouseX, mouseY);
            }
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Returning early in debug mode also skips the tooltip-context clear at the end of this
        // method.
        if (showSlotDebug) {
            // No modo debug, so o overlay e desenhado
            renderDebugOverlay(graphics);
            return;
        }

        for (int i = 0; i < 3; i++) {
            int optionIndex = menu.getOptionIndex(i);
            if (optionIndex < 0) {
                continue;
            }
            // The 94x19 hit box matches the one in renderOptionBar and mouseClicked; all three
            // must change together.
            int barLeft = leftPos + optionGuiX(i);
            int barTop = topPos + optionGuiY(i);
            if (mouseX >= barLeft && mouseX < barLeft + 94
                    && mouseY >= barTop && mouseY < barTop + 19) {
                renderOptionTooltip(graphics, mouseX, mouseY, i);
                // Only the first hovered bar gets a tooltip, and returning here keeps the context
                // it scheduled from being cleared in the same pass.
                return;
            }
        }
        // With no populated bar under the mouse, the shared tooltip context is cleared so a
        // previous rune and name pair is not reused.
        RuneEnchantTableTooltipContext.clear();
    }

    private void renderDebugOverlay(GuiGraphicsExtractor graphics) {
        // Slots individuais lidos direto dos offsets
        for (int i = 0; i < 3; i++) {
            drawDebugRect(graphics, i, tableSlotGuiX(i), tableSlotGuiY(i),
                    18, 18);
        }
        // Opcoes
        for (int i = 0; i < 3; i++) {
            drawDebugRect(graphics, DEBUG_IDX_OPTION_0 + i, optionGuiX(i), optionGuiY(i),
                    94, 19);
        }
        // Player
        drawDebugRect(graphics, DEBUG_IDX_PLAYER, playerOriginX(), playerOriginY(),
                9 * 18, 3 * 18);
        // Hotbar
        drawDebugRect(graphics, DEBUG_IDX_HOTBAR, hotbarOriginX(), hotbarOriginY(),
                9 * 18, 18);
        // Cabecalho
        graphics.text(font,
                "MESA RUNICA 256x256 | G=sair+reset | Tab=prox | 1-8 sel | setas | P=imprime",
                4, 4, 0xFFFFFF00);
        // Shows which element the arrow keys currently move, in that element's color made opaque.
        graphics.text(font,
                SLOT_DEBUG_LABELS[selectedElement] + " selecionado — alinhe e pressione P",
                4, 14, SLOT_DEBUG_COLORS[selectedElement] | 0xFF000000);
    }

    /**
     * Fills the rectangle, then paints four 1-pixel edges over it (white when selected), with the
     * label 18 pixels and the coordinates 9 pixels above the top edge.
     */
    private void drawDebugRect(GuiGraphicsExtractor graphics, int index, int x, int y, int width, int height) {
        int color = SLOT_DEBUG_COLORS[index];
        boolean selected = (index == selectedElement);
        graphics.fill(x, y, x + width, y + height, color);
        // Borda: branca se selecionado, preta se nao
        int border = selected ? 0xFFFFFFFF : 0xFF000000;
        graphics.fill(x, y, x + width, y + 1, border);
        graphics.fill(x, y + height - 1, x + width, y + height, border);
        graphics.fill(x, y, x + 1, y + height, border);
        graphics.fill(x + width - 1, y, x + width, y + height, border);
        // Label do slot
        graphics.text(font, String.valueOf(index + 1), x + 3, y + 4, 0xFFFFFFFF);
        graphics.text(font, SLOT_DEBUG_LABELS[index], x - 2, y - 18, color | 0xFF000000);
        // Posicao atual (com offset)
        graphics.text(font, x + "," + y, x - 2, y - 9, 0xFFE0E0E0);
    }

    private void renderOptionBar(GuiGraphicsExtractor graphics, int option, int mouseX, int mouseY) {
        int slotX = leftPos + optionGuiX(option);
        int slotY = topPos + optionGuiY(option);
        int optionIndex = menu.getOptionIndex(option);
        int cost = menu.getOptionCost(option);
        // A bar is active only when the menu has an option there and ClassManaClientState reports
        // the cost as affordable; the highlighted frame is chosen only for active bars.
        boolean active = optionIndex >= 0 && ClassManaClientState.canAfford(cost);
        boolean hovered = mouseX >= slotX && mouseX < slotX + 94
                && mouseY >= slotY && mouseY < slotY + 19;

        Identifier framePath = active
                ? (hovered ? RuneEnchantedTableLayout.SLOT_HIGHLIGHTED_TEXTURE : RuneEnchantedTableLayout.SLOT_TEXTURE)
                : RuneEnchantedTableLayout.SLOT_DISABLED_TEXTURE;
        graphics.blit(RenderPipelines.GUI_TEXTURED, framePath, slotX, slotY, 0, 0,
                94, 19,
                94, 19);

        // An empty bar (index below zero) shows just the disabled frame, with no icon or text.
        if (optionIndex >= 0) {
            // The icon depends only on the menu's tier, so all three bars show the same tier icon.
            RuneTier tier = tierFromMenu();
            Identifier levelTexture = RuneEnchantedTableLayout.levelTextureFor(tier);
            graphics.blit(RenderPipelines.GUI_TEXTURED, levelTexture,
                    slotX + 2, slotY + 2,
                    0, 0, 16, 14,
                    16, 14);

            int textX = slotX + 20;
            int textY = slotY + 5;
            int maxTextWidth = RuneEnchantedTableLayout.optionTextMaxWidth();
            int textColor = active ? OPTION_TEXT_ENABLED_COLOR : OPTION_TEXT_DISABLED_COLOR;
            renderObfuscatedOptionName(graphics, option, textX, textY, maxTextWidth, textColor);
        }
    }

    private void renderObfuscatedOptionName(GuiGraphicsExtractor graphics, int option, int textX, int textY,
            int maxTextWidth, int color) {
        // EnchantmentNames is a shared instance; seeding it right before each call makes the name
        // depend only on the seed and the bar, so it stays the same from frame to frame.
        EnchantmentNames phrases = EnchantmentNames.getInstance();
        phrases.initSeed(nameSeedForOption(option));
        FormattedText obfuscated = phrases.getRandomName(font, maxTextWidth);
        // Only the first wrapped line is drawn, so the name never exceeds maxTextWidth; an empty
        // split draws nothing.
        List<FormattedCharSequence> split = font.split(obfuscated, maxTextWidth);
        FormattedCharSequence line = split.isEmpty() ? FormattedCharSequence.EMPTY : split.getFirst();
        if (line != FormattedCharSequence.EMPTY) {
            graphics.text(font, line, textX, textY, color);
        }
    }

    private long nameSeedForOption(int option) {
        // The menu seed fills the high 32 bits and bar+1 the low bits, so each bar gets its own
        // seed; e.g. seed 5, bar 0 gives (5<<32)^1 = 21474836481.
        return ((long) menu.getEnchantNameSeed() << 32) ^ (option + 1L);
    }

    /**
     * The tooltip appears only if the option, its rune definition, the registered rune item and a
     * non-blank enchant name all resolve; any missing step shows nothing.
     */
    private void renderOptionTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int option) {
        int optionIndex = menu.getOptionIndex(option);
        if (optionIndex < 0) {
            return;
        }
        RuneDefinition definition = definitionForOption(optionIndex);
        if (definition == null) {
            return;
        }
        ItemEnchantRune runeItem = RunesBootstrap.get(definition.id());
        if (runeItem == null) {
            return;
        }
        Component enchantName = enchantLabel(optionIndex);
        if (enchantName.getString().isBlank()) {
            return;
        }
        ItemStack preview = new ItemStack(runeItem);
        // The preview stack and enchant name are handed to RuneEnchantTableTooltipContext before
        // the item tooltip is requested for the next frame.
        RuneEnchantTableTooltipContext.schedule(preview, enchantName);
        graphics.setTooltipForNextFrame(font, preview, mouseX, mouseY);
    }

    /**
     * The option index selects from the typed rune list for the menu's tier; an unknown tier or an
     * index outside the list gives null.
     */
    private RuneDefinition definitionForOption(int optionIndex) {
        RuneTier tier = tierFromMenu();
        if (tier == null) {
            return null;
        }
        List<RuneDefinition> pool = RunesEnchantQueries.typedForTier(tier);
        if (optionIndex < 0 || optionIndex >= pool.size()) {
            return null;
        }
        return pool.get(optionIndex);
    }

    private Component enchantLabel(int optionIndex) {
        RuneDefinition definition = definitionForOption(optionIndex);
        // An empty result makes renderOptionTooltip skip the tooltip.
        if (definition == null || definition.enchantmentId() == null) {
            return Component.empty();
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Without a loaded level there is no registry to query, so the raw enchantment id is shown
        // instead.
        if (minecraft.level == null) {
            return Component.literal(definition.enchantmentId());
        }
        return minecraft.level.registryAccess()
                .lookup(Registries.ENCHANTMENT)
                .flatMap(registry -> registry.get(TrupeEnchantments.key(definition.enchantmentId())))
                .map(holder -> {
                    var enchantment = holder.value();
                    // The full name is taken at level 1; if the registry or the key is missing,
                    // orElseGet falls back to the raw id.
                    return Enchantment.getFullname(holder, 1);
                })
                .orElseGet(() -> Component.literal(definition.enchantmentId()));
    }

    private RuneTier tierFromMenu() {
        int ordinal = menu.getTierOrdinal();
        // Any ordinal outside 0..values().length-1 yields null, which turns off definition
        // lookups.
        if (ordinal < 0 || ordinal >= RuneTier.values().length) {
            return null;
        }
        return RuneTier.values()[ordinal];
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // In debug mode option bars ignore clicks and every click goes to the normal container
        // handling.
        if (showSlotDebug) {
            return super.mouseClicked(event, doubleClick);
        }
        if (event.button() == 0) {
            for (int i = 0; i < 3; i++) {
                int slotX = leftPos + optionGuiX(i);
                int slotY = topPos + optionGuiY(i);
                if (event.x() >= slotX && event.x() < slotX + 94
                        && event.y() >= slotY && event.y() < slotY + 19) {
                    int optionIndex = menu.getOptionIndex(i);
                    int cost = menu.getOptionCost(i);
                    // The same test as renderOptionBar, so only bars drawn as active react; clicks
                    // on inactive bars fall through to the container.
                    if (optionIndex >= 0 && ClassManaClientState.canAfford(cost)) {
                        if (minecraft.gameMode != null) {
                            // Sends the bar number i (0-2), not the option index, as the button
                            // id.
                            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, i);
                        }
                        // The click is consumed even when gameMode is null and nothing is sent.
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!showSlotDebug) {
            // Outside debug mode G is the only key taken here; the offsets are zeroed on entry, so
            // each debug session starts from the layout values.
            if (matchesKey(event, 71)) { // G
                java.util.Arrays.fill(DEBUG_OFFSET_X, 0);
                java.util.Arrays.fill(DEBUG_OFFSET_Y, 0);
                showSlotDebug = true;
                return true;
            }
            return super.keyPressed(event);
        }
        if (matchesKey(event, 71)) { // G
            // Leaving debug mode keeps the current offsets, so the nudged positions stay in use
            // until the next G press or a new screen.
            showSlotDebug = false;
            return true;
        }
        if (matchesKey(event, 80)) { // P
            printSlotCoordinates();
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.sendSystemMessage(
                        Component.literal("Coordenadas impressas no latest.log (mesa runica)"));
            }
            return true;
        }
        if (matchesKey(event, 258)) { // Tab
            // Cycles 0..7 and wraps back to 0 after the hotbar.
            selectedElement = (selectedElement + 1) % DEBUG_ELEMENT_COUNT;
            return true;
        }
        for (int i = 0; i < DEBUG_ELEMENT_COUNT; i++) {
            // The digit key codes are consecutive, so key 1 maps to index 0 and key 8 to index 7.
            if (matchesKey(event, 49 + i)) { // teclas 1-8
                selectedElement = i;
                return true;
            }
        }
        // Holding Shift moves the selected element 5 pixels per press instead of 1.
        int step = event.hasShiftDown() ? 5 : 1;
        if (matchesKey(event, 263)) { // seta esquerda
            nudgeSelectedElement(-step, 0);
            return true;
        }
        if (matchesKey(event, 262)) { // seta direita
            nudgeSelectedElement(step, 0);
            return true;
        }
        if (matchesKey(event, 265)) { // seta cima
            nudgeSelectedElement(0, -step);
            return true;
        }
        if (matchesKey(event, 264)) { // seta baixo
            nudgeSelectedElement(0, step);
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Each nudge logs the element's new offset and its resulting coordinate, so the log can be
     * followed step by step.
     */
    private void nudgeSelectedElement(int deltaX, int deltaY) {
        DEBUG_OFFSET_X[selectedElement] += deltaX;
        DEBUG_OFFSET_Y[selectedElement] += deltaY;
        TrupeRpg.LOGGER.info("Mesa runica {} -> offset X={} Y={} (abs X={} Y={})",
                SLOT_DEBUG_LABELS[selectedElement],
                DEBUG_OFFSET_X[selectedElement],
                DEBUG_OFFSET_Y[selectedElement],
                absoluteX(selectedElement),
                absoluteY(selectedElement));
    }

    private void printSlotCoordinates() {
        // The logged values come from the accessors, so they already include the current debug
        // offsets.
        TrupeRpg.LOGGER.info("=== Mesa Runica — copie para RuneEnchantedTableLayout (janela 256x256, igual Nidavellir) ===");
        TrupeRpg.LOGGER.info("TEXTURE_OFFSET_X = {}; TEXTURE_OFFSET_Y = {};",
                40, 24);
        TrupeRpg.LOGGER.info("CHISEL_X = {}; CHISEL_Y = {};", tableSlotGuiX(0), tableSlotGuiY(0));
        TrupeRpg.LOGGER.info("HAMMER_X = {}; HAMMER_Y = {};", tableSlotGuiX(1), tableSlotGuiY(1));
        TrupeRpg.LOGGER.info("BLANK_RUNE_X = {}; BLANK_RUNE_Y = {};", tableSlotGuiX(2), tableSlotGuiY(2));
        // Only bar 0's X is logged, though each bar has its own X offset.
        TrupeRpg.LOGGER.info("OPTION_X = {};", optionGuiX(0));
        TrupeRpg.LOGGER.info("OPTION_Y = {{ {}, {}, {} }};", optionGuiY(0), optionGuiY(1), optionGuiY(2));
        TrupeRpg.LOGGER.info("PLAYER_INV_LEFT = {}; PLAYER_INV_TOP = {};", playerOriginX(), playerOriginY());
        TrupeRpg.LOGGER.info("HOTBAR_TOP = {};", hotbarOriginY());
        TrupeRpg.LOGGER.info("=== fim (valores esperados ~40-200, negativos = offsets antigos no debug) ===");
    }

    /**
     * Maps a debug index to its current coordinate; e.g. index 4 falls into the default branch and
     * gives optionGuiX(1).
     */
    private int absoluteX(int index) {
        return switch (index) {
            case DEBUG_IDX_PLAYER -> playerOriginX();
            case DEBUG_IDX_HOTBAR -> hotbarOriginX();
            default -> index < DEBUG_IDX_OPTION_0 ? tableSlotGuiX(index) : optionGuiX(index - DEBUG_IDX_OPTION_0);
        };
    }

    private int absoluteY(int index) {
        return switch (index) {
            case DEBUG_IDX_PLAYER -> playerOriginY();
            case DEBUG_IDX_HOTBAR -> hotbarOriginY();
            default -> index < DEBUG_IDX_OPTION_0 ? tableSlotGuiY(index) : optionGuiY(index - DEBUG_IDX_OPTION_0);
        };
    }

    // ── Acessores de coordenadas com debug offsets ────────────────────────────

    private int tableSlotGuiX(int slot) {
        // The table slot number also serves as its debug index (0-2).
        return RuneEnchantedTableLayout.tableSlotX(slot) + DEBUG_OFFSET_X[slot];
    }

    private int tableSlotGuiY(int slot) {
        return RuneEnchantedTableLayout.tableSlotY(slot) + DEBUG_OFFSET_Y[slot];
    }

    private int optionGuiX(int option) {
        // All bars share the base X of 108 and differ only through their own offsets.
        return 108 + DEBUG_OFFSET_X[DEBUG_IDX_OPTION_0 + option];
    }

    private int optionGuiY(int option) {
        return RuneEnchantedTableLayout.OPTION_Y[option] + DEBUG_OFFSET_Y[DEBUG_IDX_OPTION_0 + option];
    }

    private int playerOriginX() {
        return 48 + DEBUG_OFFSET_X[DEBUG_IDX_PLAYER];
    }

    private int playerOriginY() {
        return 108 + DEBUG_OFFSET_Y[DEBUG_IDX_PLAYER];
    }

    private int hotbarOriginX() {
        // herda DEBUG_OFFSET_X do player + seu proprio delta
        return 48
                + DEBUG_OFFSET_X[DEBUG_IDX_PLAYER]
                + DEBUG_OFFSET_X[DEBUG_IDX_HOTBAR];
    }

    /**
     * Unlike hotbarOriginX, the Y adds only the hotbar's own offset, not the player grid's.
     */
    private int hotbarOriginY() {
        return 166 + DEBUG_OFFSET_Y[DEBUG_IDX_HOTBAR];
    }
    // ─────────────────────────────────────────────────────────────────────────

    private static boolean matchesKey(KeyEvent event, int keyCode) {
        // Compares the raw key code only, so Shift+arrow still matches the arrow checks.
        return event.key() == keyCode;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open in single player.
        return false;
    }
}
