/*
 * Hides the base player model parts that equipped Trupe suit pieces cover, leaving the 3D suit
 * geometry to show in their place. apply always restores visibility from the render state first
 * and only then hides parts slot by slot. As a result, the outcome depends only on the current
 * state and not on what an earlier call hid.
 */
package br.com.torsania.truperpg.client.suit;

import br.com.torsania.truperpg.content.suit.ItemTrupeSuitArmor;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.item.ItemStack;

/**
 * Esconde apenas as partes base do corpo cobertas pelo traje 3D.
 */
public final class TrupeSuitBodyVisibility {
    private TrupeSuitBodyVisibility() {
    }

    public static void apply(PlayerModel model, AvatarRenderState state) {
        // Runs before the early return, so invisible players, or frames before the cache is ready,
        // still get normal visibility back.
        restoreBaseVisibility(model, state);

        if (state.isInvisible || !TrupeSuitModelCache.isReady()) {
            return;
        }

        if (isSuitPiece(state.headEquipment)) {
            model.head.visible = false;
            model.hat.visible = false;
        }

        // A chest piece covers the torso and both arms, including the jacket and sleeve overlays.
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

        // Boots hide only the pants overlays and leave the base legs visible, unless a legs piece
        // already hid them.
        if (isSuitPiece(state.feetEquipment)) {
            model.leftPants.visible = false;
            model.rightPants.visible = false;
        }
    }

    private static void restoreBaseVisibility(PlayerModel model, AvatarRenderState state) {
        // Spectators show only the head and hat. Overlay layers follow the skin's customisation
        // flags.
        boolean vis = !state.isSpectator;

        model.head.visible = true;
        model.body.visible = vis;
        model.leftArm.visible = vis;
        model.rightArm.visible = vis;
        model.leftLeg.visible = vis;
        model.rightLeg.visible = vis;

        model.hat.visible = state.showHat;
        model.jacket.visible = state.showJacket;
        model.leftPants.visible = state.showLeftPants;
        model.rightPants.visible = state.showRightPants;
        model.leftSleeve.visible = state.showLeftSleeve;
        model.rightSleeve.visible = state.showRightSleeve;
    }

    public static boolean isSuitPiece(ItemStack stack) {
        // An empty stack never counts as a suit piece.
        return !stack.isEmpty() && stack.getItem() instanceof ItemTrupeSuitArmor;
    }
}
