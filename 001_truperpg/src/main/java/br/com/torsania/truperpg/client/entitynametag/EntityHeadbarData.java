/*
 * Captures what the head panel shows for one living entity: its name, level, whole-number health
 * and armor. For players, from() takes the name, level and protection from the client nametag
 * cache. For eligible mobs, it reads the level from their level attachment, and every other entity
 * gets level 0. This factory always sets showLevel to true.
 */
package br.com.torsania.truperpg.client.entitynametag;

import br.com.torsania.truperpg.moblevel.MobLevelAttachments;
import br.com.torsania.truperpg.moblevel.MobLevelHandler;
import br.com.torsania.truperpg.moblevel.MobLevelState;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public record EntityHeadbarData(String name, int level, boolean showLevel, int health, int maxHealth, int armor) {
	static EntityHeadbarData from(LivingEntity living) {
		// Health is rounded up, so an entity at 0.3 HP reads 1 rather than 0. Max health never
		// goes below 1.
		int health = Math.max(0, (int) Math.ceil(living.getHealth()));
		int maxHealth = Math.max(1, (int) Math.ceil(living.getMaxHealth()));
		int armor = resolveProtection(living);
		if (living instanceof Player player) {
			EntityNametagClientCache.PlayerInfo info = EntityNametagClientCache.resolve(player.getUUID(), player.getGameProfile().name());
			return new EntityHeadbarData(info.name(), info.level(), true, health, maxHealth, info.resolvedProtection(armor));
		}
		Component displayName = living.getDisplayName();
		// A missing or blank display name falls back to the entity type's description, so the
		// panel never shows an empty title.
		String name = displayName == null ? living.getType().getDescription().getString() : displayName.getString();
		if (name.isBlank()) {
			name = living.getType().getDescription().getString();
		}
		int mobLevel = 0;
		if (living instanceof Mob mob && MobLevelHandler.isEligible(mob)) {
			mobLevel = resolveMobLevel(mob);
		}
		return new EntityHeadbarData(name, mobLevel, true, health, maxHealth, armor);
	}

	private static int resolveProtection(LivingEntity living) {
		if (living == null) {
			return 0;
		}
		// Armor is floored and clamped at zero, so an attribute value of 7.9 shows as 7.
		return Math.max(0, (int) Math.floor(living.getAttributeValue(Attributes.ARMOR)));
	}

	private static int resolveMobLevel(Mob mob) {
		// A mob with no level attachment, or with one not yet initialized, reports level 0 instead
		// of a stale value.
		if (!mob.hasData(MobLevelAttachments.MOB_LEVEL)) {
			return 0;
		}
		MobLevelState state = mob.getData(MobLevelAttachments.MOB_LEVEL);
		if (!state.initialized()) {
			return 0;
		}
		return state.level();
	}
}
