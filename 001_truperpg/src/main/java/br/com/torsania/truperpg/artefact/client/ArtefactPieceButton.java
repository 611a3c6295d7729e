/*
 * A small icon button for one armor piece. It draws the "on" icon only when it is both selected
 * and clickable, otherwise the "off" icon. It runs its press action only if it was created
 * clickable. The GUI handler reads its row back to position it and to work out its piece index.
 */
package br.com.torsania.truperpg.artefact.client;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ArtefactPieceButton extends AbstractButton {
    public static final Identifier ICON_ON = TrupeRpg.id("textures/gui/artefact_button_on.png");
    public static final Identifier ICON_OFF = TrupeRpg.id("textures/gui/artefact_button_off.png");

    private final int armorRow;
    private boolean selected;
    /**
     * Fixed at construction: the handler may change active every frame, but onPress still checks
     * this original flag.
     */
    private final boolean pieceClickable;
    private final Runnable onPressAction;

    public ArtefactPieceButton(int x, int y, int armorRow, boolean selected, boolean pieceClickable, Runnable onPressAction) {
        // Square at the icon size, with an empty message.
        super(x, y, ArtefactClientLayout.PIECE_ICON_SIZE, ArtefactClientLayout.PIECE_ICON_SIZE, Component.empty());
        this.armorRow = armorRow;
        this.selected = selected;
        this.pieceClickable = pieceClickable;
        this.onPressAction = onPressAction;
        this.active = pieceClickable;
    }

    public int armorRow() {
        return this.armorRow;
    }

    /**
     * Changes which icon is drawn; selected alone is not enough, because the piece must also have
     * been clickable.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        if (this.pieceClickable) {
            this.onPressAction.run();
        }
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) {
            return;
        }

        Identifier icon = this.selected && this.pieceClickable ? ICON_ON : ICON_OFF;
        int size = ArtefactClientLayout.PIECE_ICON_SIZE;
        int tex = ArtefactClientLayout.PIECE_ICON_TEXTURE_SIZE;
        // Draws the whole 16x16 texture region shrunk into the 5x5 button area.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                icon,
                this.getX(),
                this.getY(),
                0.0F,
                0.0F,
                size,
                size,
                tex,
                tex,
                tex,
                tex
        );
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
