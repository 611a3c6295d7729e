/*
 * Spawns client-side aura particles at a given point by one of three paths. spawn resolves the
 * particle mode from the customization, where null means the class-based classic look. It then
 * hands off to spawnClassic, which picks particles by the aura type string, emits a coloured dust
 * particle, or runs the preset switch in spawnMode. Every particle gets zero horizontal velocity
 * and an upward speed derived from rise. First-person calls emit fewer or slower particles than
 * third-person ones.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.playerclass.AuraCustomization;
import br.com.torsania.truperpg.playerclass.AuraParticleMode;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;

/**
 * Spawna partículas de aura no cliente — clássico por classe, presets ou DUST RGB.
 */
public final class AuraParticleSpawner {

    private AuraParticleSpawner() {
    }

    /**
     * x, y and z give the spawn position, and rise is passed as each particle's vertical velocity;
     * firstPerson selects the reduced variants.
     */
    public static void spawn(
            LocalPlayer player,
            String auraType,
            AuraCustomization custom,
            double x,
            double y,
            double z,
            double rise,
            boolean firstPerson) {
        AuraParticleMode mode = resolveMode(custom);
        if (mode == AuraParticleMode.CLASSIC) {
            spawnClassic(player, auraType, x, y, z, rise, firstPerson);
            return;
        }
        // DUST_RGB with the custom-colour flag on goes straight to dust; every other non-classic
        // case falls through to spawnMode.
        if (mode == AuraParticleMode.DUST_RGB && custom.useCustomColor()) {
            spawnDust(player, custom, x, y, z, rise);
            return;
        }
        spawnMode(player, mode, custom, x, y, z, rise, firstPerson);
    }

    /**
     * A null customization always ends in the classic branch, which is what lets spawn use custom
     * unchecked: spawnDust and spawnMode only see a non-null custom.
     */
    private static AuraParticleMode resolveMode(AuraCustomization custom) {
        if (custom == null) {
            return AuraParticleMode.CLASSIC;
        }
        return custom.particle();
    }

    private static void spawnDust(
            LocalPlayer player,
            AuraCustomization custom,
            double x,
            double y,
            double z,
            double rise) {
        // The colour is taken from colorArgb() as a packed int and the dust scale is fixed at 1.0,
        // so only the colour varies between players.
        ParticleOptions dust = new DustParticleOptions(custom.colorArgb(), 1.0F);
        player.level().addParticle(dust, x, y, z, 0.0, rise, 0.0);
    }

    /**
     * Each preset pairs a main particle at full rise with, in third person, a secondary one that
     * is shifted slightly upward and slowed by a factor; for example, with rise 0.1 NATURE adds
     * spore blossom air at y + 0.08 moving up at 0.04.
     */
    private static void spawnMode(
            LocalPlayer player,
            AuraParticleMode mode,
            AuraCustomization custom,
            double x,
            double y,
            double z,
            double rise,
            boolean firstPerson) {
        switch (mode) {
            case DUST_RGB -> spawnDust(player, custom, x, y, z, rise);
            case FLAME -> {
                // First person replaces both flame particles with a single smoke particle at 40%
                // of rise.
                if (firstPerson) {
                    player.level().addParticle(ParticleTypes.SMOKE, x, y, z, 0.0, rise * 0.4, 0.0);
                } else {
                    player.level().addParticle(ParticleTypes.FLAME, x, y, z, 0.0, rise, 0.0);
                    player.level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, x, y + 0.04, z, 0.0, rise * 0.7, 0.0);
                }
            }
            case SOUL -> {
                player.level().addParticle(ParticleTypes.SOUL, x, y, z, 0.0, rise, 0.0);
                if (!firstPerson) {
                    player.level().addParticle(ParticleTypes.SCULK_SOUL, x, y + 0.06, z, 0.0, rise * 0.5, 0.0);
                }
            }
            // Single-particle presets look the same in both views.
            case ENCHANT -> player.level().addParticle(ParticleTypes.ENCHANT, x, y, z, 0.0, rise, 0.0);
            case END_ROD -> player.level().addParticle(ParticleTypes.END_ROD, x, y, z, 0.0, rise, 0.0);
            case SPARKLE -> {
                player.level().addParticle(ParticleTypes.ELECTRIC_SPARK, x, y, z, 0.0, rise, 0.0);
                if (!firstPerson) {
                    player.level().addParticle(ParticleTypes.FIREWORK, x, y + 0.05, z, 0.0, rise * 0.3, 0.0);
                }
            }
            case PORTAL -> player.level().addParticle(ParticleTypes.PORTAL, x, y, z, 0.0, rise, 0.0);
            case NATURE -> {
                player.level().addParticle(ParticleTypes.HAPPY_VILLAGER, x, y, z, 0.0, rise, 0.0);
                if (!firstPerson) {
                    player.level().addParticle(ParticleTypes.SPORE_BLOSSOM_AIR, x, y + 0.08, z, 0.0, rise * 0.4, 0.0);
                }
            }
            case SHADOW -> {
                player.level().addParticle(ParticleTypes.SMOKE, x, y, z, 0.0, rise * 0.5, 0.0);
                if (!firstPerson) {
                    player.level().addParticle(ParticleTypes.REVERSE_PORTAL, x, y, z, 0.0, rise * 0.6, 0.0);
                }
            }
            case NONE -> {
            }
            // Any remaining mode goes to spawnClassic with an empty aura type, which none of its
            // named cases match.
            default -> spawnClassic(player, "", x, y, z, rise, firstPerson);
        }
    }

    /**
     * Picks particles by aura type name, and names it does not know fall to an empty default. The
     * first-person table uses one particle per aura, mostly slowed (nature's composter moves at
     * 30% of rise). Third person layers two or three particles with small vertical offsets.
     */
    private static void spawnClassic(
            LocalPlayer player,
            String aura,
            double x,
            double y,
            double z,
            double rise,
            boolean firstPerson) {
        if (firstPerson) {
            switch (aura) {
                case "arcane" -> player.level().addParticle(ParticleTypes.WITCH, x, y, z, 0.0, rise, 0.0);
                case "infernal" -> player.level().addParticle(ParticleTypes.SMOKE, x, y, z, 0.0, rise * 0.4, 0.0);
                case "blood" -> player.level().addParticle(ParticleTypes.CRIMSON_SPORE, x, y, z, 0.0, rise, 0.0);
                case "necrotic" -> player.level().addParticle(ParticleTypes.SCULK_SOUL, x, y, z, 0.0, rise * 0.5, 0.0);
                case "nature" -> player.level().addParticle(ParticleTypes.COMPOSTER, x, y, z, 0.0, rise * 0.3, 0.0);
                case "holy" -> player.level().addParticle(ParticleTypes.GLOW, x, y, z, 0.0, rise * 0.4, 0.0);
                case "shadow" -> player.level().addParticle(ParticleTypes.SMOKE, x, y, z, 0.0, rise * 0.4, 0.0);
                case "abyss" -> player.level().addParticle(ParticleTypes.SCULK_CHARGE_POP, x, y, z, 0.0, rise * 0.3, 0.0);
                default -> {
                }
            }
            // The return stops first-person calls from also running the third-person table below.
            return;
        }

        switch (aura) {
            case "arcane" -> {
                player.level().addParticle(ParticleTypes.ENCHANT, x, y, z, 0.0, rise, 0.0);
                player.level().addParticle(ParticleTypes.WITCH, x, y + 0.1, z, 0.0, rise * 0.7, 0.0);
            }
            // Infernal and nature each add a third particle 0.05 below the origin, so the column
            // spans 0.1 for infernal and 0.17 for nature.
            case "infernal" -> {
                player.level().addParticle(ParticleTypes.FLAME, x, y, z, 0.0, rise, 0.0);
                player.level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, x, y + 0.05, z, 0.0, rise * 0.8, 0.0);
                player.level().addParticle(ParticleTypes.SMOKE, x, y - 0.05, z, 0.0, rise * 0.5, 0.0);
            }
            case "blood" -> {
                player.level().addParticle(ParticleTypes.CRIMSON_SPORE, x, y, z, 0.0, rise, 0.0);
                player.level().addParticle(ParticleTypes.DRIPPING_LAVA, x, y, z, 0.0, rise * 0.4, 0.0);
            }
            case "necrotic" -> {
                player.level().addParticle(ParticleTypes.SOUL, x, y, z, 0.0, rise, 0.0);
                player.level().addParticle(ParticleTypes.SCULK_SOUL, x, y + 0.08, z, 0.0, rise * 0.6, 0.0);
            }
            case "nature" -> {
                player.level().addParticle(ParticleTypes.HAPPY_VILLAGER, x, y, z, 0.0, rise, 0.0);
                player.level().addParticle(ParticleTypes.SPORE_BLOSSOM_AIR, x, y + 0.12, z, 0.0, rise * 0.5, 0.0);
                player.level().addParticle(ParticleTypes.COMPOSTER, x, y - 0.05, z, 0.0, rise * 0.3, 0.0);
            }
            case "holy" -> {
                player.level().addParticle(ParticleTypes.END_ROD, x, y, z, 0.0, rise, 0.0);
                player.level().addParticle(ParticleTypes.GLOW, x, y + 0.1, z, 0.0, rise * 0.5, 0.0);
            }
            case "shadow" -> {
                player.level().addParticle(ParticleTypes.PORTAL, x, y, z, 0.0, rise, 0.0);
                player.level().addParticle(ParticleTypes.SMOKE, x, y, z, 0.0, rise * 0.6, 0.0);
            }
            case "abyss" -> {
                player.level().addParticle(ParticleTypes.REVERSE_PORTAL, x, y, z, 0.0, rise, 0.0);
                player.level().addParticle(ParticleTypes.SCULK_CHARGE_POP, x, y + 0.05, z, 0.0, rise * 0.4, 0.0);
            }
            default -> {
            }
        }
    }
}
