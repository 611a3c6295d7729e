/*
 * Holds mutable per-dimension settings keyed by world key, such as alias, spawn point, PvP,
 * flight, game mode, entry fee, difficulty, weather, mob spawning and player limit. The alias and
 * spawn dimension getters fall back to the world key when their field is null or blank, while
 * hasSpawn reports only an explicitly set spawn dimension. The entry fee is clamped to zero or
 * above, and the other setters store values unchecked. MobSpawnDiagnostics reads alias and
 * mobSpawning from here.
 */
package br.com.torsania.truperpg.world;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;

/** Propriedades por mundo (dimensao). */
public final class TrupeWorldProperties {

    private String worldKey;
    private String alias;
    private boolean hidden;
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
    private boolean joinSpawn;
    /**
     * Null until set, and unlike alias it has no fallback; difficulty behaves the same way.
     */
    private GameType gameMode;
    private double entryFee;
    private Difficulty difficulty;
    private boolean allowWeather = true;
    /**
     * Defaults to true, which is also what MobSpawnDiagnostics assumes for unregistered worlds.
     */
    private boolean mobSpawning = true;
    /**
     * Starts at -1 and the setter stores any value without a range check.
     */
    private int playerLimit = -1;
    private String worldType = "normal";
    private String portalForm = "all";

    public TrupeWorldProperties(String worldKey) {
        this.worldKey = worldKey;
        // The alias starts as the key, so alias() returns the key even before setAlias is called.
        this.alias = worldKey;
    }

    public String worldKey() {
        return worldKey;
    }

    public String alias() {
        // A null or blank alias set later also falls back to the key, so the result is never blank
        // while the key is not.
        return alias != null && !alias.isBlank() ? alias : worldKey;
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
        // Falls back to the world key, so it returns a value even when hasSpawn is false.
        return spawnDimension != null && !spawnDimension.isBlank() ? spawnDimension : worldKey;
    }

    /**
     * A null or blank dimension here still stores the coordinates, but hasSpawn then reports
     * false.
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
        return spawnDimension != null && !spawnDimension.isBlank();
    }

    public boolean joinSpawn() {
        return joinSpawn;
    }

    public void setJoinSpawn(boolean joinSpawn) {
        this.joinSpawn = joinSpawn;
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
        this.entryFee = Math.max(0.0, entryFee);
    }

    public Difficulty difficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public boolean allowWeather() {
        return allowWeather;
    }

    public void setAllowWeather(boolean allowWeather) {
        this.allowWeather = allowWeather;
    }

    public boolean mobSpawning() {
        return mobSpawning;
    }

    public void setMobSpawning(boolean mobSpawning) {
        this.mobSpawning = mobSpawning;
    }

    public int playerLimit() {
        return playerLimit;
    }

    public void setPlayerLimit(int playerLimit) {
        this.playerLimit = playerLimit;
    }

    public String worldType() {
        return worldType;
    }

    public void setWorldType(String worldType) {
        this.worldType = worldType;
    }

    public String portalForm() {
        return portalForm;
    }

    public void setPortalForm(String portalForm) {
        this.portalForm = portalForm;
    }
}
