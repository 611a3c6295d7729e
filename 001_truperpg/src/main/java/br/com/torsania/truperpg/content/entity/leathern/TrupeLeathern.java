/*
 * Holds the Leathern's registry identifiers and base attribute values as static constants, and the
 * private constructor stops anyone creating an instance.
 */
package br.com.torsania.truperpg.content.entity.leathern;

/**
 * Tunable constants for the Leathern.
 */
public final class TrupeLeathern {

    public static final String ENTITY_ID = "leathern";
    public static final String SPAWN_EGG_ID = "leathern_spawn_egg";

    /**
     * Health is three times the Gray Demon's 200.
     */
    public static final double MAX_HEALTH = 600.0D;
    public static final double ATTACK_DAMAGE = 20.0D;
    public static final double ARMOR = 20.0D;

    public static final double MOVEMENT_SPEED = 0.32D;

    public static final double FOLLOW_RANGE = 35.0D;

    private TrupeLeathern() {
    }
}
