/*
 * Listens to block, interaction and combat events at high priority and cancels them when
 * RegionService.allows refuses the player the matching flag at the position. Only server-side
 * players are checked, so other entities pass through. Refusals of direct player actions also show
 * a translated denial message in the player's action bar.
 */
package br.com.torsania.truperpg.region;

import br.com.torsania.truperpg.TrupeNotify;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class RegionProtectionHandler {

    private RegionProtectionHandler() {
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreakBlock(BreakBlockEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // This handler and the left-click handler both use BLOCK_BREAK, so a denied player is
        // stopped when the click starts and again if a break still arrives.
        if (!RegionService.get().allows(player, event.getPos(), RegionFlag.BLOCK_BREAK)) {
            event.setCanceled(true);
            deny(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        // EntityPlaceEvent can come from any entity, but only players are subject to region rules
        // here.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!RegionService.get().allows(player, event.getPos(), RegionFlag.BLOCK_PLACE)) {
            event.setCanceled(true);
            deny(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!RegionService.get().allows(player, event.getPos(), RegionFlag.BLOCK_BREAK)) {
            event.setCanceled(true);
            deny(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Containers map to CHEST_ACCESS, and every other block, including a position with no
        // block entity (null), maps to USE. For example, right-clicking a chest checks
        // CHEST_ACCESS while a lever checks USE.
        RegionFlag flag = isContainer(event.getLevel().getBlockEntity(event.getPos()))
            ? RegionFlag.CHEST_ACCESS
            : RegionFlag.USE;
        if (!RegionService.get().allows(player, event.getPos(), flag)) {
            event.setCanceled(true);
            deny(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only player-versus-player hits are governed here; attacking mobs is never blocked.
        if (!(event.getTarget() instanceof ServerPlayer)) {
            return;
        }
        // The attacker's own position decides, not the target's. onIncomingDamage checks the same
        // hit from both sides.
        if (!RegionService.get().allows(player, player.blockPosition(), RegionFlag.PVP)) {
            event.setCanceled(true);
            deny(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        // First check: the attacker must be allowed PVP where they stand, and a refusal sends them
        // a message.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            if (!RegionService.get().allows(attacker, attacker.blockPosition(), RegionFlag.PVP)) {
                event.setCanceled(true);
                deny(attacker);
            }
        }
        // Second check: the victim's position can also forbid PVP, so a player inside a no-PVP
        // region is shielded from an attacker outside it. This cancel sends no message.
        if (event.getSource().getEntity() instanceof ServerPlayer
            && !RegionService.get().allows(victim, victim.blockPosition(), RegionFlag.PVP)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // With no position there is no block to check, so mining speed is left untouched.
        if (event.getPosition().isEmpty()) {
            return;
        }
        if (!RegionService.get().allows(player, event.getPosition().get(), RegionFlag.BLOCK_BREAK)) {
            // Cancelled without a message; the denial text comes from the left-click and break
            // handlers.
            event.setCanceled(true);
        }
    }

    private static boolean isContainer(BlockEntity blockEntity) {
        // Block entities of neither type, such as furnaces, fall back to USE.
        return blockEntity instanceof ChestBlockEntity
            || blockEntity instanceof RandomizableContainerBlockEntity;
    }

    private static void deny(ServerPlayer player) {
        // The translation key is resolved to a string on the server before it is sent.
        TrupeNotify.actionBar(player, Component.translatable("message.truperpg.region.denied").getString());
    }
}
