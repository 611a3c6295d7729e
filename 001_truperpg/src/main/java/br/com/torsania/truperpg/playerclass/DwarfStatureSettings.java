/*
 * An immutable stature choice: whether shrinking is on, and a scale always kept between 0.55 and
 * 1.0. It parses from and writes to JSON, and the compact constructor clamps every instance.
 * effectiveScale is the value actually applied to a player.
 */
package br.com.torsania.truperpg.playerclass;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public record DwarfStatureSettings(boolean active, float scale) {
    public static final float MIN_SCALE = 0.55f;
    public static final float MAX_SCALE = 1.0f;
    public static final float DEFAULT_SMALL = 0.72f;
    public static final DwarfStatureSettings DEFAULT = new DwarfStatureSettings(false, DEFAULT_SMALL);

    /**
     * Every construction path, including fromJson, withActive and withScale, passes through this
     * clamp, so an out-of-range scale cannot exist.
     */
    public DwarfStatureSettings {
        scale = clamp(scale);
    }

    public static DwarfStatureSettings fromJson(String json) {
        if (json == null || json.isBlank()) {
            return DEFAULT;
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A missing "active" means false and a missing "scale" means 0.72. A value of the
            // wrong type throws, and the result is DEFAULT.
            return new DwarfStatureSettings(
                    root.has("active") && root.get("active").getAsBoolean(),
                    root.has("scale") ? root.get("scale").getAsFloat() : DEFAULT_SMALL
            );
        } catch (Exception ignored) {
            return DEFAULT;
        }
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("active", active);
        json.addProperty("scale", scale);
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * An inactive setting always yields 1, whatever the stored scale is.
     */
    public float effectiveScale() {
        return active ? scale : 1f;
    }

    /**
     * For example, 0.72 becomes 72 and 0.555 becomes 56.
     */
    public int scalePercent() {
        return Math.round(scale * 100f);
    }

    public DwarfStatureSettings withActive(boolean value) {
        return new DwarfStatureSettings(value, scale);
    }

    public DwarfStatureSettings withScale(float value) {
        return new DwarfStatureSettings(active, value);
    }

    /**
     * NaN maps to 0.72, since comparisons with NaN would not clamp it. Otherwise 1.4 becomes 1.0,
     * 0.3 becomes 0.55, and infinities clamp to the bounds.
     */
    public static float clamp(float value) {
        if (Float.isNaN(value)) {
            return DEFAULT_SMALL;
        }
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, value));
    }
}
