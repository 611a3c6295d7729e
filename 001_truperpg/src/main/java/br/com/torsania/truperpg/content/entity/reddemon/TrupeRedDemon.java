/*
 * Holds the red demon's identifiers and base stats in vanilla attribute units. SPAWN_EGG_ID is
 * derived from ENTITY_ID, which gives red_demon_spawn_egg.
 */
package br.com.torsania.truperpg.content.entity.reddemon;

public final class TrupeRedDemon {

    public static final String ENTITY_ID = "red_demon";
    public static final String SPAWN_EGG_ID = ENTITY_ID + "_spawn_egg";

    public static final double MAX_HEALTH = 300.0D;
    public static final double ATTACK_DAMAGE = 30.0D;
    public static final double ARMOR = 30.0D;
    public static final double MOVEMENT_SPEED = 0.26D;
    public static final double FOLLOW_RANGE = 40.0D;

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private TrupeRedDemon() {
    }
}
