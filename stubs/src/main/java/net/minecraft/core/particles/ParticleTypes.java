// Stand-in for Minecraft's ParticleTypes (net.minecraft.core.particles): the built-in particles the mod names.
package net.minecraft.core.particles;

/**
 * Each constant here is built from its name string alone, and only the particles listed exist,
 * whereas Minecraft's ParticleTypes registers its types in the particle registry and defines many
 * more.
 */
public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = new SimpleParticleType("minecraft:cloud");
    public static final SimpleParticleType COMPOSTER = new SimpleParticleType("minecraft:composter");
    public static final SimpleParticleType CRIMSON_SPORE = new SimpleParticleType("minecraft:crimson_spore");
    public static final SimpleParticleType CRIT = new SimpleParticleType("minecraft:crit");
    public static final SimpleParticleType DRIPPING_LAVA = new SimpleParticleType("minecraft:dripping_lava");
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("minecraft:electric_spark");
    public static final SimpleParticleType ENCHANT = new SimpleParticleType("minecraft:enchant");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("minecraft:end_rod");
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType("minecraft:explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType("minecraft:explosion_emitter");
    public static final SimpleParticleType FIREWORK = new SimpleParticleType("minecraft:firework");
    public static final SimpleParticleType FLAME = new SimpleParticleType("minecraft:flame");
    public static final SimpleParticleType GLOW = new SimpleParticleType("minecraft:glow");
    public static final SimpleParticleType GUST = new SimpleParticleType("minecraft:gust");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("minecraft:happy_villager");
    public static final SimpleParticleType HEART = new SimpleParticleType("minecraft:heart");
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("minecraft:large_smoke");
    public static final SimpleParticleType NOTE = new SimpleParticleType("minecraft:note");
    public static final SimpleParticleType PORTAL = new SimpleParticleType("minecraft:portal");
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType("minecraft:reverse_portal");
    public static final SimpleParticleType SCULK_CHARGE_POP = new SimpleParticleType("minecraft:sculk_charge_pop");
    public static final SimpleParticleType SCULK_SOUL = new SimpleParticleType("minecraft:sculk_soul");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("minecraft:smoke");
    public static final SimpleParticleType SNOWFLAKE = new SimpleParticleType("minecraft:snowflake");
    public static final SimpleParticleType SOUL = new SimpleParticleType("minecraft:soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType("minecraft:soul_fire_flame");
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = new SimpleParticleType("minecraft:spore_blossom_air");
    public static final SimpleParticleType WITCH = new SimpleParticleType("minecraft:witch");

    private ParticleTypes() {
    }
}
