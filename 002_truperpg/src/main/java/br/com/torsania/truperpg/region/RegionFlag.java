/*
 * Defines the region flags, each with a hyphenated string id, and turns user input into a flag.
 * The protection handler reads these flags from regions to decide which player actions, spawns,
 * explosions and client weather or time overrides to block.
 */
package br.com.torsania.truperpg.region;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

public enum RegionFlag {
    BUILD("build"),
    PASSTHROUGH("passthrough"),
    BLOCK_BREAK("block-break"),
    BLOCK_PLACE("block-place"),
    USE("use"),
    INTERACT("interact"),
    PVP("pvp"),
    MOB_SPAWNING("mob-spawning"),
    EXPLOSIONS("explosions"),
    CHEST_ACCESS("chest-access"),
    ENTRY("entry"),
    EXIT("exit"),
    ITEM_PICKUP("item-pickup"),
    ITEM_DROP("item-drop"),
    FALL_DAMAGE("fall-damage"),
    WEATHER("weather"),
    TIME_LOCK("time-lock"),
    DENY_MESSAGE("deny-message");

    private final String id;

    RegionFlag(String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }

    /**
     * Null or blank input gives empty. Otherwise the input is trimmed, lowercased and has
     * underscores turned into hyphens before it is compared with the ids, and the trimmed input is
     * also compared with the enum name ignoring case, so " Block_Break " and "BLOCK_BREAK" both
     * give BLOCK_BREAK.
     */
    public static Optional<RegionFlag> fromId(String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }

        String normalized = raw.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        return Arrays.stream(values())
                .filter(flag -> flag.id.equals(normalized) || flag.name().equalsIgnoreCase(raw.trim()))
                .findFirst();
    }

}
