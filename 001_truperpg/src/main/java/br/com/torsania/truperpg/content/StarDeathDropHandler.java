/*
 * On every server-side player death, spawns one star-death item entity at the player's position
 * and gives it the normal pickup delay; the class is hooked onto the event bus through the
 * subscriber annotation, with no explicit registration.
 */
package br.com.torsania.truperpg.content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber(modid = "truperpg")
public final class StarDeathDropHandler {

	private StarDeathDropHandler() {
	}

	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		if (player.level().isClientSide()) {
			return;
		}

		// Half the eye height above the feet places the drop around the middle of the body.
		ItemEntity drop = new ItemEntity(
				player.level(),
				player.getX(),
				player.getY() + (player.getEyeHeight() * 0.5D),
				player.getZ(),
				new ItemStack(TrupeMaterialsBootstrap.STAR_DEATH.get())
		);
		// Without this call the default delay is not applied to the new entity.
		drop.setDefaultPickUpDelay();
		player.level().addFreshEntity(drop);
	}
}
