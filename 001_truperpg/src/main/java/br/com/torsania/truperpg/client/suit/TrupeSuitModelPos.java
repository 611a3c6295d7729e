package br.com.torsania.truperpg.client.suit;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Transformation;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.joml.Matrix4f;

/**
 * Posicao de uma peca do traje no esqueleto do jogador. Cada posicao mapeia para a
 * {@link ModelPart} equivalente em {@link HumanoidModel} e para os grupos OBJ que
 * devem aparecer la: 6 posicoes fixas (cabeca, corpo, 2 bracos, 2 pernas).
 *
 * <p>Cada enum tem:
 * <ul>
 *   <li>uma {@link Transformation} "bakeTransform" aplicada as quads do OBJ no bake,
 *       alinhando o OBJ ao espaco da parte;</li>
 *   <li>um {@link Predicate} que decide, a partir do nome do grupo OBJ em minusculas, se
 *       aquele grupo pertence a esta posicao.</li>
 * </ul>
 */
public enum TrupeSuitModelPos {
	/**
	 * Declaration order is match priority in fromPartName: a name containing both "body" and
	 * "left_arm" resolves to BODY.
	 */
	HEAD(createBaseTransform(), name -> name.contains("head")),
	BODY(createBaseTransform(), name -> name.contains("body")),
	/**
	 * Offsets are added after the base transform, e.g. the arm moves 5/16 left and 2/16 down.
	 */
	LEFT_ARM(withOffset(-0.3125F, -0.125F, 0F), name -> name.contains("left_arm")),
	RIGHT_ARM(withOffset(0.3125F, -0.125F, 0F), name -> name.contains("right_arm")),
	LEFT_LEG(withOffset(-0.125F, -0.75F, 0F), name -> name.contains("left_leg")),
	RIGHT_LEG(withOffset(0.125F, -0.75F, 0F), name -> name.contains("right_leg"));

	/**
	 * Cached array so lookups and bake loops do not clone values() each time.
	 */
	public static final TrupeSuitModelPos[] VALUES = values();

	private final Transformation bakeTransform;
	private final Predicate<String> matcher;

	TrupeSuitModelPos(Transformation bakeTransform, Predicate<String> matcher) {
		this.bakeTransform = bakeTransform;
		this.matcher = matcher;
	}

	public boolean matches(String name) {
		return matcher.test(name);
	}

	/**
	 * Dado o nome completo de um grupo OBJ, retorna a primeira posicao do corpo correspondente,
	 * ou {@code null} se nenhuma bater. Usado pelo {@link TrupeSuitModelCache} para dividir um
	 * unico OBJ por partes do esqueleto.
	 */
	public static TrupeSuitModelPos fromPartName(String partName) {
		// Matchers expect lowercase, so the name is normalized with the root locale.
		String normalized = partName.toLowerCase(Locale.ROOT);
		for (TrupeSuitModelPos pos : VALUES) {
			if (pos.matches(normalized)) {
				return pos;
			}
		}
		// Callers skip a group that matches no position.
		return null;
	}

	public Transformation bakeTransform() {
		return bakeTransform;
	}

	/**
	 * Aplica a transformacao do membro do {@link HumanoidModel} correspondente deste slot sobre
	 * a {@link PoseStack} fornecida.
	 */
	public void applyTo(HumanoidModel<? extends HumanoidRenderState> model, PoseStack poseStack) {
		modelPart(model).translateAndRotate(poseStack);
	}

	private ModelPart modelPart(HumanoidModel<? extends HumanoidRenderState> model) {
		return switch (this) {
			case HEAD -> model.head;
			case BODY -> model.body;
			case LEFT_ARM -> model.leftArm;
			case RIGHT_ARM -> model.rightArm;
			case LEFT_LEG -> model.leftLeg;
			case RIGHT_LEG -> model.rightLeg;
		};
	}

	/**
	 * Combined effect maps (x, y, z) to (-x, 1.5 - y, z), e.g. (0, 0, 0) becomes (0, 1.5, 0).
	 */
	private static Transformation createBaseTransform() {
		// Desloca o modelo e o gira 180 graus em Z em torno do centro do bloco unitario.
		Matrix4f matrix = new Matrix4f()
				.translate(-1.0F, 0.5F, 0.0F)
				.translate(0.5F, 0.5F, 0.5F)
				.rotateZ((float) Math.PI)
				.translate(-0.5F, -0.5F, -0.5F);

		return new Transformation(matrix);
	}

	private static Transformation withOffset(float x, float y, float z) {
		// The base matrix is applied to the vertex first, then the offset; for LEFT_ARM (0, 0, 0)
		// ends at (-0.3125, 1.375, 0).
		Matrix4f matrix = new Matrix4f().translate(x, y, z).mul(createBaseTransform().getMatrix());
		return new Transformation(matrix);
	}
}
