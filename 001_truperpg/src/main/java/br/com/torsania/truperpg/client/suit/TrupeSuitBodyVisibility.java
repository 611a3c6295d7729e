/*
 * Hides the player model parts that equipped suit pieces cover, so the 3D suit is not drawn over
 * the skin. apply first resets every part's visibility from the render state. Then, only for a
 * visible player with the suit cache ready, it turns off parts per slot holding a suit item.
 * Because of the reset, calling it each frame does not leave parts hidden after a piece is
 * removed. isSuitPiece is also used by the armor layer to choose suit or vanilla drawing.
 */
package br.com.torsania.truperpg.client.suit;

import br.com.torsania.truperpg.content.suit.ItemTrupeSuitArmor;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.item.ItemStack;

/**
 * Esconde as partes do corpo do jogador cobertas pelo traje equipado.
 */
public final class TrupeSuitBodyVisibility {

    private TrupeSuitBodyVisibility() {
    }

    public static void apply(PlayerModel model, AvatarRenderState state) {
        restoreBaseVisibility(model, state);

        // With the same checks as TrupeSuitArmorRenderer.render, parts stay visible whenever the
        // suit geometry would not be drawn, so the body never vanishes without a replacement.
        if (state.isInvisible || !TrupeSuitModelCache.isReady()) {
            return;
        }

        if (isSuitPiece(state.headEquipment)) {
            model.head.visible = false;
            model.hat.visible = false;
        }

        if (isSuitPiece(state.chestEquipment)) {
            model.body.visible = false;
            model.leftArm.visible = false;
            model.rightArm.visible = false;
            model.jacket.visible = false;
            model.leftSleeve.visible = false;
            model.rightSleeve.visible = false;
        }

        if (isSuitPiece(state.legsEquipment)) {
            model.leftLeg.visible = false;
            model.rightLeg.visible = false;
            model.leftPants.visible = false;
            model.rightPants.visible = false;
        }

        // A feet piece hides only the pants overlays. The base legs stay visible unless the legs
        // slot also holds a suit piece.
        if (isSuitPiece(state.feetEquipment)) {
            model.leftPants.visible = false;
            model.rightPants.visible = false;
        }
    }

    private static void restoreBaseVisibility(PlayerModel model, AvatarRenderState state) {
        // Spectators lose the base body parts but the head, while the overlay parts still follow
        // the skin customization flags.
        boolean showBody = !state.isSpectator;
        model.head.visible = true;
        model.body.visible = showBody;
        model.leftArm.visible = showBody;
        model.rightArm.visible = showBody;
        model.leftLeg.visible = showBody;
        model.rightLeg.visible = showBody;
        model.hat.visible = state.showHat;
        model.jacket.visible = state.showJacket;
        model.leftPants.visible = state.showLeftPants;
        model.rightPants.visible = state.showRightPants;
        model.leftSleeve.visible = state.showLeftSleeve;
        model.rightSleeve.visible = state.showRightSleeve;
    }

    public static boolean isSuitPiece(ItemStack stack) {
        // An empty stack returns false before its item is checked.
        return !stack.isEmpty() && stack.getItem() instanceof ItemTrupeSuitArmor;
    }
}
