/*
 * Holds the Nytherion boss's identifiers and base stats in vanilla attribute units. SPAWN_EGG_ID
 * is derived from ENTITY_ID, which gives nytherion_spawn_egg.
 */
package br.com.torsania.truperpg.content.entity.nytherion;

public final class TrupeNytherion {

    public static final String ENTITY_ID = "nytherion";
    public static final String SPAWN_EGG_ID = ENTITY_ID + "_spawn_egg";

    /**
     * EntityNytherion.createAttributes reads these stat values.
     */
    public static final double MAX_HEALTH = 5000.0D;
    public static final double ATTACK_DAMAGE = 200.0D;
    public static final double ARMOR = 40.0D;
    public static final double MOVEMENT_SPEED = 0.24D;
    public static final double FOLLOW_RANGE = 55.0D;

    private TrupeNytherion() {
    }
}
