/*
 * Gives each qualifying dropped item on the client at most one loot beam. An item gets a beam when
 * it joins the client level. Every 10 player ticks a scan within 48 blocks of the player also
 * catches items that got none on join, for example while particles were set to Minimal. SPAWNED
 * records entity ids that already got a beam, and an id is dropped when its entity leaves the
 * level.
 */
package br.com.torsania.truperpg.client.lootbeam;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class TrupeLootBeamHandler {
	/**
	 * inflate grows the player's bounding box by 48 blocks in every direction.
	 */
	private static final double RENDER_RANGE = 48.0D;
	/**
	 * Join, leave and tick callbacks share this set, so it is a concurrent key set.
	 */
	private static final Set<Integer> SPAWNED = ConcurrentHashMap.newKeySet();

	private TrupeLootBeamHandler() {
	}

	@SubscribeEvent
	public static void onEntityJoin(EntityJoinLevelEvent event) {
		if (!event.getLevel().isClientSide()) {
			return;
		}
		if (event.getEntity() instanceof ItemEntity itemEntity) {
			trySpawn(itemEntity);
		}
	}

	@SubscribeEvent
	public static void onEntityLeave(EntityLeaveLevelEvent event) {
		if (!event.getLevel().isClientSide()) {
			return;
		}
		if (event.getEntity() instanceof ItemEntity) {
			// Removing the id lets a later entity with the same id get a beam again.
			SPAWNED.remove(event.getEntity().getId());
		}
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		if (!TrupeLootBeam.isEnabled()) {
			return;
		}
		var mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null || mc.isPaused()) {
			return;
		}
		// Limits the scan to once every 10 ticks of the player's tick counter.
		if ((mc.player.tickCount % 10) != 0) {
			return;
		}
		AABB area = mc.player.getBoundingBox().inflate(RENDER_RANGE);
		for (ItemEntity item : mc.level.getEntitiesOfClass(ItemEntity.class, area, TrupeLootBeamHandler::isCandidate)) {
			trySpawn(item);
		}
	}

	private static void trySpawn(ItemEntity itemEntity) {
		if (!TrupeLootBeam.isEnabled() || !TrupeLootBeam.hasBeamRarity(itemEntity.getItem())) {
			return;
		}
		// add returns false when the id is already present, so a beam starts only once per id
		// until that entity leaves.
		if (!SPAWNED.add(itemEntity.getId())) {
			return;
		}
		TrupeLootBeam.play(itemEntity);
	}

	private static boolean isCandidate(ItemEntity item) {
		// Filters the scan to live, non-empty items whose rarity yields a color.
		return item.isAlive() && !item.getItem().isEmpty() && TrupeLootBeam.hasBeamRarity(item.getItem());
	}
}
