/*
 * Draws the minion container screen: a 256x256 texture, the menu's slots, and a small panel with
 * owner, level, action progress and next-level coin cost, plus an upgrade hit box whose left click
 * sends menu button 0 to the server. Level and action counts are read from the menu on every frame
 * and turned into requirements through MinionUpgradeLevels. A layout mode toggled with G overlays
 * colored boxes for fourteen elements, lets the keyboard select and nudge them, and logs their
 * coordinates. The nudges live in static offset arrays that each coordinate helper adds to its
 * base value, so they also move the live panel and button hit box.
 */
package br.com.torsania.truperpg.minions.client;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.minions.MinionEntity;
import br.com.torsania.truperpg.minions.MinionMenu;
import br.com.torsania.truperpg.minions.MinionSlots;
import br.com.torsania.truperpg.minions.MinionUpgradeLevels;
import br.com.torsania.truperpg.util.CoinFormat;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

public class MinionScreen extends AbstractContainerScreen<MinionMenu> {

    public static final Identifier TEXTURE = MinionSlots.GUI_TEXTURE;

    /**
     * Panel text is drawn at 58% of normal font size, around its top-left corner.
     */
    private static final float PANEL_TEXT_SCALE = 0.58f;
    /** Vermelho claro: rótulos do painel. */
    private static final int PANEL_LABEL_COLOR = 0xFFFF5555;
    /** Branco: valores do painel. */
    private static final int PANEL_VALUE_COLOR = 0xFFE8E8E8;

    // ---- Modo debug: slots + painel de informações ----
    private static final int DEBUG_EQUIP_COUNT = 10;
    /**
     * Indices 0-9 are the ten equipment boxes; these four follow them, and the order must match
     * SLOT_DEBUG_COLORS and DEBUG_LABELS, which are indexed by the same numbers.
     */
    private static final int DEBUG_IDX_PLAYER = 10;
    private static final int DEBUG_IDX_HOTBAR = 11;
    private static final int DEBUG_IDX_BUTTON = 12;
    private static final int DEBUG_IDX_PANEL = 13;
    private static final int DEBUG_ELEMENT_COUNT = 14;

    /**
     * Static, so offsets start at zero, are shared by every MinionScreen instance, and keep their
     * values after the screen is closed and reopened.
     */
    private static final int[] DEBUG_OFFSET_X = new int[DEBUG_ELEMENT_COUNT];
    private static final int[] DEBUG_OFFSET_Y = new int[DEBUG_ELEMENT_COUNT];

    /**
     * Each color has a translucent alpha byte for the box fill; text using it ORs in 0xFF000000 to
     * become opaque.
     */
    private static final int[] SLOT_DEBUG_COLORS = {
            0xB0FF4444, 0xB0FF6644, 0xB0FF8844, // artefatos esquerda
            0xB044FF44, 0xB044FF88,             // ferramentas esquerda
            0xB04488FF, 0xB04444FF,             // ferramentas direita
            0xB08844FF, 0xB0AA44FF, 0xB0CC44FF, // artefatos direita
            0xB0FF44FF,                         // 10 player
            0xB0FF4488,                         // 11 hotbar
            0xB0FFAA00,                         // 12 evoluir
            0xB0FF8888,                         // 13 painel
    };
    /**
     * Size of the panel's overlay box: 54 px tall covers four 12 px fields whose last value line
     * starts 42 px below the origin.
     */
    private static final int PANEL_DEBUG_WIDTH = 72;
    private static final int PANEL_DEBUG_HEIGHT = 54;

    private static final String[] DEBUG_LABELS = {
            "ArtEsq1", "ArtEsq2", "ArtEsq3",
            "FerrEsq1", "FerrEsq2",
            "FerrDir1", "FerrDir2",
            "ArtDir1", "ArtDir2", "ArtDir3",
            "PLAYER", "HOTBAR", "EVOLUIR", "PAINEL"
    };

    /**
     * The layout overlay starts on or off according to the MinionSlots flag, and G toggles it per
     * screen instance.
     */
    private boolean showSlotDebug = MinionSlots.DEBUG_SLOT_OVERLAY;
    private int selectedDebugElement = DEBUG_IDX_PANEL;

    /**
     * The 256x256 image size also sets the region blitted from the texture in extractBackground.
     */
    public MinionScreen(MinionMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 256, 256);
        // Moving the default title and inventory labels to -9999 puts them far outside the visible
        // area.
        this.titleLabelX = -9999;
        this.titleLabelY = -9999;
        this.inventoryLabelX = -9999;
        this.inventoryLabelY = -9999;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn 40 px right and 24 px down from leftPos/topPos; printCoordinates reports these
        // same two numbers as the texture offset.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                TEXTURE,
                leftPos + 40,
                topPos + 24,
                0.0F, 0.0F,
                this.imageWidth, this.imageHeight,
                256, 256);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Only the layout overlay is drawn in the label pass; no title text is drawn here.
        if (showSlotDebug) {
            renderDebugOverlay(graphics);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn after the superclass pass so its text lands on top of the background.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        renderPanelInfo(graphics);
    }

    private void renderPanelInfo(GuiGraphicsExtractor graphics) {
        int level = menu.getLiveLevel();
        int actions = menu.getLiveActions();
        // Requirements are for reaching level + 1, so the panel shows progress toward the next
        // upgrade.
        MinionUpgradeLevels.LevelStats next = MinionUpgradeLevels.nextLevelRequirements(level);

        int textX = panelTextX();
        int originY = panelOriginY();
        // The action count gets one color once it meets the requirement and another while it falls
        // short.
        int actionsColor = actions >= next.requiredActions() ? 0xFF66FF66 : 0xFFFFCC66;

        var pose = graphics.pose();
        pose.pushMatrix();
        // Translating by leftPos/topPos lets every field use GUI-relative coordinates; each field
        // takes 12 px, e.g. with no offset the owner block is at y 37, level 49, actions 61 and
        // cost 73.
        pose.translate(leftPos, topPos);

        drawPanelField(graphics, Component.translatable("truperpg.minion.gui.owner_label"),
                ownerDisplay(), textX, originY, PANEL_VALUE_COLOR);

        drawPanelField(graphics, Component.translatable("truperpg.minion.gui.level_label"),
                Component.literal(String.valueOf(level)), textX, originY + 12, PANEL_VALUE_COLOR);

        drawPanelField(graphics, Component.translatable("truperpg.minion.gui.actions_label"),
                Component.literal(actions + "/" + next.requiredActions()), textX, originY + 24, actionsColor);

        drawPanelField(graphics, Component.translatable("truperpg.minion.gui.cost_label"),
                Component.literal(formatCoins(next.coinCost())), textX, originY + 36, PANEL_VALUE_COLOR);

        pose.popMatrix();
    }

    /**
     * Falls back step by step: "-" without a minion or owner, the player's name if that player is
     * loaded in the client level, otherwise the first eight characters of the UUID string.
     */
    private Component ownerDisplay() {
        MinionEntity live = menu.getLiveMinion();
        if (live == null) {
            return Component.literal("-");
        }
        UUID ownerUuid = live.getOwnerUuid();
        if (ownerUuid == null) {
            return Component.literal("-");
        }
        if (minecraft != null && minecraft.level != null) {
            Player owner = minecraft.level.getPlayerByUUID(ownerUuid);
            if (owner != null) {
                return owner.getName();
            }
        }
        // UUID.toString starts with eight hex digits before the first hyphen, so this shows
        // exactly that first group.
        return Component.literal(ownerUuid.toString().substring(0, 8));
    }

    private void drawPanelField(GuiGraphicsExtractor graphics, Component label, Component value,
                                int x, int blockY, int valueColor) {
        // The value sits 6 px under its label, which fits the scaled font inside the 12 px step
        // between fields.
        drawScaledText(graphics, label, x, blockY, PANEL_LABEL_COLOR);
        drawScaledText(graphics, value, x, blockY + 6, valueColor);
    }

    private void drawScaledText(GuiGraphicsExtractor graphics, Component text, int x, int y, int color) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // Translating before scaling keeps the text's top-left corner at (x, y) while only the
        // glyphs shrink; the push/pop keeps the scale from reaching later draws.
        pose.translate(x, y);
        pose.scale(PANEL_TEXT_SCALE, PANEL_TEXT_SCALE);
        graphics.text(font, text, 0, 0, color, false);
        pose.popMatrix();
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // While the layout overlay is on, the button has no tooltip and normal tooltips are used.
        if (!showSlotDebug && isUpgradeButtonHovered(mouseX, mouseY)) {
            int level = menu.getLiveLevel();
            int actions = menu.getLiveActions();
            MinionUpgradeLevels.LevelStats next = MinionUpgradeLevels.nextLevelRequirements(level);
            boolean ready = actions >= next.requiredActions();
            // When not ready, the tooltip gets the missing count, e.g. 100 required with 40 done
            // passes 60.
            Component tooltip = ready
                    ? Component.translatable("truperpg.minion.upgrade.click")
                    : Component.translatable("truperpg.minion.upgrade.need_actions", next.requiredActions() - actions);
            graphics.setTooltipForNextFrame(font, tooltip, mouseX, mouseY);
            // Returning here suppresses the superclass tooltip for this frame.
            return;
        }
        super.extractTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button (0) counts, and only outside layout mode, so in layout mode clicks
        // fall through to the slots.
        if (!showSlotDebug && event.button() == 0 && isUpgradeButtonHovered(event.x(), event.y())) {
            if (minecraft != null && minecraft.gameMode != null) {
                // Button id 0 is the upgrade request; the menu's server side decides whether it
                // succeeds.
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
            }
            // The click is consumed even if no game mode is available, so it never reaches a slot
            // under the button.
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Hit box is 55x18 with inclusive left/top and exclusive right/bottom edges, e.g. with buttonX
     * 100 it spans screen x leftPos+100 through leftPos+154.
     */
    private boolean isUpgradeButtonHovered(double mouseX, double mouseY) {
        int x = leftPos + buttonX();
        int y = topPos + buttonY();
        return mouseX >= x && mouseX < x + 55
                && mouseY >= y && mouseY < y + 18;
    }

    private static String formatCoins(long amount) {
        return CoinFormat.format(amount);
    }

    // ---- Coordenadas com offset (modo G) ----

    private int panelTextX() {
        // Each helper adds the element's layout-mode offset to its base position, so nudging the
        // panel or button moves the real text and hit box.
        return 106 + DEBUG_OFFSET_X[DEBUG_IDX_PANEL];
    }

    private int panelOriginY() {
        return 37 + DEBUG_OFFSET_Y[DEBUG_IDX_PANEL];
    }

    private int buttonX() {
        return 100 + DEBUG_OFFSET_X[DEBUG_IDX_BUTTON];
    }

    private int buttonY() {
        return 85 + DEBUG_OFFSET_Y[DEBUG_IDX_BUTTON];
    }

    /**
     * The player inventory shares its X with MinionSlots column 0, shifted by its own offset.
     */
    private int playerOriginX() {
        return MinionSlots.playerInvX(0) + DEBUG_OFFSET_X[DEBUG_IDX_PLAYER];
    }

    private int playerOriginY() {
        return 108 + DEBUG_OFFSET_Y[DEBUG_IDX_PLAYER];
    }

    private int hotbarOriginY() {
        return 166 + DEBUG_OFFSET_Y[DEBUG_IDX_HOTBAR];
    }

    /**
     * For equipment the slot number doubles as its offset index, which is why indices 0-9 are
     * reserved for slots.
     */
    private int equipGuiX(int slot) {
        return MinionSlots.equipmentX(slot) + DEBUG_OFFSET_X[slot];
    }

    private int equipGuiY(int slot) {
        return MinionSlots.equipmentY(slot) + DEBUG_OFFSET_Y[slot];
    }

    /**
     * These boxes only visualize positions; the equipment and inventory slots in the menu are not
     * moved by the offsets.
     */
    private void renderDebugOverlay(GuiGraphicsExtractor graphics) {
        for (int slot = 0; slot < DEBUG_EQUIP_COUNT; slot++) {
            drawDebugRect(graphics, slot, equipGuiX(slot), equipGuiY(slot), 18, 18);
        }
        drawDebugRect(graphics, DEBUG_IDX_PLAYER, playerOriginX(), playerOriginY(), 9 * 18, 3 * 18);
        // The hotbar X is the player block's X plus the hotbar's own offset, so nudging PLAYER
        // drags the hotbar sideways with it.
        drawDebugRect(graphics, DEBUG_IDX_HOTBAR, playerOriginX() + DEBUG_OFFSET_X[DEBUG_IDX_HOTBAR], hotbarOriginY(), 9 * 18, 18);
        drawDebugRect(graphics, DEBUG_IDX_BUTTON, buttonX(), buttonY(), 55, 18);
        drawDebugRect(graphics, DEBUG_IDX_PANEL, panelTextX(), panelOriginY(), PANEL_DEBUG_WIDTH, PANEL_DEBUG_HEIGHT);

        graphics.text(font, "G=sair | Tab=proximo | 1-0=seleciona | setas move | Shift=5px | P=imprime log", 4, 4, 0xFFFFFF00);
        graphics.text(font, DEBUG_LABELS[selectedDebugElement] + " selecionado — alinhe e pressione P",
                4, 14, SLOT_DEBUG_COLORS[selectedDebugElement] | 0xFF000000);
    }

    /**
     * Fills the translucent body, then four 1 px edges, white for the selected element and black
     * otherwise; the label goes 9 px above and the "x,y" readout 2 px below.
     */
    private void drawDebugRect(GuiGraphicsExtractor graphics, int index, int x, int y, int width, int height) {
        int color = SLOT_DEBUG_COLORS[index];
        boolean selected = index == selectedDebugElement;
        graphics.fill(x, y, x + width, y + height, color);
        int border = selected ? 0xFFFFFFFF : 0xFF000000;
        graphics.fill(x, y, x + width, y + 1, border);
        graphics.fill(x, y + height - 1, x + width, y + height, border);
        graphics.fill(x, y, x + 1, y + height, border);
        graphics.fill(x + width - 1, y, x + width, y + height, border);
        graphics.text(font, DEBUG_LABELS[index], x, y - 9, color | 0xFF000000);
        graphics.text(font, x + "," + y, x, y + height + 2, 0xFFE0E0E0);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Outside layout mode only G is handled, entering the mode with the panel selected; every
        // other key keeps its normal behavior.
        if (!showSlotDebug) {
            if (matchesKey(event, GLFW.GLFW_KEY_G)) {
                showSlotDebug = true;
                selectedDebugElement = DEBUG_IDX_PANEL;
                return true;
            }
            return super.keyPressed(event);
        }

        // Leaving with G keeps the offsets, since the arrays are static.
        if (matchesKey(event, GLFW.GLFW_KEY_G)) {
            showSlotDebug = false;
            return true;
        }
        if (matchesKey(event, GLFW.GLFW_KEY_P)) {
            printCoordinates();
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.sendSystemMessage(Component.literal("§aCoordenadas minion GUI impressas no latest.log"));
            }
            return true;
        }
        if (matchesKey(event, GLFW.GLFW_KEY_TAB)) {
            // Tab cycles through all fourteen elements and wraps from PANEL (13) back to the first
            // slot (0).
            selectedDebugElement = (selectedDebugElement + 1) % DEBUG_ELEMENT_COUNT;
            return true;
        }

        // Digit keys select only the ten equipment boxes: 1-9 map to 0-8 and 0 maps to 9, relying
        // on GLFW's consecutive codes for keys 1-9.
        for (int i = 0; i < DEBUG_IDX_PLAYER && i < DEBUG_ELEMENT_COUNT; i++) {
            int key = i == 9 ? GLFW.GLFW_KEY_0 : GLFW.GLFW_KEY_1 + i;
            if (matchesKey(event, key)) {
                selectedDebugElement = i;
                return true;
            }
        }

        // Holding Shift moves 5 px per press instead of 1.
        int step = event.hasShiftDown() ? 5 : 1;
        if (matchesKey(event, GLFW.GLFW_KEY_LEFT)) {
            nudgeSelected(-step, 0);
            return true;
        }
        if (matchesKey(event, GLFW.GLFW_KEY_RIGHT)) {
            nudgeSelected(step, 0);
            return true;
        }
        if (matchesKey(event, GLFW.GLFW_KEY_UP)) {
            nudgeSelected(0, -step);
            return true;
        }
        if (matchesKey(event, GLFW.GLFW_KEY_DOWN)) {
            nudgeSelected(0, step);
            return true;
        }
        // Keys not used by layout mode still reach the superclass, so Escape and inventory keys
        // keep working.
        return super.keyPressed(event);
    }

    /**
     * Changes the shared static offsets, which every coordinate helper reads on the next frame,
     * and logs both offset and resulting position.
     */
    private void nudgeSelected(int deltaX, int deltaY) {
        DEBUG_OFFSET_X[selectedDebugElement] += deltaX;
        DEBUG_OFFSET_Y[selectedDebugElement] += deltaY;
        TrupeRpg.LOGGER.info("Minion GUI {} -> offset X={} Y={} (abs X={} Y={})",
                DEBUG_LABELS[selectedDebugElement],
                DEBUG_OFFSET_X[selectedDebugElement], DEBUG_OFFSET_Y[selectedDebugElement],
                absoluteX(selectedDebugElement), absoluteY(selectedDebugElement));
    }

    /**
     * The default branch covers indices 0-9, the equipment boxes.
     */
    private int absoluteX(int index) {
        return switch (index) {
            case DEBUG_IDX_PLAYER -> playerOriginX();
            case DEBUG_IDX_HOTBAR -> playerOriginX() + DEBUG_OFFSET_X[DEBUG_IDX_HOTBAR];
            case DEBUG_IDX_BUTTON -> buttonX();
            case DEBUG_IDX_PANEL -> panelTextX();
            default -> equipGuiX(index);
        };
    }

    private int absoluteY(int index) {
        return switch (index) {
            case DEBUG_IDX_PLAYER -> playerOriginY();
            case DEBUG_IDX_HOTBAR -> hotbarOriginY();
            case DEBUG_IDX_BUTTON -> buttonY();
            case DEBUG_IDX_PANEL -> panelOriginY();
            default -> equipGuiY(index);
        };
    }

    /**
     * Writes assignment-style lines with the current positions; each slot group shares one X, so
     * only the first element's X offset in each group (0, 3, 5, 7) counts, while each slot keeps
     * its own Y offset.
     */
    private void printCoordinates() {
        TrupeRpg.LOGGER.info("=== Minion GUI — coordenadas (copie para MinionSlots.java) ===");
        TrupeRpg.LOGGER.info("LEFT_ARTIFACT_X = {}; LEFT_ARTIFACT_Y = {{ {}, {}, {} }};",
                48 + DEBUG_OFFSET_X[0],
                MinionSlots.LEFT_ARTIFACT_Y[0] + DEBUG_OFFSET_Y[0],
                MinionSlots.LEFT_ARTIFACT_Y[1] + DEBUG_OFFSET_Y[1],
                MinionSlots.LEFT_ARTIFACT_Y[2] + DEBUG_OFFSET_Y[2]);
        TrupeRpg.LOGGER.info("LEFT_TOOL_X = {}; LEFT_TOOL_Y = {{ {}, {} }};",
                74 + DEBUG_OFFSET_X[3],
                MinionSlots.LEFT_TOOL_Y[0] + DEBUG_OFFSET_Y[3],
                MinionSlots.LEFT_TOOL_Y[1] + DEBUG_OFFSET_Y[4]);
        TrupeRpg.LOGGER.info("RIGHT_TOOL_X = {}; RIGHT_TOOL_Y = {{ {}, {} }};",
                166 + DEBUG_OFFSET_X[5],
                MinionSlots.RIGHT_TOOL_Y[0] + DEBUG_OFFSET_Y[5],
                MinionSlots.RIGHT_TOOL_Y[1] + DEBUG_OFFSET_Y[6]);
        TrupeRpg.LOGGER.info("RIGHT_ARTIFACT_X = {}; RIGHT_ARTIFACT_Y = {{ {}, {}, {} }};",
                192 + DEBUG_OFFSET_X[7],
                MinionSlots.RIGHT_ARTIFACT_Y[0] + DEBUG_OFFSET_Y[7],
                MinionSlots.RIGHT_ARTIFACT_Y[1] + DEBUG_OFFSET_Y[8],
                MinionSlots.RIGHT_ARTIFACT_Y[2] + DEBUG_OFFSET_Y[9]);
        TrupeRpg.LOGGER.info("UPGRADE_BUTTON_X = {}; UPGRADE_BUTTON_Y = {};",
                buttonX(), buttonY());
        // The logged panel left is 6 px left of the text X, matching the note in the message.
        TrupeRpg.LOGGER.info("INFO_PANEL_LEFT = {}; INFO_OWNER_BLOCK_Y = {};  // painel (texto X = INFO_PANEL_LEFT + 6)",
                panelTextX() - 6, panelOriginY());
        // Always the fixed offsets used by extractBackground, since layout mode does not move the
        // texture.
        TrupeRpg.LOGGER.info("TEXTURE_OFFSET_X = {}; TEXTURE_OFFSET_Y = {};",
                40, 24);
        TrupeRpg.LOGGER.info("PLAYER_INV_TOP = {}; HOTBAR_TOP = {};", playerOriginY(), hotbarOriginY());
        TrupeRpg.LOGGER.info("=== fim ===");
    }

    private static boolean matchesKey(KeyEvent event, int keyCode) {
        return event.key() == keyCode;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
