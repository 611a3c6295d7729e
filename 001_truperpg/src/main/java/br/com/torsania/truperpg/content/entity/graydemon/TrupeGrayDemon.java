/*
 * Holds the Gray Demon's registry identifiers and base attribute values as static constants, and
 * the private constructor stops anyone creating an instance.
 */
package br.com.torsania.truperpg.content.entity.graydemon;

/**
 * Tunable constants for the Gray Demon.
 */
public final class TrupeGrayDemon {

    public static final String ENTITY_ID = "gray_demon";
    public static final String SPAWN_EGG_ID = "gray_demon_spawn_egg";

    public static final double MAX_HEALTH = 200.0D;
    public static final double ATTACK_DAMAGE = 30.0D;
    public static final double ARMOR = 30.0D;

    public static final double MOVEMENT_SPEED = 0.28D;
    /**
     * The follow range matches the Leathern's value.
     */
    public static final double FOLLOW_RANGE = 35.0D;

    private TrupeGrayDemon() {
    }
}
