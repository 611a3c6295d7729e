package br.com.torsania.truperpg.world;

/**
 * A named teleport point (mv_anchors row): world key, position and facing.
 */
public record TrupeWorldAnchor(String id, String worldKey, double x, double y, double z, float yaw, float pitch) {
}
