package br.com.torsania.truperpg.combat;

/**
 * Helpers de seguranca que impedem que passivas com efeito especial em combate cascateem
 * infinitamente (por exemplo, um espinho retornando dano que dispara o proprio espinho da vitima)
 * e protegem contra valores invalidos.
 */
public final class CombatSafety {
    /**
     * Maximum number of nested enterDamageChain calls on one thread; the fourth nested attempt is
     * refused.
     */
    public static final int MAX_DAMAGE_CHAIN_DEPTH = 3;

    /**
     * Limite publico de amplificador de efeitos.
     */
    public static final int MAX_EFFECT_AMPLIFIER = 255;

    /**
     * The counter is per thread, so depth on one thread never blocks another, and it starts at 0.
     */
    private static final ThreadLocal<Integer> DAMAGE_CHAIN_DEPTH = ThreadLocal.withInitial(() -> 0);

    private CombatSafety() {
    }

    /**
     * Tenta abrir uma nova cadeia de dano-em-resposta. Retorna true caso a passiva possa
     * prosseguir; false quando a profundidade maxima for atingida.
     */
    public static boolean enterDamageChain() {
        int depth = DAMAGE_CHAIN_DEPTH.get();
        // A refused call leaves depth unchanged, so callers must only call exitDamageChain after a
        // true result.
        if (depth >= MAX_DAMAGE_CHAIN_DEPTH) {
            return false;
        }
        DAMAGE_CHAIN_DEPTH.set(depth + 1);
        return true;
    }

    /**
     * Libera um nivel de cadeia de dano. Sempre deve combinar com um {@link #enterDamageChain()}
     * bem sucedido.
     */
    public static void exitDamageChain() {
        int depth = DAMAGE_CHAIN_DEPTH.get();
        // Floored at zero so an unmatched exit cannot push depth negative and allow extra nesting
        // later.
        DAMAGE_CHAIN_DEPTH.set(Math.max(0, depth - 1));
    }

    /**
     * Sanitiza um valor de dano para impedir NaN/Inf/negativos.
     */
    public static float sanitizeDamage(float amount) {
        // NaN, infinities and negatives become 0, which callers' 0.05 thresholds then discard.
        if (!Float.isFinite(amount) || amount < 0.0F) {
            return 0.0F;
        }
        return amount;
    }

    /**
     * Sanitiza porcentagens/valores derivados de atributos (clamp nao-finito para zero).
     */
    public static double sanitizeAttributeBonus(double value) {
        if (!Double.isFinite(value)) {
            return 0.0D;
        }
        // Finite negatives are clamped to 0 as well.
        return Math.max(0.0D, value);
    }

    /**
     * Converte um nivel de bonus (1-based) para um amplificador de efeito vanilla (0-based).
     * Limita o resultado para prevenir efeitos gigantescos vindos de niveis inflados.
     */
    public static int effectAmplifierFromLevel(int bonusLevel) {
        if (bonusLevel <= 0) {
            return 0;
        }
        // Level 1 gives amplifier 0 and level 3 gives 2; level 1000 is capped at 255.
        return Math.min(bonusLevel - 1, MAX_EFFECT_AMPLIFIER);
    }
}
