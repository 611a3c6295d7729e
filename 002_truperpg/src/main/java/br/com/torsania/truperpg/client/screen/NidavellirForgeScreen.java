/*
 * Container screen for the Nidavellir forge, which draws the 256×256 background and then a fuel
 * flame and a progress bar sized from the menu's burn and progress values. It also holds a layout
 * editor that G toggles. The editor paints colored boxes over six forge slots, the bar and the
 * fire. Number keys select a box, arrow keys move it, and P writes every coordinate to the log. J
 * switches the editor to moving the JEI slot positions, which are stored in
 * NidavellirForgeLayout's arrays. The forge offsets are static arrays and the JEI positions live
 * in the layout class, so all edits carry over when the screen is opened again in the same run.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeLayout;
import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;

public class NidavellirForgeScreen extends AbstractContainerScreen<NidavellirForgeMenu> {

    /** Textura 256×256 (fundo + slots desenhados). */
    public static final Identifier TEXTURE = NidavellirForgeLayout.GUI_TEXTURE;

    /** Arquivos separados em assets/…/textures/gui/forgenidavellir/ */
    private static final Identifier PROGRESS_BAR_TEXTURE = TrupeRpg.id(
            "textures/gui/forgenidavellir/forgenidavellir_progress_bar.png"
    );
    private static final Identifier PROGRESS_FIRE_TEXTURE = TrupeRpg.id(
            "textures/gui/forgenidavellir/forgenidavellir_progress_fire.png"
    );

    /** Tamanho dos PNGs separados. */
    private static final int BAR_WIDTH = 32;
    private static final int BAR_HEIGHT = 5;
    private static final int FIRE_WIDTH = 14;
    private static final int FIRE_HEIGHT = 17;

    // Posição RENDER — LOCAL RELATIVA NA IMAGEM
    private static final int BAR_RENDER_X = 126;
    private static final int BAR_RENDER_Y = 60;
    private static final int FIRE_RENDER_X = 135;
    private static final int FIRE_RENDER_Y = 39;

    /** 6 slots da forja + barra + fogo. Use "G" para alternar a sobreposição. */
    private boolean showSlotDebug = NidavellirForgeLayout.DEBUG_SLOT_OVERLAY;
    /** Modo registro JEI: tecla J alterna entre forja e tela do JEI. */
    private boolean jeiMode = false;
    /**
     * Index into the debug arrays from 0 to 7: 0 to 5 are the forge slots, 6 is the bar and 7 is
     * the fire.
     */
    private int selectedForgeSlot = 0;
    /**
     * Index from 0 to 5 into NidavellirForgeLayout.JEI_SLOT_X/Y, used only in JEI mode.
     */
    private int selectedJeiSlot = 0;

    /**
     * The color and label arrays below hold one entry per element, so their lengths must match
     * this count of 8.
     */
    private static final int DEBUG_ELEMENT_COUNT = 8;
    private static final int DEBUG_IDX_BAR = 6;
    private static final int DEBUG_IDX_FIRE = 7;
    /**
     * The colors carry 0xB0 alpha so the overlay stays translucent, and the text forces full
     * alpha.
     */
    private static final int[] SLOT_DEBUG_COLORS = {
            0xB0FF0000, 0xB000FF00, 0xB00000FF, 0xB0FFFF00,
            0xB0FF00FF, 0xB000FFFF, 0xB0FF8800, 0xB088FF00
    };
    private static final String[] SLOT_DEBUG_LABELS = {
            "S1 centro", "S2 topo", "S3 base", "S4 esq", "S5 dir", "S6 canto", "BARRA", "FOGO"
    };

    /** Ajuste live por elemento (setas); padrão 0. */
    private static final int[] DEBUG_OFFSET_X = new int[DEBUG_ELEMENT_COUNT];
    /**
     * Static, so the offsets are shared by every instance and survive closing and reopening the
     * screen.
     */
    private static final int[] DEBUG_OFFSET_Y = new int[DEBUG_ELEMENT_COUNT];

    public NidavellirForgeScreen(NidavellirForgeMenu menu, Inventory playerInventory, Component title) {
        // The screen image is 256×256, matching the texture size passed to blit.
        super(menu, playerInventory, title, 256, 256);

        // Moves the default title and inventory labels far off-screen, so only the texture and the
        // debug text are visible.
        titleLabelX = -9999;
        titleLabelY = -9999;
        inventoryLabelX = -9999;
        inventoryLabelY = -9999;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The texture is drawn at leftPos+40 and topPos+24. The bar and fire positions are added
        // to leftPos/topPos directly, not to this offset.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                TEXTURE,
                leftPos + 40, topPos + 24,
                0, 0,
                imageWidth, imageHeight,
                256, 256
        );

        // Runs after the background blit so the flame and bar are painted on top of it.
        renderFuelFlame(graphics);
        renderProgressArrow(graphics);
    }

    private int barX() {
        // Each position is the fixed constant plus the live debug offset for that element, which
        // stays 0 until it is nudged.
        return BAR_RENDER_X + DEBUG_OFFSET_X[DEBUG_IDX_BAR];
    }

    private int barY() {
        return BAR_RENDER_Y + DEBUG_OFFSET_Y[DEBUG_IDX_BAR];
    }

    private int fireX() {
        return FIRE_RENDER_X + DEBUG_OFFSET_X[DEBUG_IDX_FIRE];
    }

    private int fireY() {
        return FIRE_RENDER_Y + DEBUG_OFFSET_Y[DEBUG_IDX_FIRE];
    }

    /**
     * Draws nothing when the forge is not burning, unless the overlay is on. With the overlay on,
     * the full flame is drawn so it can be aligned.
     */
    private void renderFuelFlame(GuiGraphicsExtractor graphics) {
        if (!menu.isBurning() && !showSlotDebug) {
            return;
        }

        int maxBurn = menu.getMaxFuelBurnTime();
        int burn = menu.getFuelBurnTime();

        int scaledHeight;
        if (showSlotDebug) {
            scaledHeight = FIRE_HEIGHT;
        } else {
            // The height is burn scaled to 17 px with integer division. For example, burn 100 of
            // maxBurn 200 gives 1700/200 = 8 px. A maxBurn of 0 gives 0, and then nothing is
            // drawn.
            scaledHeight = maxBurn > 0 ? burn * FIRE_HEIGHT / maxBurn : 0;
            if (scaledHeight <= 0) {
                return;
            }
        }

        // Recorte de baixo para cima
        int yOffset = FIRE_HEIGHT - scaledHeight;

        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                PROGRESS_FIRE_TEXTURE,
                leftPos + fireX(),
                topPos + fireY() + yOffset,
                0,
                yOffset,
                FIRE_WIDTH,
                scaledHeight,
                FIRE_WIDTH,
                FIRE_HEIGHT
        );
    }

    /**
     * Same pattern as the flame: it is skipped when not crafting, unless the overlay forces a
     * full-width bar.
     */
    private void renderProgressArrow(GuiGraphicsExtractor graphics) {
        if (!menu.isCrafting() && !showSlotDebug) {
            return;
        }

        int maxProgress = menu.getMaxProgress();
        int progress = menu.getProgress();

        int scaledWidth;
        if (showSlotDebug) {
            scaledWidth = BAR_WIDTH;
        } else {
            // For example, progress 30 of maxProgress 120 gives 30*32/120 = 8 px. Any progress
            // that rounds down to 0 draws nothing.
            scaledWidth = maxProgress > 0 ? progress * BAR_WIDTH / maxProgress : 0;
            if (scaledWidth <= 0) {
                return;
            }
        }

        // Preenchimento da esquerda para a direita
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                PROGRESS_BAR_TEXTURE,
                leftPos + barX(),
                topPos + barY(),
                0, 0,
                scaledWidth,
                BAR_HEIGHT,
                BAR_WIDTH,
                BAR_HEIGHT
        );
    }

    /**
     * Desenha títulos e labels (sobre a textura). Aqui fica o debug visual.
     */
    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // These boxes use raw layout coordinates and do not add leftPos/topPos as the background
        // methods do.
        if (!showSlotDebug) {
            return;
        }

        final int slotSize = 18;

        // ================= 6 SLOTS DA FORJA =================
        for (int i = 0; i < 6; i++) {
            int x = slotGuiX(i);
            int y = slotGuiY(i);

            int color = SLOT_DEBUG_COLORS[i];
            boolean selected = (i == selectedForgeSlot);

            graphics.fill(x, y, x + slotSize, y + slotSize, color);

            int border = selected ? 0xFFFFFFFF : 0xFF000000;

            graphics.fill(x, y, x + slotSize, y + 1, border);
            graphics.fill(x, y + slotSize - 1, x + slotSize, y + slotSize, border);
            graphics.fill(x, y, x + 1, y + slotSize, border);
            graphics.fill(x + slotSize - 1, y, x + slotSize, y + slotSize, border);

            graphics.text(font, String.valueOf(i + 1), x + 3, y + 4, 0xFFFFFFFF);
            graphics.text(font, SLOT_DEBUG_LABELS[i], x - 2, y - 18, color | 0xFF000000);
            graphics.text(font, x + "," + y, x - 2, y - 9, 0xFFE0E0E0);
        }

        // ================= BARRA DE PROGRESSO =================
        int bx = barX();
        int by = barY();

        int color = SLOT_DEBUG_COLORS[DEBUG_IDX_BAR];
        boolean selected = (selectedForgeSlot == DEBUG_IDX_BAR);

        graphics.fill(bx, by, bx + BAR_WIDTH, by + BAR_HEIGHT, color);

        int border = selected ? 0xFFFFFFFF : 0xFF000000;

        graphics.fill(bx, by, bx + BAR_WIDTH, by + 1, border);
        graphics.fill(bx, by + BAR_HEIGHT - 1, bx + BAR_WIDTH, by + BAR_HEIGHT, border);
        graphics.fill(bx, by, bx + 1, by + BAR_HEIGHT, border);
        graphics.fill(bx + BAR_WIDTH - 1, by, bx + BAR_WIDTH, by + BAR_HEIGHT, border);

        graphics.text(font, SLOT_DEBUG_LABELS[DEBUG_IDX_BAR], bx, by - 9, color | 0xFF000000);
        graphics.text(font, bx + "," + by, bx, by + BAR_HEIGHT + 2, 0xFFE0E0E0);

        // ================= FOGO =================
        int fx = fireX();
        int fy = fireY();

        int color1 = SLOT_DEBUG_COLORS[DEBUG_IDX_FIRE];
        boolean selected1 = (selectedForgeSlot == DEBUG_IDX_FIRE);

        graphics.fill(fx, fy, fx + FIRE_WIDTH, fy + FIRE_HEIGHT, color1);

        int border1 = selected1 ? 0xFFFFFFFF : 0xFF000000;

        graphics.fill(fx, fy, fx + FIRE_WIDTH, fy + 1, border1);
        graphics.fill(fx, fy + FIRE_HEIGHT - 1, fx + FIRE_WIDTH, fy + FIRE_HEIGHT, border1);
        graphics.fill(fx, fy, fx + 1, fy + FIRE_HEIGHT, border1);
        graphics.fill(fx + FIRE_WIDTH - 1, fy, fx + FIRE_WIDTH, fy + FIRE_HEIGHT, border1);

        graphics.text(font, SLOT_DEBUG_LABELS[DEBUG_IDX_FIRE], fx, fy - 9, color1 | 0xFF000000);
        graphics.text(font, fx + "," + fy, fx, fy + FIRE_HEIGHT + 2, 0xFFE0E0E0);

        // ================= ESTADO =================
        if (jeiMode) {
            graphics.text(font,
                    "MODO JEI | J=voltar forja | 1-6 slot | setas move | P imprime",
                    4, 4, 0xFF00FF00);
            String[] jeiLabels = {"CEN", "TOP", "BOT", "ESQ", "DIR", "OUT"};
            String jLabel = "JEI slot " + (selectedJeiSlot + 1) + " ("
                    + jeiLabels[selectedJeiSlot] + ") X="
                    + NidavellirForgeLayout.JEI_SLOT_X[selectedJeiSlot] + " Y="
                    + NidavellirForgeLayout.JEI_SLOT_Y[selectedJeiSlot];
            graphics.text(font, jLabel, 4, 14, 0xFF00FFAA);
        } else {
            graphics.text(font,
                    "MODO FORJA | J=modo JEI | 1-8 seleciona | setas move | P imprime",
                    4, 4, 0xFFFFFF00);
            // Indices below 6 name a forge slot by number. Indices 6 and 7 use the BARRA/FOGO
            // labels.
            String label = selectedForgeSlot < 6
                    ? "Slot " + (selectedForgeSlot + 1) + " selecionado"
                    : SLOT_DEBUG_LABELS[selectedForgeSlot] + " selecionado";
            graphics.text(font,
                    label + " — alinhe e pressione P",
                    4, 14, SLOT_DEBUG_COLORS[selectedForgeSlot] | 0xFF000000);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // With the overlay off, only G is intercepted, and every other key reaches the normal
        // container handling.
        if (!showSlotDebug) {
            if (matchesKey(event, GLFW.GLFW_KEY_G)) {
                showSlotDebug = true;
                return true;
            }
            return super.keyPressed(event);
        }

        // With the overlay on, G, J and P are checked first. They work in both modes and always
        // consume the key.
        if (matchesKey(event, GLFW.GLFW_KEY_G)) {
            showSlotDebug = false;
            return true;
        }

        if (matchesKey(event, GLFW.GLFW_KEY_J)) {
            jeiMode = !jeiMode;
            // Switching mode resets the JEI selection to its first slot.
            selectedJeiSlot = 0;
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                        jeiMode
                                ? "§aModo JEI ativado — 1-6 seleciona slot JEI, setas move"
                                : "§eModo FORJA ativado — 1-8 seleciona elemento, setas move"
                ));
            }
            return true;
        }

        if (matchesKey(event, GLFW.GLFW_KEY_P)) {
            printForgeSlotCoordinates();
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                        "Coordenadas impressas no latest.log (forja + JEI)"));
            }
            return true;
        }

        if (jeiMode) {
            // ================= SELEÇÃO JEI 1-6 =================
            for (int i = 0; i < 6; i++) {
                // GLFW_KEY_1 + i relies on GLFW number-key codes being consecutive, so i from 0 to
                // 5 maps to keys 1 to 6.
                if (matchesKey(event, GLFW.GLFW_KEY_1 + i)) {
                    selectedJeiSlot = i;
                    return true;
                }
            }

            // ================= MOVIMENTO JEI =================
            int step = event.hasShiftDown() ? 5 : 1;

            if (matchesKey(event, GLFW.GLFW_KEY_LEFT)) { nudgeJeiSlot(-step, 0); return true; }
            if (matchesKey(event, GLFW.GLFW_KEY_RIGHT)) { nudgeJeiSlot(step, 0); return true; }
            if (matchesKey(event, GLFW.GLFW_KEY_UP)) { nudgeJeiSlot(0, -step); return true; }
            if (matchesKey(event, GLFW.GLFW_KEY_DOWN)) { nudgeJeiSlot(0, step); return true; }
        } else {
            // ================= SELEÇÃO FORJA 1-8 =================
            for (int i = 0; i < DEBUG_ELEMENT_COUNT; i++) {
                // Forge mode accepts keys 1 to 8 to cover the six slots plus the bar and the fire.
                if (matchesKey(event, GLFW.GLFW_KEY_1 + i)) {
                    selectedForgeSlot = i;
                    return true;
                }
            }

            // ================= MOVIMENTO FORJA =================
            int step = event.hasShiftDown() ? 5 : 1;

            if (matchesKey(event, GLFW.GLFW_KEY_LEFT)) { nudgeSelectedSlot(-step, 0); return true; }
            if (matchesKey(event, GLFW.GLFW_KEY_RIGHT)) { nudgeSelectedSlot(step, 0); return true; }
            if (matchesKey(event, GLFW.GLFW_KEY_UP)) { nudgeSelectedSlot(0, -step); return true; }
            if (matchesKey(event, GLFW.GLFW_KEY_DOWN)) { nudgeSelectedSlot(0, step); return true; }
        }

        // Keys not matched by the editor, such as Escape or inventory keys, still reach the base
        // screen.
        return super.keyPressed(event);
    }

    /**
     * Adds to the static offset of the selected element and logs its resulting position, picked by
     * index as the bar, the fire or a slot.
     */
    private void nudgeSelectedSlot(int dx, int dy) {
        DEBUG_OFFSET_X[selectedForgeSlot] += dx;
        DEBUG_OFFSET_Y[selectedForgeSlot] += dy;
        if (selectedForgeSlot == DEBUG_IDX_BAR) {
            TrupeRpg.LOGGER.info("Forja BARRA -> X={} Y={}", barX(), barY());
        } else if (selectedForgeSlot == DEBUG_IDX_FIRE) {
            TrupeRpg.LOGGER.info("Forja FOGO -> X={} Y={}", fireX(), fireY());
        } else {
            TrupeRpg.LOGGER.info("Forja slot {} -> X={} Y={}",
                    selectedForgeSlot + 1, slotGuiX(selectedForgeSlot), slotGuiY(selectedForgeSlot));
        }
    }

    /**
     * Writes straight into NidavellirForgeLayout's arrays, so any code reading them during this
     * run sees the moved position.
     */
    private void nudgeJeiSlot(int dx, int dy) {
        NidavellirForgeLayout.JEI_SLOT_X[selectedJeiSlot] += dx;
        NidavellirForgeLayout.JEI_SLOT_Y[selectedJeiSlot] += dy;
        TrupeRpg.LOGGER.info("JEI slot {} -> X={} Y={}",
                selectedJeiSlot + 1,
                NidavellirForgeLayout.JEI_SLOT_X[selectedJeiSlot],
                NidavellirForgeLayout.JEI_SLOT_Y[selectedJeiSlot]);
    }

    /**
     * Logs each position with its offset applied, in assignment form, ready to copy into
     * constants. The JEI lines list the slots from 0 to 5.
     */
    private void printForgeSlotCoordinates() {
        TrupeRpg.LOGGER.info("=== Forja Nidavellir — coordenadas (copie para NidavellirForgeScreen/Layout) ===");
        for (int i = 0; i < 6; i++) {
            int x = slotGuiX(i);
            int y = slotGuiY(i);
            TrupeRpg.LOGGER.info(
                    "SLOT{}_X = {}; SLOT{}_Y = {}; // {}",
                    i + 1, x, i + 1, y, SLOT_DEBUG_LABELS[i]
            );
        }
        TrupeRpg.LOGGER.info("BAR_RENDER_X = {}; BAR_RENDER_Y = {};", barX(), barY());
        TrupeRpg.LOGGER.info("FIRE_RENDER_X = {}; FIRE_RENDER_Y = {};", fireX(), fireY());
        TrupeRpg.LOGGER.info("--- JEI slots (copie para NidavellirForgeLayout.JEI_SLOT_X/Y) ---");
        String[] jeiLabels = {"CEN", "TOP", "BOT", "ESQ", "DIR", "OUT"};
        for (int i = 0; i < 6; i++) {
            TrupeRpg.LOGGER.info("JEI_SLOT[{}] X={}, Y={} // {}",
                    i, NidavellirForgeLayout.JEI_SLOT_X[i], NidavellirForgeLayout.JEI_SLOT_Y[i], jeiLabels[i]);
        }
        TrupeRpg.LOGGER.info("=== fim ===");
    }

    private int slotGuiX(int slotIndex) {
        // The final slot position is the layout value plus the live offset for that slot.
        return NidavellirForgeLayout.forgeSlotX(slotIndex) + DEBUG_OFFSET_X[slotIndex];
    }

    private int slotGuiY(int slotIndex) {
        return NidavellirForgeLayout.forgeSlotY(slotIndex) + DEBUG_OFFSET_Y[slotIndex];
    }

    private static boolean matchesKey(KeyEvent event, int keyCode) {
        // Compares only the key code and ignores modifiers, so Shift+G also toggles the overlay.
        return event.key() == keyCode;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the forge screen is open.
        return false;
    }
}
