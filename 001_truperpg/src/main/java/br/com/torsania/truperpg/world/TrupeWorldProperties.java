/*
 * Holds the mutable settings of one world, keyed by the world key passed to the constructor.
 * Commands, the respawn handler and the destination parser read and change these objects and hand
 * them to the registry to save. Getters fill gaps with fallbacks: a blank alias or a null spawn
 * dimension reads back as the world key.
 */
package br.com.torsania.truperpg.world;

import net.minecraft.world.level.GameType;

public final class TrupeWorldProperties {
    private String worldKey;
    private String alias;
    private boolean hidden;
    /**
     * PvP and auto-load start enabled; every other flag starts false, and the entry fee starts at
     * zero.
     */
    private boolean pvp = true;
    private boolean allowFlight;
    private boolean autoLoad = true;
    private double spawnX;
    private double spawnY;
    private double spawnZ;
    private float spawnYaw;
    private float spawnPitch;
    private String spawnDimension;
    private String respawnWorld;
    /**
     * Stays null until a game mode is set explicitly.
     */
    private GameType gameMode;
    private double entryFee;

    public TrupeWorldProperties(String worldKey) {
        this.worldKey = worldKey;
        this.alias = worldKey;
        this.spawnDimension = null;
    }

    public String worldKey() {
        return worldKey;
    }

    public String alias() {
        // A null or blank alias, including one set through the modify command, falls back to the
        // world key, so callers always get a usable display name.
        return alias == null || alias.isBlank() ? worldKey : alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean hidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean pvp() {
        return pvp;
    }

    public void setPvp(boolean pvp) {
        this.pvp = pvp;
    }

    public boolean allowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public boolean autoLoad() {
        return autoLoad;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public double spawnX() {
        return spawnX;
    }

    public double spawnY() {
        return spawnY;
    }

    public double spawnZ() {
        return spawnZ;
    }

    public float spawnYaw() {
        return spawnYaw;
    }

    public float spawnPitch() {
        return spawnPitch;
    }

    public String spawnDimension() {
        // Never returns null, but this fallback does not mean a spawn exists; check hasSpawn for
        // that.
        return spawnDimension == null ? worldKey : spawnDimension;
    }

    /**
     * Passing a null or blank dimension stores the coordinates but leaves hasSpawn false, so
     * destination lookups then ignore them.
     */
    public void setSpawn(double x, double y, double z, float yaw, float pitch, String dimension) {
        this.spawnX = x;
        this.spawnY = y;
        this.spawnZ = z;
        this.spawnYaw = yaw;
        this.spawnPitch = pitch;
        this.spawnDimension = dimension;
    }

    public boolean hasSpawn() {
        // The constructor leaves the spawn dimension null, so a new object reports no spawn until
        // setSpawn gets a non-blank dimension.
        return spawnDimension != null && !spawnDimension.isBlank();
    }

    public String respawnWorld() {
        return respawnWorld;
    }

    public void setRespawnWorld(String respawnWorld) {
        this.respawnWorld = respawnWorld;
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public double entryFee() {
        return entryFee;
    }

    public void setEntryFee(double entryFee) {
        // Negative fees are clamped, so -5 becomes 0.
        this.entryFee = Math.max(0D, entryFee);
    }
}
