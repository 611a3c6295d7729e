/*
 * Spawns the local player's power-aura particles on client ticks, shaped by the effective
 * AuraCustomization. The tick handler skips paused or missing worlds, disabled particles,
 * off-interval ticks and an empty aura, then picks a layout by style. First-person view gets only
 * a foot ring and occasional particles, held below a height cap. Every shape goes through
 * spawnAuraParticle, which applies the height cap and the in-front-of-camera check before handing
 * off to AuraParticleSpawner.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.client.rpg.RpgPlayerClientCache;
import br.com.torsania.truperpg.playerclass.AuraCustomization;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class ClassAuraClient {
    /**
     * In first person, particles higher than the player's feet plus this offset are dropped.
     */
    private static final double FIRST_PERSON_MAX_Y_OFFSET = 0.28;

    private ClassAuraClient() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null || minecraft.isPaused()) {
            return;
        }

        AuraCustomization custom = AuraCustomizationClientState.effective();
        if (!custom.shouldSpawnParticles()) {
            return;
        }

        // Particles are emitted every second tick at intensity 75 and above, and every third tick
        // below that.
        int tickInterval = custom.intensity() >= 150 ? 2 : (custom.intensity() >= 75 ? 2 : 3);
        if (player.tickCount % tickInterval != 0) {
            return;
        }

        // The aura is resolved after the cheaper checks. A hidden snapshot and a null aura both
        // come back as an empty string, which ends the tick.
        String aura = resolveAura();
        if (aura == null || aura.isBlank()) {
            return;
        }

        RandomSource random = player.getRandom();
        double x = player.getX();
        double z = player.getZ();
        // footY sits just above the ground; spin advances 0.14 radians per tick and drives the
        // rotation of the rings, orbits and spiral.
        double footY = player.getY() + 0.08;
        float spin = player.tickCount * 0.14f;
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();

        if (firstPerson) {
            spawnFirstPersonAura(player, aura, custom, x, footY, z, spin, random);
            return;
        }

        // Body and head heights are fractions of the bounding-box height; e.g. a 1.8-tall box puts
        // bodyY at +0.99 and headY at +1.656.
        double bodyY = player.getY() + player.getBbHeight() * 0.55;
        double headY = player.getY() + player.getBbHeight() * 0.92;

        switch (custom.style()) {
            case PILLAR -> spawnPillar(player, aura, custom, x, bodyY, z, random);
            case SPIRAL -> spawnSpiral(player, aura, custom, x, footY, bodyY, z, spin);
            case CROWN -> spawnCrown(player, aura, custom, x, headY, z, spin);
            case MINIMAL -> spawnFootRing(player, aura, custom, x, footY, z, 0.7, spin * 0.8f, scale(5, custom));
            case OUTLINE -> spawnOutlineParticles(player, aura, custom, x, footY, bodyY, z, spin, random);
            // The default style stacks two counter-rotating orbits, a foot ring with a slightly
            // random radius and a random core cluster.
            default -> {
                spawnOrbit(player, aura, custom, x, bodyY, z, 0.85, spin, scale(6, custom));
                spawnOrbit(player, aura, custom, x, bodyY + 0.35, z, 0.55, -spin * 1.3f, scale(4, custom));
                spawnFootRing(player, aura, custom, x, footY, z, 0.75 + random.nextDouble() * 0.15, spin * 0.8f, scale(8, custom));
                spawnCore(player, aura, custom, x, bodyY, z, random);
            }
        }
    }

    /**
     * Scales a base particle count by intensity but never below one; e.g. base 6 at factor 0.05
     * rounds to 0 and is raised to 1, while at 1.5 it gives 9.
     */
    private static int scale(int base, AuraCustomization custom) {
        return Math.max(1, Math.round(base * custom.intensityFactor()));
    }

    /**
     * First-person layout: a wide, height-capped foot ring, plus one particle near the feet on
     * ticks divisible by 6; both pass the camera check.
     */
    private static void spawnFirstPersonAura(
            LocalPlayer player,
            String aura,
            AuraCustomization custom,
            double x,
            double footY,
            double z,
            float spin,
            RandomSource random
    ) {
        double maxY = player.getY() + FIRST_PERSON_MAX_Y_OFFSET;
        spawnFootRing(player, aura, custom, x, footY, z, 0.95, spin * 0.8f, scale(4, custom), maxY);
        if (player.tickCount % 6 == 0) {
            double px = x + (random.nextDouble() - 0.5) * 0.5;
            double pz = z + (random.nextDouble() - 0.5) * 0.5;
            spawnAuraParticle(player, aura, custom, px, footY + 0.05, pz, 0.01, maxY, true);
        }
    }

    private static String resolveAura() {
        RpgPlayerClientCache.Snapshot snapshot = RpgPlayerClientCache.get();
        if (!snapshot.visible()) {
            return "";
        }
        return snapshot.powerAura() == null ? "" : snapshot.powerAura();
    }

    /**
     * OUTLINE style: an orbit at body height, a foot ring, and a core burst every fourth tick.
     */
    private static void spawnOutlineParticles(
            LocalPlayer player,
            String aura,
            AuraCustomization custom,
            double x,
            double footY,
            double bodyY,
            double z,
            float spin,
            RandomSource random
    ) {
        spawnOrbit(player, aura, custom, x, bodyY, z, 0.75, spin, scale(5, custom));
        spawnFootRing(player, aura, custom, x, footY, z, 0.65, spin * 0.8f, scale(6, custom));
        if (player.tickCount % 4 == 0) {
            spawnCore(player, aura, custom, x, bodyY, z, random);
        }
    }

    private static void spawnPillar(
            LocalPlayer player,
            String aura,
            AuraCustomization custom,
            double x,
            double bodyY,
            double z,
            RandomSource random
    ) {
        // Stacks particles upward from 0.4 below body height in 0.22 steps with small horizontal
        // jitter; e.g. 5 particles span bodyY - 0.4 to bodyY + 0.48.
        int count = scale(5, custom);
        for (int i = 0; i < count; i++) {
            double y = bodyY - 0.4 + i * 0.22;
            spawnAuraParticle(player, aura, custom, x + jitter(random, 0.18), y, z + jitter(random, 0.18), 0.03, Double.MAX_VALUE, false);
        }
    }

    private static void spawnSpiral(
            LocalPlayer player,
            String aura,
            AuraCustomization custom,
            double x,
            double footY,
            double bodyY,
            double z,
            float spin
    ) {
        // The spiral rises from the feet to half a block above body height.
        double height = bodyY - footY + 0.5;
        int count = scale(8, custom);
        for (int i = 0; i < count; i++) {
            // t runs from 0 toward 1, so the particles climb and widen from radius 0.55 toward 0.8
            // while winding two full turns (4π).
            double t = (double) i / count;
            double angle = spin + t * Math.PI * 4.0;
            double radius = 0.55 + t * 0.25;
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;
            double py = footY + height * t;
            spawnAuraParticle(player, aura, custom, px, py, pz, 0.02, Double.MAX_VALUE, false);
        }
    }

    private static void spawnCrown(
            LocalPlayer player,
            String aura,
            AuraCustomization custom,
            double x,
            double headY,
            double z,
            float spin
    ) {
        // CROWN style: a tight ring at head height, with a centered particle above it every fourth
        // tick.
        spawnOrbit(player, aura, custom, x, headY, z, 0.42, spin * 1.2f, scale(10, custom));
        if (player.tickCount % 4 == 0) {
            spawnAuraParticle(player, aura, custom, x, headY + 0.12, z, 0.015, Double.MAX_VALUE, false);
        }
    }

    private static void spawnOrbit(
            LocalPlayer player,
            String aura,
            AuraCustomization custom,
            double cx,
            double cy,
            double cz,
            double radius,
            float angleOffset,
            int count
    ) {
        for (int i = 0; i < count; i++) {
            // Points are spaced evenly around the circle and offset by the spin. The ±0.08
            // vertical wobble follows twice the angle, which gives two crests per ring.
            double angle = angleOffset + (Math.PI * 2.0 * i / count);
            double px = cx + Math.cos(angle) * radius;
            double pz = cz + Math.sin(angle) * radius;
            spawnAuraParticle(player, aura, custom, px, cy + Math.sin(angle * 2.0) * 0.08, pz, 0.02, Double.MAX_VALUE, false);
        }
    }

    private static void spawnFootRing(
            LocalPlayer player,
            String aura,
            AuraCustomization custom,
            double cx,
            double cy,
            double cz,
            double radius,
            float angleOffset,
            int count
    ) {
        // The uncapped form, used outside first person.
        spawnFootRing(player, aura, custom, cx, cy, cz, radius, angleOffset, count, Double.MAX_VALUE);
    }

    private static void spawnFootRing(
            LocalPlayer player,
            String aura,
            AuraCustomization custom,
            double cx,
            double cy,
            double cz,
            double radius,
            float angleOffset,
            int count,
            double maxY
    ) {
        for (int i = 0; i < count; i++) {
            double angle = angleOffset + (Math.PI * 2.0 * i / count);
            double px = cx + Math.cos(angle) * radius;
            double pz = cz + Math.sin(angle) * radius;
            // A finite maxY marks first-person use, which turns on the camera check.
            spawnAuraParticle(player, aura, custom, px, cy, pz, 0.015, maxY, maxY < Double.MAX_VALUE);
        }
    }

    private static void spawnCore(
            LocalPlayer player,
            String aura,
            AuraCustomization custom,
            double x,
            double y,
            double z,
            RandomSource random
    ) {
        int count = scale(3, custom);
        for (int i = 0; i < count; i++) {
            spawnAuraParticle(
                    player,
                    aura,
                    custom,
                    x + jitter(random, 0.45),
                    y + jitter(random, 0.55),
                    z + jitter(random, 0.45),
                    0.025,
                    Double.MAX_VALUE,
                    false
            );
        }
    }

    /**
     * All shapes end here: particles above maxY are dropped, and in first person so are those
     * right in front of the eyes, before spawning is delegated.
     */
    private static void spawnAuraParticle(
            LocalPlayer player,
            String aura,
            AuraCustomization custom,
            double x,
            double y,
            double z,
            double rise,
            double maxY,
            boolean firstPerson
    ) {
        if (y > maxY) {
            return;
        }
        if (firstPerson && isInFrontOfCamera(player, x, y, z)) {
            return;
        }
        AuraParticleSpawner.spawn(player, aura, custom, x, y, z, rise, firstPerson);
    }

    /**
     * True when the particle is within 0.1 of the eye, or lies within about 1.58 blocks (squared
     * length under 2.5) and inside a cone ahead, since a dot above 0.35 means within roughly 70
     * degrees of the look direction.
     */
    private static boolean isInFrontOfCamera(LocalPlayer player, double x, double y, double z) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 toParticle = new Vec3(x - eye.x, y - eye.y, z - eye.z);
        if (toParticle.lengthSqr() < 0.01) {
            return true;
        }
        double dot = look.dot(toParticle.normalize());
        return dot > 0.35 && toParticle.lengthSqr() < 2.5;
    }

    /**
     * Returns a uniform offset in [-spread/2, spread/2).
     */
    private static double jitter(RandomSource random, double spread) {
        return (random.nextDouble() - 0.5) * spread;
    }
}
