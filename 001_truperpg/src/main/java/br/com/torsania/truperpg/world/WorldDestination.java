/*
 * Turns destination text into an immutable target: a world key, coordinates, yaw, pitch and a safe
 * flag. The static parse method reads the text by prefix and looks up anchors, online players or
 * worlds through the registry. Coordinate text is handled in parseExactOrWorld, and worldSpawn
 * supplies a world's stored or default spawn. Instances are consumed by the teleport service and
 * the command and event code, and resolveLevel maps the key back to a loaded level.
 */
package br.com.torsania.truperpg.world;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelData;

public final class WorldDestination {
    private final String worldKey;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    /**
     * Set to true for anchors, explicit coordinates and world spawns. Set to false only for a
     * destination copied from another player's live position.
     */
    private final boolean safe;

    public WorldDestination(String worldKey, double x, double y, double z, float yaw, float pitch, boolean safe) {
        this.worldKey = worldKey;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.safe = safe;
    }

    public String worldKey() {
        return worldKey;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    public float yaw() {
        return yaw;
    }

    public float pitch() {
        return pitch;
    }

    public boolean safe() {
        return safe;
    }

    // Prefixes: "a:" anchor, "pl:" player, "e:" exact coordinates, "w:" world; otherwise a world name or world:coords.
    public static Optional<WorldDestination> parse(MinecraftServer server, WorldRegistryService registry, String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }

        // The whole text is trimmed first, so surrounding spaces never reach the prefix checks or
        // a lookup.
        String destination = raw.trim();
        if (destination.startsWith("a:")) {
            // The anchor id is lowercased, so "a:Base" and "a:base" find the same anchor.
            String anchorId = destination.substring(2).toLowerCase(Locale.ROOT);
            TrupeWorldAnchor anchor = registry.anchor(anchorId).orElse(null);
            if (anchor == null) {
                return Optional.empty();
            }
            return Optional.of(new WorldDestination(anchor.worldKey(), anchor.x(), anchor.y(), anchor.z(), anchor.yaw(), anchor.pitch(), true));
        }

        if (destination.startsWith("pl:")) {
            // The player name is passed unchanged to getPlayerByName. If that player is offline,
            // the result is empty.
            String playerName = destination.substring(3);
            ServerPlayer target = server.getPlayerList().getPlayerByName(playerName);
            if (target == null) {
                return Optional.empty();
            }
            return Optional.of(new WorldDestination(WorldRegistryService.dimensionKey(target.level()),
                    target.getX(),
                    target.getY(),
                    target.getZ(),
                    target.getYRot(),
                    target.getXRot(),
                    false));
        }

        // "e:" demands coordinates, so "e:lobby" with no coordinates is empty. "w:" also accepts a
        // bare world name, which falls back to its spawn.
        if (destination.startsWith("e:") || destination.startsWith("w:")) {
            String payload = destination.substring(2);
            return parseExactOrWorld(server, registry, payload, destination.startsWith("e:"));
        }

        // The whole text is first tried as a world name. Only when that fails is it split on ':'
        // as world:coordinates.
        Optional<TrupeWorldProperties> world = registry.findWorld(destination);
        if (world.isPresent()) {
            return worldSpawn(registry, server, world.get());
        }

        return parseExactOrWorld(server, registry, destination, false);
    }

    /**
     * Example: "minecraft:overworld:10,64,-5:90" splits into [minecraft, overworld, "10,64,-5",
     * 90]. If no world matches "minecraft", the first two parts are joined as the world token and
     * offset becomes 1. Coordinates then come from parts[2] and yaw from parts[3], and pitch stays
     * 0 because there is no parts[4].
     */
    private static Optional<WorldDestination> parseExactOrWorld(MinecraftServer server, WorldRegistryService registry, String payload, boolean exact) {
        String[] parts = payload.split(":");
        if (parts.length == 1 && !exact) {
            return registry.findWorld(parts[0]).flatMap(props -> worldSpawn(registry, server, props));
        }
        if (parts.length < 2) {
            return Optional.empty();
        }

        // The offset counts the extra part used when the world key itself contains a colon. Every
        // index below is shifted by it.
        int offset = 0;
        String worldToken = parts[0];
        Optional<TrupeWorldProperties> world = registry.findWorld(worldToken);
        if (world.isEmpty()) {
            worldToken = parts[0] + ":" + parts[1];
            world = registry.findWorld(worldToken);
            offset = 1;
        }
        if (world.isEmpty()) {
            return Optional.empty();
        }
        // A world given with no coordinate part is empty under "e:" and falls back to the world
        // spawn otherwise.
        if (parts.length < offset + 2) {
            return exact ? Optional.empty() : worldSpawn(registry, server, world.get());
        }

        String[] coords = parts[offset + 1].split(",");
        // Fewer than three comma-separated values fall back to the world spawn, with or without
        // "e:". A value that does not parse as a number makes the result empty instead.
        if (coords.length < 3) {
            return worldSpawn(registry, server, world.get());
        }

        try {
            double x = Double.parseDouble(coords[0]);
            double y = Double.parseDouble(coords[1]);
            double z = Double.parseDouble(coords[2]);
            float yaw = 0F;
            float pitch = 0F;
            if (parts.length >= offset + 3) {
                yaw = Float.parseFloat(parts[offset + 2]);
            }
            if (parts.length >= offset + 4) {
                pitch = Float.parseFloat(parts[offset + 3]);
            }
            return Optional.of(new WorldDestination(world.get().worldKey(), x, y, z, yaw, pitch, true));
        } catch (NumberFormatException error) {
            return Optional.empty();
        }
    }

    private static Optional<WorldDestination> worldSpawn(WorldRegistryService registry, MinecraftServer server, TrupeWorldProperties props) {
        // The level must resolve through the registry, or the result is empty even when a spawn is
        // stored.
        ServerLevel level = registry.resolveLevel(server, props.worldKey()).orElse(null);
        if (level == null) {
            return Optional.empty();
        }

        if (props.hasSpawn()) {
            // A stored spawn uses its own dimension, which may differ from the world key that was
            // looked up.
            return Optional.of(new WorldDestination(props.spawnDimension(), props.spawnX(), props.spawnY(), props.spawnZ(), props.spawnYaw(), props.spawnPitch(), true));
        }

        // Without a stored spawn, the level's respawn block is used, centered with +0.5 on X and
        // Z. Pitch is set to 0.
        LevelData.RespawnData spawn = level.getRespawnData();
        return Optional.of(new WorldDestination(props.worldKey(),
                spawn.pos().getX() + 0.5D,
                spawn.pos().getY(),
                spawn.pos().getZ() + 0.5D,
                spawn.yaw(),
                0F,
                true));
    }

    public ServerLevel resolveLevel(MinecraftServer server, WorldRegistryService registry) {
        // Returns null instead of an Optional when the registry cannot resolve the key.
        return registry.resolveLevel(server, worldKey).orElse(null);
    }

    public net.minecraft.world.phys.Vec3 position() {
        return new net.minecraft.world.phys.Vec3(x, y, z);
    }
}
