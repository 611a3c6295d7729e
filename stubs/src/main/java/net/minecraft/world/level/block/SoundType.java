// Stand-in for Minecraft's SoundType (net.minecraft.world.level.block): the sounds of a block material.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType ANVIL = new SoundType("anvil");
    public static final SoundType NETHER_BRICKS = new SoundType("nether_bricks");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");

    private final SoundEvent hitSound;

    public SoundType(String material) {
        // Only the hit sound, block.<material>.hit; Minecraft's also has break, step, place and
        // fall sounds.
        this.hitSound = new SoundEvent(Identifier.withDefaultNamespace("block." + material + ".hit"));
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }
}
