/*
 * Groups the entity and spawn egg ids with the base attribute values for this monster.
 */
package br.com.torsania.truperpg.content.entity.morvath;

/**
 * Constantes da entidade Morvath.
 */
public final class TrupeMorvath {

    public static final String ENTITY_ID = "morvath";
    public static final String SPAWN_EGG_ID = "morvath_spawn_egg";

    /**
     * Health points at two per heart, so 1500 is 750 hearts.
     */
    public static final double MAX_HEALTH = 1500.0D;
    public static final double ATTACK_DAMAGE = 40.0D;
    public static final double ARMOR = 30.0D;
    public static final double MOVEMENT_SPEED = 0.22D;
    public static final double FOLLOW_RANGE = 48.0D;

    private TrupeMorvath() {
    }
}
