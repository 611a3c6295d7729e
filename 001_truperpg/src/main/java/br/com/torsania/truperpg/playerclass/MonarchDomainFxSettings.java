/*
 * Holds five on/off switches for domain effects and maps them to and from a "dominio_fx" object
 * nested in a customization JSON. Reading treats any missing key as enabled, and the with* methods
 * return changed copies because the record is immutable.
 */
package br.com.torsania.truperpg.playerclass;

import com.google.gson.JsonObject;

/** Persisted visual/audio toggles for Monarca domain effects. */
public record MonarchDomainFxSettings(
        boolean ambientParticles,
        boolean ambientSound,
        boolean victimParticles,
        boolean victimSounds,
        boolean victimCinematic
) {
    /**
     * Every effect is on. This is used whenever no stored settings can be read.
     */
    public static final MonarchDomainFxSettings DEFAULT = new MonarchDomainFxSettings(
            true, true, true, true, true);

    public static MonarchDomainFxSettings fromJson(JsonObject custom) {
        // A missing, null or non-object "dominio_fx" gives DEFAULT rather than an error.
        if (custom == null || !custom.has("dominio_fx") || !custom.get("dominio_fx").isJsonObject()) {
            return DEFAULT;
        }
        JsonObject fx = custom.getAsJsonObject("dominio_fx");
        // A key that is absent counts as true, and a present key is read with getAsBoolean. For
        // example, {"ambient_sound": false} turns off only the ambient sound.
        return new MonarchDomainFxSettings(
                !fx.has("ambient_particles") || fx.get("ambient_particles").getAsBoolean(),
                !fx.has("ambient_sound") || fx.get("ambient_sound").getAsBoolean(),
                !fx.has("victim_particles") || fx.get("victim_particles").getAsBoolean(),
                !fx.has("victim_sounds") || fx.get("victim_sounds").getAsBoolean(),
                !fx.has("victim_cinematic") || fx.get("victim_cinematic").getAsBoolean());
    }

    /**
     * Writes all five keys and replaces any existing "dominio_fx" member, so fromJson on the
     * result gives back the same values.
     */
    public void writeTo(JsonObject custom) {
        JsonObject fx = new JsonObject();
        fx.addProperty("ambient_particles", ambientParticles);
        fx.addProperty("ambient_sound", ambientSound);
        fx.addProperty("victim_particles", victimParticles);
        fx.addProperty("victim_sounds", victimSounds);
        fx.addProperty("victim_cinematic", victimCinematic);
        custom.add("dominio_fx", fx);
    }

    /**
     * Copies every other field unchanged, and the original instance is left as it was.
     */
    public MonarchDomainFxSettings withAmbientParticles(boolean value) {
        return new MonarchDomainFxSettings(value, ambientSound, victimParticles, victimSounds, victimCinematic);
    }

    public MonarchDomainFxSettings withAmbientSound(boolean value) {
        return new MonarchDomainFxSettings(ambientParticles, value, victimParticles, victimSounds, victimCinematic);
    }

    public MonarchDomainFxSettings withVictimParticles(boolean value) {
        return new MonarchDomainFxSettings(ambientParticles, ambientSound, value, victimSounds, victimCinematic);
    }

    public MonarchDomainFxSettings withVictimSounds(boolean value) {
        return new MonarchDomainFxSettings(ambientParticles, ambientSound, victimParticles, value, victimCinematic);
    }

    public MonarchDomainFxSettings withVictimCinematic(boolean value) {
        return new MonarchDomainFxSettings(ambientParticles, ambientSound, victimParticles, victimSounds, value);
    }
}
