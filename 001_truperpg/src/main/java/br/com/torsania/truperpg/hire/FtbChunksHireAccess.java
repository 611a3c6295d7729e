/*
 * Relaxes FTB Chunks claim privacy on a party so that allies can interact with and edit its
 * claims, without linking against FTB Chunks. The property constants are looked up by reflection
 * from their class name, and each one found is switched from PRIVATE to ALLIES on the team.
 * ensureAllyClaimAccess loops over the field names, resolveChunksProperty fetches each property,
 * and relaxPrivacy changes and syncs one of them. The team is marked dirty once if anything
 * changed.
 */
package br.com.torsania.truperpg.hire;

import br.com.torsania.truperpg.TrupeRpg;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.PrivacyMode;
import dev.ftb.mods.ftbteams.api.property.PrivacyProperty;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;

/**
 * Compatibilidade com FTB Chunks para claims em contratos onde o prestador entra como aliado.
 */
public final class FtbChunksHireAccess {

	/**
	 * Only the class name is held as a string, so this class still loads when FTB Chunks is
	 * absent.
	 */
	private static final String FTB_CHUNKS_PROPERTIES = "dev.ftb.mods.ftbchunks.api.FTBChunksProperties";

	/**
	 * Static field names on that class; a missing field, or one that is not a PrivacyProperty, is
	 * skipped.
	 */
	private static final String[] CLAIM_PRIVACY_FIELDS = {
		"BLOCK_INTERACT_MODE",
		"BLOCK_EDIT_MODE",
		"BLOCK_EDIT_AND_INTERACT_MODE",
		"ENTITY_INTERACT_MODE"
	};

	private FtbChunksHireAccess() {
	}

	public static boolean isAvailable() {
		return ModList.get().isLoaded("ftbchunks");
	}

	/**
	 * Garante que claims da party FTB permitam aliados interagir/construir.
	 */
	public static boolean ensureAllyClaimAccess(MinecraftServer server, Team team) {
		if (!isAvailable() || team == null) {
			return false;
		}

		boolean changed = false;
		for (String fieldName : CLAIM_PRIVACY_FIELDS) {
			PrivacyProperty property = resolveChunksProperty(fieldName);
			if (property == null) {
				continue;
			}
			// Uses |= so every property is visited; a short-circuit || would stop after the first
			// change.
			changed |= relaxPrivacy(server, team, property);
		}

		if (changed) {
			team.markDirty();
			TrupeRpg.LOGGER.info("Claims FTB da party {} ajustados para permitir aliados.", team.getShortName());
		}

		return changed;
	}

	private static PrivacyProperty resolveChunksProperty(String fieldName) {
		try {
			Class<?> propsClass = Class.forName(FTB_CHUNKS_PROPERTIES);
			Object value = propsClass.getField(fieldName).get(null);
			if (!(value instanceof PrivacyProperty property)) {
				return null;
			}
			return property;
		} catch (Exception error) {
			TrupeRpg.LOGGER.debug("Propriedade FTB Chunks {} indisponivel: {}", fieldName, error.getMessage());
			return null;
		}
	}

	private static boolean relaxPrivacy(MinecraftServer server, Team team, PrivacyProperty property) {
		try {
			PrivacyMode current = (PrivacyMode) team.getProperty(property);
			// Only PRIVATE is widened; a team already on ALLIES or a more open mode reports false
			// for that property.
			if (current != PrivacyMode.PRIVATE) {
				return false;
			}
			team.setProperty(property, PrivacyMode.ALLIES);
			team.syncOnePropertyToAll(server, property, PrivacyMode.ALLIES);
			return true;
		} catch (Exception error) {
			TrupeRpg.LOGGER.debug("Propriedade FTB Chunks {} indisponivel: {}", property, error.getMessage());
			return false;
		}
	}

}
