/*
 * Holds the Vorthanox boss's identifiers and base stats in vanilla attribute units. SPAWN_EGG_ID
 * is derived from ENTITY_ID, which gives vorthanox_spawn_egg.
 */
package br.com.torsania.truperpg.content.entity.vorthanox;

public final class TrupeVorthanox {

    public static final String ENTITY_ID = "vorthanox";
    public static final String SPAWN_EGG_ID = ENTITY_ID + "_spawn_egg";

    /**
     * EntityVorthanox.createAttributes reads these stat values.
     */
    public static final double MAX_HEALTH = 2000.0D;
    public static final double ATTACK_DAMAGE = 100.0D;
    public static final double ARMOR = 30.0D;
    public static final double MOVEMENT_SPEED = 0.26D;
    public static final double FOLLOW_RANGE = 50.0D;

    private TrupeVorthanox() {
    }
}
