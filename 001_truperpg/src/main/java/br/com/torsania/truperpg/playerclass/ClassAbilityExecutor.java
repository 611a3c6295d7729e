/*
 * Runs the server-side effect of a class ability. `execute` first checks that it is running on a
 * server level and fills in empty totals. It then turns the tier into a float power through the
 * ability and dispatches on the ability kind to one private cast method. Each cast method finds
 * its targets in one of three ways: the aimed result from `AbilityTargeting`, an inflated box
 * around the caster, or no target at all for self buffs. It scales damage, radius, duration and
 * amplifier through `ClassAbilityStatScaling` with the totals, applies hurts, pushes or effects,
 * and plays `ClassAbilityFx` particles. Most cast methods return true even when nothing was hit.
 * The four legion summons return false when no mob could be added, ghost path returns false for an
 * invalid path, and the kinds with no case here return false. The class holds only constants, a
 * private constructor and static methods, so no state is shared between casts.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.combat.CombatSafety;
import br.com.torsania.truperpg.combat.DeferredCombatHelper;
import br.com.torsania.truperpg.rpg.RpgCatalog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Efeitos server-side das habilidades de classe — cada um escala com o tier ({@code power}) e com
 * o {@link RpgCatalog.Totals} (Inteligência/Força/Resistência).
 */
public final class ClassAbilityExecutor {
    /**
     * Maximum aim distance for the abilities that call `AbilityTargeting.resolve` with it. Life
     * drain, holy smite, wither touch and arrow volley pass their own shorter ranges instead.
     */
    private static final double REACH = 32.0;

    // Raio e dano do Ritual da Morte; o dano letal é saneado antes do hurt().
    private static final double RITUAL_KILL_RADIUS = 20.0;
    /**
     * A value far above any ordinary health pool. It is read only by the ritual kill, which passes
     * it through `CombatSafety.sanitizeDamage` before each hurt.
     */
    private static final float RITUAL_KILL_DAMAGE = 1_000_000.0F;

    /**
     * Never instantiated; every entry point is static.
     */
    private ClassAbilityExecutor() {
    }

    /**
     * Executa a habilidade sem custo de mana informado pelo chamador.
     * O custo é derivado de {@code ability.manaCostForTier(tier)}.
     */
    public static boolean execute(ServerPlayer player, ClassAbility ability, int tier, RpgCatalog.Totals totals) {
        // A null ability gets cost 0 here only so that the call can proceed. The overload below
        // rejects a null ability anyway and returns false.
        return execute(player, ability, tier, totals, ability == null ? 0 : ability.manaCostForTier(tier));
    }

    /**
     * Executa a habilidade com o custo de mana informado pelo chamador; apenas {@link #castGhostPath}
     * recebe esse valor.
     */
    public static boolean execute(ServerPlayer player, ClassAbility ability, int tier, RpgCatalog.Totals totals, int manaCostHint) {
        // Returns false on the client or when the player or ability is missing, so callers can
        // treat false as "nothing happened".
        if (player == null || ability == null || player.level().isClientSide()) return false;
        // The pattern binding gives the cast methods a `ServerLevel`. Entity queries and spawning
        // below need the server level type.
        if (!(player.level() instanceof ServerLevel level)) return false;
        if (totals == null) {
            // Replacing null with empty totals means no cast method or scaling helper ever
            // receives null totals.
            totals = RpgCatalog.Totals.empty();
        }
        // The float power `p` is what every cast method receives in its float parameter named
        // `tier`. The raw int tier is passed separately only to the self-effect, gold rush and
        // inspire cases, where it sets the amplifier.
        float p = ability.powerForTier(tier);
        // Switch exaustivo (sem default): uma constante nova de ClassAbilityKind sem case aqui é erro de compilação.
        return switch (ability.kind()) {
            case FIRE_BOLT -> castFireBolt(player, level, p, totals);
            case LIGHTNING_STRIKE -> castLightning(player, level, p, totals);
            case WIND_GUST -> castWindGust(player, level, p, totals);
            case FROST_NOVA -> castFrostNova(player, level, p, totals);
            case HEAL_SELF -> castHealSelf(player, level, p, totals);
            // Duration grows 20 ticks per tier from 100, and the amplifier is `tier - 1`. For
            // example, tier 3 gives a base of 160 ticks at amplifier 2 (Strength III) before
            // `castSelfEffect` adds its bonuses.
            case STRENGTH_AURA -> castSelfEffect(player, level, ability.kind(), MobEffects.STRENGTH, 100 + tier * 20, tier - 1, p, ClassAbilityFx.Theme.PHYSICAL, totals);
            case RESISTANCE_AURA -> castSelfEffect(player, level, ability.kind(), MobEffects.RESISTANCE, 100 + tier * 20, tier - 1, p, ClassAbilityFx.Theme.HOLY, totals);
            // Haste starts from 120 ticks and uses the tier itself as its amplifier, so tier 1
            // already gives amplifier 1 (Haste II).
            case HASTE_BURST -> castSelfEffect(player, level, ability.kind(), MobEffects.HASTE, 120 + tier * 20, tier, p, ClassAbilityFx.Theme.ARCANE, totals);
            case SHADOW_STEP -> castShadowStep(player, level, p, totals);
            case LIFE_DRAIN -> castLifeDrain(player, level, p, totals);
            case POISON_CLOUD -> castPoisonCloud(player, level, p, totals);
            case HOLY_SMITE -> castHolySmite(player, level, p, totals);
            case KNOCKBACK_SLAM -> castKnockbackSlam(player, level, p, totals);
            case ARCANE_ORB -> castArcaneOrb(player, level, p, totals);
            case WITHER_TOUCH -> castWitherTouch(player, level, p, totals);
            case WEAKNESS_WAVE -> castWeaknessWave(player, level, p, totals);
            case THORN_VOLLEY -> castThornVolley(player, level, p, totals);
            case EARTH_QUAKE -> castEarthQuake(player, level, p, totals);
            case GOLD_RUSH -> castGoldRush(player, level, p, tier, totals);
            case INSPIRE -> castInspire(player, level, p, tier, totals);
            case ARROW_VOLLEY -> castArrowVolley(player, level, p, totals);
            case INFERNAL_BURST -> castInfernalBurst(player, level, p, totals);
            case BLOOD_MIST -> castBloodMist(player, level, p, totals);
            case ABYSS_RIFT -> castAbyssRift(player, level, p, totals);
            case SUMMON_SPARK -> castSummonSpark(player, level, p, totals);
            case SUMMON_WITHER_LEGION -> castSummonWitherLegion(player, level, p, totals);
            case SUMMON_ZOMBIE_LEGION -> castSummonZombieLegion(player, level, p, totals);
            case SUMMON_WOLF_LEGION -> castSummonWolfLegion(player, level, p, totals);
            case SUMMON_PHANTOM_LEGION -> castSummonPhantomLegion(player, level, p, totals);
            case SHADOW_RITUAL_KILL -> castShadowRitualKill(player, level, p, totals);
            // Ghost path is the only case that ignores both power and totals. It receives only the
            // mana cost hint.
            case GHOST_PATH -> castGhostPath(player, level, manaCostHint);
            // Sem execução por este executor.
            case MONARCH_DOMAIN, ICE_STEALTH_VEIL, SHADOW_VEIL, EPHEMERAL_BLADE, SHADOW_COMBO,
                    DEAD_PATH_BLOCK_DUPLICATE, DEAD_PATH_INTANGIBLE,
                    DEAD_PATH_IMPENETRABLE, DEAD_PATH_NECROTIC_BLADE -> false;
        };
    }

    // ---- Alvo + área --------------------------------------------------------------------

    /** Ponto de saída de impactos com forma: centro da hitbox do alvo ou o ponto de mira. */
    private static Vec3 aimPoint(AbilityTargeting.AimResult aim) {
        // For an entity hit, the point is its feet position raised by half its hitbox height. A
        // 1.8-tall mob therefore gets a point 0.9 above its feet.
        if (aim.entity() != null) {
            return aim.entity().position().add(0.0, aim.entity().getBbHeight() * 0.5, 0.0);
        }
        // When nothing living was hit, the resolved aim point is used unchanged.
        return aim.point();
    }

    /**
     * Área de impacto centrada no alvo resolvido — a entidade bate de frente mesmo que a
     * hitbox não contenha o ponto de mira. Aplica dano + efeito extra uma vez por entidade.
     */
    private static void hurtInArea(ServerPlayer player, ServerLevel level, AbilityTargeting.AimResult aim,
            double radius, float damage, DamageSource source, Consumer<LivingEntity> extra) {
        // Entity ids already damaged by this call. They keep the directly aimed entity from being
        // hit a second time by the area scan.
        Set<Integer> hit = new HashSet<>();
        LivingEntity primary = aim.entity();
        // The aimed entity is hurt first and unconditionally, even if its hitbox lies outside the
        // box built below.
        if (primary != null && primary.isAlive()) {
            primary.hurt(source, damage);
            if (extra != null) {
                extra.accept(primary);
            }
            hit.add(primary.getId());
        }
        Vec3 center = aimPoint(aim);
        // The area is an axis-aligned cube reaching `radius` in every direction from the centre,
        // not a sphere. With radius 2, the box is 4×4×4 and its corners lie about 3.46 away.
        AABB area = new AABB(center, center).inflate(radius);
        // The caster and dead entities are filtered out. The primary target is handled separately
        // above.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, area, e -> e != player && e.isAlive())) {
            // `Set.add` returns false for an id already present, so each entity takes damage and
            // the extra effect at most once per cast.
            if (hit.add(e.getId())) {
                e.hurt(source, damage);
                if (extra != null) {
                    extra.accept(e);
                }
            }
        }
    }

    // ---- Ataques elementais ---------------------------------------------------------------

    private static boolean castFireBolt(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        // The casting pulse plays before targeting, so it shows even when the bolt hits nothing.
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.FIRE);
        AbilityTargeting.AimResult aim = AbilityTargeting.resolve(p, REACH);
        Vec3 end = aimPoint(aim);
        ClassAbilityFx.beam(l, p.getEyePosition(), end, ParticleTypes.FLAME, 8);
        // Base damage is 4 plus power before stat scaling. At power 5, `scaledMagicDamage`
        // receives 9.
        float dmg = ClassAbilityStatScaling.scaledMagicDamage(4.0F + tier, totals);
        double radius = 1.8 * ClassAbilityStatScaling.magicRadiusMultiplier(totals);
        // Every entity in the blast is also set on fire for 80 ticks, which is four seconds at the
        // standard 20 ticks per second.
        hurtInArea(p, l, aim, radius, dmg, p.damageSources().onFire(), e -> e.setRemainingFireTicks(80));
        ClassAbilityFx.impact(l, end, ClassAbilityFx.Theme.FIRE, tier);
        return true;
    }

    /**
     * Same aimed blast pattern as the fire bolt, but it uses magic damage and a blast radius that
     * grows with power.
     */
    private static boolean castLightning(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.LIGHTNING);
        AbilityTargeting.AimResult aim = AbilityTargeting.resolve(p, REACH);
        Vec3 end = aimPoint(aim);
        ClassAbilityFx.beam(l, p.getEyePosition(), end, ParticleTypes.ELECTRIC_SPARK, 8);
        float dmg = ClassAbilityStatScaling.scaledMagicDamage(4.0F + tier, totals);
        // The radius grows 0.1 per power point before the multiplier. At power 5 the base is 3.0,
        // and a multiplier of 1.2 makes it 3.6.
        double radius = (2.5 + tier * 0.10) * ClassAbilityStatScaling.magicRadiusMultiplier(totals);
        hurtInArea(p, l, aim, radius, dmg, p.damageSources().magic(), e -> e.setRemainingFireTicks(30));
        ClassAbilityFx.impact(l, end, ClassAbilityFx.Theme.LIGHTNING, tier);
        return true;
    }

    /**
     * Pushes everything in front of the caster away without dealing damage. Targets are found in
     * the box between the eye and a point 6 blocks along the look direction, widened by 2 × the
     * magic radius multiplier.
     */
    private static boolean castWindGust(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.WIND);
        Vec3 look = p.getLookAngle().normalize();
        Vec3 from = p.getEyePosition();
        AABB cone = new AABB(from, from.add(look.scale(6.0)))
                .inflate(2.0 * ClassAbilityStatScaling.magicRadiusMultiplier(totals));
        // Push strength grows 0.12 per power point and then scales with the knockback multiplier.
        // At power 5 with a multiplier of 1, the strength is 1.4.
        double push = (0.8 + tier * 0.12) * ClassAbilityStatScaling.knockbackMultiplier(totals);
        for (LivingEntity e : l.getEntitiesOfClass(LivingEntity.class, cone, e -> e != p && e.isAlive())) {
            Vec3 vel = look.scale(push);
            // Only the look vector's horizontal parts carry the push strength. The vertical lift
            // is a fixed `0.25 + 0.03 × power` whatever the pitch, so looking down still lifts
            // targets.
            e.push(vel.x, 0.25 + tier * 0.03, vel.z);
            // Setting `hurtMarked` makes the server send the new velocity to clients; without it
            // the push may not show on the target's client.
            e.hurtMarked = true;
        }
        ClassAbilityFx.beam(l, from, from.add(look.scale(6.0)), ParticleTypes.CLOUD, 8);
        ClassAbilityFx.impact(l, from.add(look.scale(4.0)), ClassAbilityFx.Theme.WIND, tier);
        return true;
    }

    // ---- Self (sem necessidade de alvo) — não tocam na área de mira ------------------------

    private static boolean castFrostNova(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.ARCANE);
        // The nova is centred on the caster's own hitbox. At power 5, the box grows by 4.5 × the
        // multiplier on every side.
        AABB area = p.getBoundingBox().inflate((4.0 + tier * 0.10) * ClassAbilityStatScaling.magicRadiusMultiplier(totals));
        int slowTicks = ClassAbilityStatScaling.scaledDuration(60, totals);
        int weakTicks = ClassAbilityStatScaling.scaledDuration(40, totals);
        for (LivingEntity e : l.getEntitiesOfClass(LivingEntity.class, area, e -> e != p && e.isAlive())) {
            // Slowness uses amplifier 1 (Slowness II) and weakness uses amplifier 0. In these
            // effect instances, false means not ambient and the two true values show particles and
            // the icon.
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, slowTicks, 1, false, true, true));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, weakTicks, 0, false, true, true));
            // The damage is recomputed for each target but comes out the same every time, since it
            // depends only on power and totals.
            e.hurt(p.damageSources().magic(), ClassAbilityStatScaling.scaledMagicDamage(2.0F + tier * 0.5f, totals));
        }
        // The snowflake ring radius is only visual. It grows with power but does not use the
        // totals multiplier applied to the hit area.
        ClassAbilityFx.ring(l, p.position(), 3.5 + tier * 0.08, ParticleTypes.SNOWFLAKE, 8);
        ClassAbilityFx.impact(l, p.position(), ClassAbilityFx.Theme.ARCANE, tier);
        return true;
    }

    /**
     * Heals the caster directly for a scaled `4 + power` and adds a short Regeneration I. It needs
     * no target.
     */
    private static boolean castHealSelf(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.HEAL);
        // At power 5, `scaledHeal` receives 9 health points, that is four and a half hearts before
        // scaling.
        p.heal(ClassAbilityStatScaling.scaledHeal(4.0F + tier, totals));
        p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, ClassAbilityStatScaling.scaledDuration(40, totals), 0, false, true, true));
        ClassAbilityFx.impact(l, p.position().add(0, 1.0, 0), ClassAbilityFx.Theme.HEAL, tier);
        return true;
    }

    /**
     * Shared path for the three aura buffs. The caller supplies the effect, base duration, base
     * amplifier and theme; the kind is passed only to look up its stat bonus amplifier.
     */
    private static boolean castSelfEffect(ServerPlayer p, ServerLevel l, ClassAbilityKind kind,
            Holder<MobEffect> effect,
            int baseTicks, int baseAmp, float tier, ClassAbilityFx.Theme theme, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, theme);
        // The amplifier is the base, plus 1 at power 7 or more, plus the totals bonus, clamped to
        // 0..255. For example, base 2 at power 7.5 with bonus 1 gives 4 (level V). A negative base
        // such as tier 0's -1 clamps to 0.
        int amp = Math.min(255, Math.max(0, baseAmp + (tier >= 7 ? 1 : 0)
                + ClassAbilityStatScaling.bonusAmplifier(totals, kind)));
        p.addEffect(new MobEffectInstance(effect, ClassAbilityStatScaling.scaledDuration(baseTicks, totals), amp, false, true, true));
        ClassAbilityFx.impact(l, p.position().add(0, 1.0, 0), theme, tier);
        return true;
    }

    /**
     * Teleports the caster along the full look vector, vertical part included. Looking up or down
     * therefore moves the caster up or down as well as forward.
     */
    private static boolean castShadowStep(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.SHADOW);
        Vec3 look = p.getLookAngle().normalize();
        // At power 4 with no stat bonus, the step is 4 + 1 = 5 blocks.
        double distance = 4.0 + tier * 0.25 + ClassAbilityStatScaling.stepDistanceBonus(totals);
        Vec3 to = p.position().add(look.scale(distance));
        p.teleportTo(to.x, to.y, to.z);
        // Clearing fall distance after the teleport keeps any fall built up before the step from
        // hurting the caster on landing.
        p.resetFallDistance();
        // The impact is drawn at the new position at half the power, so the particle burst is
        // smaller than on attacks.
        ClassAbilityFx.impact(l, p.position(), ClassAbilityFx.Theme.SHADOW, tier * 0.5f);
        return true;
    }

    // ---- Vampirismo / AoE -----------------------------------------------------------------

    private static boolean castLifeDrain(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.BLOOD);
        // Only the living entity under the crosshair within 12 blocks counts. There is no area
        // damage.
        LivingEntity target = AbilityTargeting.crosshairLiving(p, 12.0);
        float dmg = ClassAbilityStatScaling.scaledMagicDamage(3.0F + tier, totals);
        if (target != null) {
            ClassAbilityFx.beam(l, p.getEyePosition(), target.getEyePosition(), ParticleTypes.SOUL, 8);
            target.hurt(p.damageSources().magic(), dmg);
            // The heal is half the damage already dealt, then scaled again as a heal. A hit of 8
            // passes 4 to `scaledHeal`.
            p.heal(ClassAbilityStatScaling.scaledHeal(dmg * 0.5f, totals));
            ClassAbilityFx.impact(l, target.position(), ClassAbilityFx.Theme.BLOOD, tier);
        } else {
            // A miss still heals a quarter of the would-be damage, and the cast still returns
            // true. A would-be hit of 8 passes 2 to `scaledHeal`.
            p.heal(ClassAbilityStatScaling.scaledHeal(dmg * 0.25f, totals));
            ClassAbilityFx.impact(l, p.position().add(0, 1.0, 0), ClassAbilityFx.Theme.BLOOD, tier * 0.6f);
        }
        return true;
    }

    /**
     * Poison blast at the aim point. Its damage and poison both go through `hurtInArea`, so each
     * entity gets them once.
     */
    private static boolean castPoisonCloud(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.POISON);
        AbilityTargeting.AimResult aim = AbilityTargeting.resolve(p, REACH);
        Vec3 center = aimPoint(aim);
        int poison = ClassAbilityStatScaling.scaledDuration(80, totals);
        // The poison amplifier is 1 at power 6 or more, plus the totals bonus, capped at 255. The
        // duration starts from 80 ticks before scaling.
        int poisonAmp = Math.min(255, (tier >= 6 ? 1 : 0)
                + ClassAbilityStatScaling.bonusAmplifier(totals, ClassAbilityKind.POISON_CLOUD));
        float dmg = ClassAbilityStatScaling.scaledMagicDamage(2.0F + tier * 0.4f, totals);
        // The radius is a fixed 2.5 × the magic multiplier. Power affects only damage and
        // amplifier here.
        double radius = 2.5 * ClassAbilityStatScaling.magicRadiusMultiplier(totals);
        hurtInArea(p, l, aim, radius, dmg, p.damageSources().magic(),
                e -> e.addEffect(new MobEffectInstance(MobEffects.POISON, poison, poisonAmp, false, true, true)));
        ClassAbilityFx.impact(l, center, ClassAbilityFx.Theme.POISON, tier);
        return true;
    }

    /**
     * Single-target hit on the aimed entity within 16 blocks. Missing still plays the impact at
     * the aim point and returns true.
     */
    private static boolean castHolySmite(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.HOLY);
        AbilityTargeting.AimResult aim = AbilityTargeting.resolve(p, 16.0);
        LivingEntity target = aim.entity();
        float dmg = ClassAbilityStatScaling.scaledMagicDamage(5.0F + tier, totals);
        if (target != null) {
            // Entities whose heal and harm are inverted get extra damage equal to a scaled half of
            // the hit. Base damage 10 gains `scaledHeal(5)` on top before the hurt.
            if (target.isInvertedHealAndHarm()) {
                dmg += ClassAbilityStatScaling.scaledHeal(dmg * 0.5f, totals);
            }
            target.hurt(p.damageSources().magic(), dmg);
        }
        Vec3 at = aimPoint(aim);
        ClassAbilityFx.impact(l, at, ClassAbilityFx.Theme.HOLY, tier);
        return true;
    }

    /**
     * Physical ring slam around the caster. It damages every living entity in the box and throws
     * each one outward from the caster.
     */
    private static boolean castKnockbackSlam(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.PHYSICAL);
        // The area uses the physical radius multiplier, unlike the magic novas. At power 5 the
        // base reach is 4.0 before the multiplier.
        AABB area = p.getBoundingBox().inflate((3.5 + tier * 0.10) * ClassAbilityStatScaling.physicalRadiusMultiplier(totals));
        float dmg = ClassAbilityStatScaling.scaledPhysicalDamage(3.0F + tier * 0.6f, totals);
        // The outward push strength grows 0.08 per power point and is scaled by knockback. The
        // vertical lift stays fixed at 0.35.
        double push = (0.9 + tier * 0.08) * ClassAbilityStatScaling.knockbackMultiplier(totals);
        for (LivingEntity e : l.getEntitiesOfClass(LivingEntity.class, area, e -> e != p && e.isAlive())) {
            // `playerAttack` credits the caster as the attacker, so the damage counts as a player
            // hit rather than magic.
            e.hurt(p.damageSources().playerAttack(p), dmg);
            // The direction points from the caster to the target, so each entity is pushed
            // straight away from the caster's position.
            Vec3 dir = e.position().subtract(p.position()).normalize();
            e.push(dir.x * push, 0.35, dir.z * push);
            e.hurtMarked = true;
        }
        ClassAbilityFx.impact(l, p.position(), ClassAbilityFx.Theme.PHYSICAL, tier);
        return true;
    }

    // ---- Mais ataques e controle ----------------------------------------------------------

    private static boolean castArcaneOrb(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        // Same aimed-blast shape as the fire bolt, but with magic damage and no extra per-target
        // effect, which is why null is passed as the consumer.
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.ARCANE);
        AbilityTargeting.AimResult aim = AbilityTargeting.resolve(p, REACH);
        Vec3 end = aimPoint(aim);
        ClassAbilityFx.beam(l, p.getEyePosition(), end, ParticleTypes.WITCH, 8);
        float dmg = ClassAbilityStatScaling.scaledMagicDamage(5.0F + tier, totals);
        // At power 5, the base radius is 2.5 + 0.4 = 2.9 before the multiplier.
        double radius = (2.5 + tier * 0.08) * ClassAbilityStatScaling.magicRadiusMultiplier(totals);
        hurtInArea(p, l, aim, radius, dmg, p.damageSources().magic(), null);
        ClassAbilityFx.impact(l, end, ClassAbilityFx.Theme.ARCANE, tier);
        return true;
    }

    /**
     * Single target under the crosshair within 10 blocks. It returns true on a miss, so execute
     * reports success although nothing was affected.
     */
    private static boolean castWitherTouch(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.POISON);
        LivingEntity target = AbilityTargeting.crosshairLiving(p, 10.0);
        if (target != null) {
            ClassAbilityFx.beam(l, p.getEyePosition(), target.getEyePosition(), ParticleTypes.SOUL_FIRE_FLAME, 8);
            // The Wither amplifier is 1 at power 6 or more, plus the totals bonus, capped at 255.
            int witherAmp = Math.min(255, (tier >= 6 ? 1 : 0)
                    + ClassAbilityStatScaling.bonusAmplifier(totals, ClassAbilityKind.WITHER_TOUCH));
            // The effect is added before the hurt, so the target already carries Wither when the
            // direct damage lands.
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, ClassAbilityStatScaling.scaledDuration(60, totals), witherAmp, false, true, true));
            target.hurt(p.damageSources().magic(), ClassAbilityStatScaling.scaledMagicDamage(2.0F + tier * 0.5f, totals));
            ClassAbilityFx.impact(l, target.position(), ClassAbilityFx.Theme.POISON, tier);
        }
        return true;
    }

    /**
     * Applies Weakness to everything around the caster and deals no damage.
     */
    private static boolean castWeaknessWave(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.SHADOW);
        AABB area = p.getBoundingBox().inflate(5.0 * ClassAbilityStatScaling.magicRadiusMultiplier(totals));
        int weakness = ClassAbilityStatScaling.scaledDuration(80, totals);
        // The amplifier becomes 1 at power 5 or more, a lower threshold than poison cloud or
        // wither touch, before the totals bonus.
        int amp = Math.min(255, (tier >= 5 ? 1 : 0)
                + ClassAbilityStatScaling.bonusAmplifier(totals, ClassAbilityKind.WEAKNESS_WAVE));
        for (LivingEntity e : l.getEntitiesOfClass(LivingEntity.class, area, e -> e != p && e.isAlive())) {
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, weakness, amp, false, true, true));
        }
        ClassAbilityFx.impact(l, p.position().add(0, 1.0, 0), ClassAbilityFx.Theme.SHADOW, tier);
        return true;
    }

    /**
     * Grants the caster Resistance now and queues thorn damage against nearby enemies instead of
     * hurting them in this call.
     */
    private static boolean castThornVolley(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.NATURE);
        // The Resistance amplifier is only the totals bonus; power affects just the reflected
        // damage below.
        p.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, ClassAbilityStatScaling.scaledDuration(60, totals),
                ClassAbilityStatScaling.bonusAmplifier(totals, ClassAbilityKind.THORN_VOLLEY), false, true, true));
        // Dano refletido agendado via DeferredCombatHelper. O castador fica fora da área.
        AABB area = p.getBoundingBox().inflate(4.0 * ClassAbilityStatScaling.physicalRadiusMultiplier(totals));
        // Reflected damage is 2 plus half the power, scaled as physical damage. At power 4 that
        // gives 4.0 before scaling.
        float reflected = ClassAbilityStatScaling.scaledPhysicalDamage(2.0F + tier * 0.5f, totals);
        // A snapshot of the entities in range at cast time. Anything that walks in later is not
        // part of the scheduled volley.
        List<LivingEntity> targets = new ArrayList<>();
        for (LivingEntity e : l.getEntitiesOfClass(LivingEntity.class, area, e -> e != p && e.isAlive())) {
            targets.add(e);
        }
        // All damage for this ability happens inside `DeferredCombatHelper`; this method only
        // hands over the caster, targets and amount.
        DeferredCombatHelper.scheduleThornsVolley(p, targets, reflected);
        ClassAbilityFx.impact(l, p.position(), ClassAbilityFx.Theme.NATURE, tier);
        return true;
    }

    /**
     * Physical quake around the caster: damage plus Slowness II on every living entity in range.
     */
    private static boolean castEarthQuake(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.PHYSICAL);
        AABB area = p.getBoundingBox().inflate(4.5 * ClassAbilityStatScaling.physicalRadiusMultiplier(totals));
        // Damage grows 0.7 per power point from 3. Power 5 gives 6.5 before physical scaling.
        float dmg = ClassAbilityStatScaling.scaledPhysicalDamage(3.0F + tier * 0.7f, totals);
        int slow = ClassAbilityStatScaling.scaledDuration(40, totals);
        for (LivingEntity e : l.getEntitiesOfClass(LivingEntity.class, area, e -> e != p && e.isAlive())) {
            e.hurt(p.damageSources().playerAttack(p), dmg);
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, slow, 1, false, true, true));
        }
        ClassAbilityFx.impact(l, p.position(), ClassAbilityFx.Theme.PHYSICAL, tier);
        return true;
    }

    // ---- Self buffs (sem alvo) ---------------------------------------------------------

    private static boolean castGoldRush(ServerPlayer p, ServerLevel l, float tier, int t, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.ARCANE);
        // Tier 1 gives amplifier 0 and tier 3 gives 2. Tier 0 is clamped to 0 before the totals
        // bonus is added, and the sum is capped at 255.
        int luckAmp = Math.min(255, Math.max(0, t - 1)
                + ClassAbilityStatScaling.bonusAmplifier(totals, ClassAbilityKind.GOLD_RUSH));
        p.addEffect(new MobEffectInstance(MobEffects.LUCK, ClassAbilityStatScaling.scaledDuration(160, totals), luckAmp, false, true, true));
        // Absorption and Haste always use amplifier 0. Only their durations scale with the totals.
        p.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, ClassAbilityStatScaling.scaledDuration(100, totals), 0, false, true, true));
        p.addEffect(new MobEffectInstance(MobEffects.HASTE, ClassAbilityStatScaling.scaledDuration(80, totals), 0, false, true, true));
        ClassAbilityFx.impact(l, p.position().add(0, 1.0, 0), ClassAbilityFx.Theme.ARCANE, tier);
        return true;
    }

    /**
     * Self buff like gold rush. It uses the int tier for the Strength amplifier and the float
     * power only for the heal amount and particles.
     */
    private static boolean castInspire(ServerPlayer p, ServerLevel l, float tier, int t, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.HOLY);
        p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, ClassAbilityStatScaling.scaledDuration(60, totals), 0, false, true, true));
        int strengthAmp = Math.min(255, Math.max(0, t - 1)
                + ClassAbilityStatScaling.bonusAmplifier(totals, ClassAbilityKind.INSPIRE));
        p.addEffect(new MobEffectInstance(MobEffects.STRENGTH, ClassAbilityStatScaling.scaledDuration(100, totals), strengthAmp, false, true, true));
        // The heal is 2 plus half the power. Power 4 passes 4.0 to `scaledHeal`.
        p.heal(ClassAbilityStatScaling.scaledHeal(2.0F + tier * 0.5f, totals));
        ClassAbilityFx.burst(l, p.position().add(0, 1.2, 0), ParticleTypes.NOTE, 4);
        ClassAbilityFx.impact(l, p.position().add(0, 1.0, 0), ClassAbilityFx.Theme.HOLY, tier);
        return true;
    }

    // ---- Utilidades -------------------------------------------------------------------

    private static boolean castArrowVolley(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.PHYSICAL);
        // The first shot's target is resolved once before the loop. Later shots resolve the
        // crosshair again at the same 24-block range.
        LivingEntity target = AbilityTargeting.crosshairLiving(p, 24.0);
        float dmg = ClassAbilityStatScaling.scaledPhysicalDamage(3.0F + tier * 0.5f, totals);
        // Power 7 or more fires three shots; anything lower fires two.
        int shots = tier >= 7 ? 3 : 2;
        LivingEntity lastHit = null;
        for (int i = 0; i < shots; i++) {
            LivingEntity next = (i == 0) ? target : AbilityTargeting.crosshairLiving(p, 24.0);
            if (next != null) {
                ClassAbilityFx.beam(l, p.getEyePosition(), next.getEyePosition(), ParticleTypes.CRIT, 6);
                // A hurt starts the target's damage-immunity window. Clearing `invulnerableTime`
                // when the same entity is hit again lets each extra shot deal its damage instead
                // of being absorbed by that window.
                if (next == lastHit) {
                    next.invulnerableTime = 0;
                }
                // The arrow damage source has no arrow entity and names the caster as the shooter.
                next.hurt(p.damageSources().arrow(null, p), dmg);
                lastHit = next;
            }
        }
        // This ability plays no impact particles, and it returns true even when every shot missed.
        return true;
    }

    // ---- Legendárias ----------------------------------------------------------------

    /** Explosão Infernal: explosão de fogo na mira com dano de fogo e incêndio. */
    private static boolean castInfernalBurst(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        // Follows the same pattern as the fire bolt, without a beam. It uses the infernal theme
        // and a fixed 3.0 × multiplier radius.
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.INFERNAL);
        AbilityTargeting.AimResult aim = AbilityTargeting.resolve(p, REACH);
        Vec3 center = aimPoint(aim);
        float dmg = ClassAbilityStatScaling.scaledMagicDamage(4.0F + tier, totals);
        double radius = 3.0 * ClassAbilityStatScaling.magicRadiusMultiplier(totals);
        hurtInArea(p, l, aim, radius, dmg, p.damageSources().onFire(), e -> e.setRemainingFireTicks(80));
        ClassAbilityFx.impact(l, center, ClassAbilityFx.Theme.INFERNAL, tier);
        return true;
    }

    /** Névoa de Sangue: névoa ao redor com veneno + drenagem leve de vida. */
    private static boolean castBloodMist(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.BLOOD);
        // The mist is centred on the caster's own hitbox, not on the aim point.
        AABB area = p.getBoundingBox().inflate(4.0 * ClassAbilityStatScaling.magicRadiusMultiplier(totals));
        int poison = ClassAbilityStatScaling.scaledDuration(60, totals);
        for (LivingEntity e : l.getEntitiesOfClass(LivingEntity.class, area, e -> e != p && e.isAlive())) {
            e.addEffect(new MobEffectInstance(MobEffects.POISON, poison, 0, false, true, true));
            e.hurt(p.damageSources().magic(), ClassAbilityStatScaling.scaledMagicDamage(2.0F + tier * 0.5f, totals));
        }
        // The self-heal is a flat amount from power and does not depend on how many entities were
        // hit.
        p.heal(ClassAbilityStatScaling.scaledHeal(1.0F + tier * 0.3f, totals));
        ClassAbilityFx.impact(l, p.position().add(0, 1.0, 0), ClassAbilityFx.Theme.BLOOD, tier);
        return true;
    }

    /** Fenda do Abismo: perfuração sombria no alvo resolvido + cegueira na área. */
    private static boolean castAbyssRift(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        // Largest aimed blast here, with radius 3.5 × the magic multiplier. Every entity hit is
        // also blinded.
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.ABYSS);
        AbilityTargeting.AimResult aim = AbilityTargeting.resolve(p, REACH);
        Vec3 center = aimPoint(aim);
        float dmg = ClassAbilityStatScaling.scaledMagicDamage(5.0F + tier, totals);
        // Blindness starts from 40 ticks before scaling and is applied through the per-entity
        // consumer, so each target gets it once.
        int blindness = ClassAbilityStatScaling.scaledDuration(40, totals);
        double radius = 3.5 * ClassAbilityStatScaling.magicRadiusMultiplier(totals);
        hurtInArea(p, l, aim, radius, dmg, p.damageSources().magic(),
                e -> e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, blindness, 0, false, true, true)));
        ClassAbilityFx.impact(l, center, ClassAbilityFx.Theme.ABYSS, tier);
        return true;
    }

    // ---- NÉCRO — Summons --------------------------------------------------------------

    /** Invocar Faísca: buff temporário de Força (sem invocação real). */
    private static boolean castSummonSpark(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        // Despite the summon kind, no entity is created; the caster only gets Strength with the
        // totals bonus as its amplifier.
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.ARCANE);
        int strengthAmp = ClassAbilityStatScaling.bonusAmplifier(totals, ClassAbilityKind.SUMMON_SPARK);
        p.addEffect(new MobEffectInstance(MobEffects.STRENGTH, ClassAbilityStatScaling.scaledDuration(80, totals), strengthAmp, false, true, true));
        ClassAbilityFx.impact(l, p.position().add(0, 1.0, 0), ClassAbilityFx.Theme.ARCANE, tier);
        return true;
    }

    /** Legião de Wither: invoca até 10 Wither Skeletons ao redor. */
    private static boolean castSummonWitherLegion(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        // The ten positions are spread evenly on a circle, 36 degrees apart, starting on the +X
        // axis.
        int count = 10;
        float summonBonus = ClassAbilityStatScaling.summonDamageBonus(totals);
        // The multiplier adds only half of itself to a base of 4. A multiplier of 1.0 gives a
        // circle radius of 4.5.
        double radius = 4.0 + ClassAbilityStatScaling.magicRadiusMultiplier(totals) * 0.5;
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            double angle = 2.0 * Math.PI * i / count;
            double sx = p.getX() + Math.cos(angle) * radius;
            double sz = p.getZ() + Math.sin(angle) * radius;
            // `create` can return null, in which case that slot is skipped and not counted.
            Mob skeleton = EntityType.WITHER_SKELETON.create(l, EntitySpawnReason.MOB_SUMMONED);
            if (skeleton != null) {
                // Each mob is placed at the caster's height and facing, and is configured as the
                // caster's summon before `addFreshEntity`. It therefore enters the level already
                // positioned and owned.
                skeleton.snapTo(sx, p.getY(), sz, p.getYRot(), 0.0F);
                SummonedMobHelper.configure(skeleton, p.getUUID(), summonBonus);
                if (l.addFreshEntity(skeleton)) {
                    spawned++;
                }
            }
        }
        // If not one mob was added, the cast reports failure and plays no particles. The caster
        // pulse comes only after spawning, unlike the attack abilities.
        if (spawned <= 0) {
            return false;
        }
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.SHADOW);
        ClassAbilityFx.impact(l, p.position().add(0, 1.0, 0), ClassAbilityFx.Theme.ABYSS, tier);
        return true;
    }

    /** Legião de Mortos-Vivos: invoca até 10 Zombies ao redor. */
    private static boolean castSummonZombieLegion(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        // Same ring layout as the wither legion: ten zombies, 36 degrees apart, with radius 4 +
        // half the multiplier.
        int count = 10;
        float summonBonus = ClassAbilityStatScaling.summonDamageBonus(totals);
        double radius = 4.0 + ClassAbilityStatScaling.magicRadiusMultiplier(totals) * 0.5;
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            double angle = 2.0 * Math.PI * i / count;
            double sx = p.getX() + Math.cos(angle) * radius;
            double sz = p.getZ() + Math.sin(angle) * radius;
            // A null from `create` skips that slot without stopping the loop.
            Mob zombie = EntityType.ZOMBIE.create(l, EntitySpawnReason.MOB_SUMMONED);
            if (zombie != null) {
                zombie.snapTo(sx, p.getY(), sz, p.getYRot(), 0.0F);
                SummonedMobHelper.configure(zombie, p.getUUID(), summonBonus);
                if (l.addFreshEntity(zombie)) {
                    spawned++;
                }
            }
        }
        // Zero successful spawns returns false and skips the particle effects.
        if (spawned <= 0) {
            return false;
        }
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.POISON);
        ClassAbilityFx.impact(l, p.position().add(0, 1.0, 0), ClassAbilityFx.Theme.BLOOD, tier);
        return true;
    }

    /** Invocar Matilha: até 10 lobos configurados como invocados e domesticados pelo dono. */
    private static boolean castSummonWolfLegion(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        // Same ten-point ring as the other legions. Each wolf is also tamed to the caster.
        int count = 10;
        float summonBonus = ClassAbilityStatScaling.summonDamageBonus(totals);
        double radius = 4.0 + ClassAbilityStatScaling.magicRadiusMultiplier(totals) * 0.5;
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            double angle = 2.0 * Math.PI * i / count;
            double sx = p.getX() + Math.cos(angle) * radius;
            double sz = p.getZ() + Math.sin(angle) * radius;
            Mob wolf = EntityType.WOLF.create(l, EntitySpawnReason.MOB_SUMMONED);
            if (wolf != null) {
                wolf.snapTo(sx, p.getY(), sz, p.getYRot(), 0.0F);
                SummonedMobHelper.configureBeast(wolf, p.getUUID(), summonBonus);
                // Only entities that are `TamableAnimal` get an owner reference to the caster and
                // the tamed flag. This happens before the wolf is added to the level.
                if (wolf instanceof TamableAnimal beast) {
                    beast.setOwnerReference(EntityReference.of(p));
                    beast.setTame(true, true);
                }
                if (l.addFreshEntity(wolf)) {
                    spawned++;
                }
            }
        }
        // Failure is reported only when no wolf at all was added.
        if (spawned <= 0) {
            return false;
        }
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.PHYSICAL);
        ClassAbilityFx.impact(l, p.position().add(0, 1.0, 0), ClassAbilityFx.Theme.NATURE, tier);
        return true;
    }

    /** Invocar Phantoms: até 8 phantoms em círculo, de 3 a 5 blocos acima do dono. */
    private static boolean castSummonPhantomLegion(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        // Eight slots, 45 degrees apart, on a circle of radius 5 + half the multiplier.
        int count = 8;
        // Phantoms get a flat 6 on top of the usual summon damage bonus.
        float summonBonus = ClassAbilityStatScaling.summonDamageBonus(totals) + 6.0f;
        double radius = 5.0 + ClassAbilityStatScaling.magicRadiusMultiplier(totals) * 0.5;
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            double angle = 2.0 * Math.PI * i / count;
            double sx = p.getX() + Math.cos(angle) * radius;
            double sz = p.getZ() + Math.sin(angle) * radius;
            // `i % 3` lifts the slots 3, 4, 5, 3, 4, 5, 3, 4 blocks above the caster. The flyers
            // are therefore spread over three heights.
            double sy = p.getY() + 3.0 + (i % 3);
            Mob phantom = EntityType.PHANTOM.create(l, EntitySpawnReason.MOB_SUMMONED);
            if (phantom != null) {
                phantom.snapTo(sx, sy, sz, p.getYRot(), 0.0F);
                SummonedMobHelper.configurePhantom(phantom, p.getUUID(), summonBonus);
                if (l.addFreshEntity(phantom)) {
                    spawned++;
                }
            }
        }
        // No phantom added means the cast fails without particles.
        if (spawned <= 0) {
            return false;
        }
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.SHADOW);
        ClassAbilityFx.impact(l, p.position().add(0, 2.0, 0), ClassAbilityFx.Theme.ABYSS, tier);
        return true;
    }

    /**
     * Ritual da Morte: mata toda entidade viva no raio, exceto o próprio caster, invulneráveis,
     * invocados do caster e jogadores em criativo/espectador. O dano letal é saneado antes do hurt();
     * se o alvo sobreviver, a vida é zerada.
     */
    private static boolean castShadowRitualKill(ServerPlayer p, ServerLevel l, float tier, RpgCatalog.Totals totals) {
        ClassAbilityFx.casterPulse(p, l, ClassAbilityFx.Theme.SHADOW);
        Vec3 center = p.position();
        // The area is a 40-block cube around the caster's feet, so entities near its corners,
        // beyond 20 blocks away, are included too.
        AABB area = new AABB(center, center).inflate(RITUAL_KILL_RADIUS);
        DamageSource source = p.damageSources().magic();
        UUID ownerId = p.getUUID();
        // `canRitualKill` does all the exclusion checks inside the entity query, so only eligible
        // targets are ever iterated.
        for (LivingEntity target : l.getEntitiesOfClass(LivingEntity.class, area, entity -> canRitualKill(p, entity, ownerId))) {
            float lethalDamage = CombatSafety.sanitizeDamage(RITUAL_KILL_DAMAGE);
            target.hurt(source, lethalDamage);
            // Garante a morte se algum mitigador reduzir o dano.
            if (target.isAlive()) {
                // Setting health to 0 runs only for targets still alive after the hurt.
                target.setHealth(0.0F);
            }
        }
        // The outer soul ring marks the full 20-block radius and the inner sculk ring sits at 11
        // blocks.
        ClassAbilityFx.ring(l, center, RITUAL_KILL_RADIUS, ParticleTypes.SOUL, 32);
        ClassAbilityFx.ring(l, center, RITUAL_KILL_RADIUS * 0.55, ParticleTypes.SCULK_SOUL, 20);
        ClassAbilityFx.burst(l, center.add(0.0, 1.2, 0.0), ParticleTypes.SMOKE, 48);
        ClassAbilityFx.impact(l, center.add(0.0, 1.0, 0.0), ClassAbilityFx.Theme.ABYSS, tier);
        return true;
    }

    /**
     * The filter for the ritual. The checks run in order and the first match excludes the entity.
     */
    private static boolean canRitualKill(ServerPlayer caster, LivingEntity target, UUID ownerId) {
        // The caster, dead entities and entities already removed from the level are never targets.
        if (target == caster || !target.isAlive() || target.isRemoved()) {
            return false;
        }
        if (target.isInvulnerable()) {
            return false;
        }
        // Mobs that `SummonedMobHelper` reports as summoned by this caster's UUID are spared, so
        // the caster's own legions survive the ritual.
        if (SummonedMobHelper.isSummonedBy(target, ownerId)) {
            return false;
        }
        // Non-players always pass this last check. A player passes only if they are neither in
        // creative nor in spectator mode.
        return !(target instanceof Player other) || (!other.isCreative() && !other.isSpectator());
    }

    /** Caminho Fantasma: teleporta para o destino resolvido por TuathaGhostPathHelper; falha se o caminho for inválido. */
    private static boolean castGhostPath(ServerPlayer p, ServerLevel l, int manaCostHint) {
        // All path checks and the destination come from `TuathaGhostPathHelper`. An invalid result
        // stops the cast before any movement.
        TuathaGhostPathHelper.PathResult path = TuathaGhostPathHelper.resolve(p);
        if (!path.valid()) {
            return false;
        }
        // The cast succeeds exactly when the helper's teleport reports success.
        return TuathaGhostPathHelper.teleport(p, l, path.destination());
    }
}
