/*
 * Links a minion to a chest in two steps with the wrench item. bindToMinion stores the minion's
 * UUID, dimension, block position and profession in a nested tag inside the stack's custom data,
 * and relabels the stack. tryLinkChest later reads that tag, looks the minion up in the player's
 * current level, checks ownership, chest validity and distance, and then calls
 * MinionChestLink.linkTo. A successful link, an unreadable UUID or a missing minion clears the tag
 * and restores the default name and lore. customRoot returns a copy, so every change is written
 * back with stack.set.
 */
package br.com.torsania.truperpg.minions;

import br.com.torsania.truperpg.world.WorldPermissions;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public final class MinionConfiguratorWrench {
	/**
	 * Only this key inside the custom data is replaced or removed, so other custom data on the
	 * stack survives binding and clearing.
	 */
	private static final String ROOT_TAG = "truperpg_minion_link";
	private static final String TAG_MINION_UUID = "MinionUuid";
	private static final String TAG_DIMENSION = "Dimension";
	private static final String TAG_MINION_X = "MinionX";
	private static final String TAG_MINION_Y = "MinionY";
	private static final String TAG_MINION_Z = "MinionZ";
	private static final String TAG_PROFESSION = "Profession";

	private MinionConfiguratorWrench() {
	}

	public static boolean isConfiguratorWrench(ItemStack stack) {
		return !stack.isEmpty() && stack.getItem() instanceof ItemMinionConfiguratorWrench;
	}

	/**
	 * Only a non-blank UUID string counts. The dimension and coordinates are not checked here.
	 */
	public static boolean isBound(ItemStack stack) {
		if (!isConfiguratorWrench(stack)) {
			return false;
		}
		CompoundTag link = linkTag(stack);
		return link.getString(TAG_MINION_UUID).filter(s -> !s.isBlank()).isPresent();
	}

	/**
	 * Overwrites any earlier binding. The dimension comes from the player's level, and the
	 * coordinates are a snapshot at bind time that is never refreshed if the minion moves.
	 * tryLinkChest finds the minion by UUID, not by these coordinates.
	 */
	public static void bindToMinion(ItemStack stack, MinionEntity minion, ServerPlayer player) {
		if (!isConfiguratorWrench(stack)) {
			return;
		}
		if (!(player.level() instanceof ServerLevel playerLevel)) {
			return;
		}
		BlockPosSnapshot pos = BlockPosSnapshot.of(minion);
		// The copy keeps any other custom data, and the whole root is written back below.
		CompoundTag root = customRoot(stack);
		CompoundTag link = new CompoundTag();
		link.putString(TAG_MINION_UUID, minion.getUUID().toString());
		link.putString(TAG_DIMENSION, dimensionId(playerLevel));
		link.putInt(TAG_MINION_X, pos.x());
		link.putInt(TAG_MINION_Y, pos.y());
		link.putInt(TAG_MINION_Z, pos.z());
		link.putString(TAG_PROFESSION, minion.getProfession().id());
		root.put(ROOT_TAG, link);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
		stack.set(DataComponents.CUSTOM_NAME,
				net.minecraft.network.chat.Component.translatable("item.truperpg.configurator_wrench.bound"));
		stack.set(DataComponents.LORE, new net.minecraft.world.item.component.ItemLore(buildBoundLore(minion, playerLevel)));
		player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
				"truperpg.minion.configurator.bound"));
	}

	/**
	 * Removes just the link tag, then resets the name and lore so the stack shows as unbound
	 * again.
	 */
	public static void clearBinding(ItemStack stack) {
		if (!isConfiguratorWrench(stack)) {
			return;
		}
		CompoundTag root = customRoot(stack);
		root.remove(ROOT_TAG);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
		applyDefaultPresentation(stack);
	}

	public static void applyDefaultPresentation(ItemStack stack) {
		stack.set(DataComponents.CUSTOM_NAME, Component.translatable("item.truperpg.configurator_wrench"));
		stack.set(DataComponents.LORE, new ItemLore(List.of(
				Component.translatable("truperpg.minion.configurator.lore.1"),
				Component.translatable("truperpg.minion.configurator.lore.2"))));
	}

	/**
	 * Checks run in order: bound, dimension, UUID, minion alive, ownership, chest, distance. Only
	 * an unreadable UUID, a missing minion or a successful link clears the binding. Wrong
	 * dimension, not owner, not a chest and too far keep it so the player can retry.
	 */
	public static boolean tryLinkChest(ServerPlayer player, ItemStack stack, BlockPos chestPos) {
		if (!isConfiguratorWrench(stack) || !isBound(stack)) {
			return false;
		}
		if (!(player.level() instanceof ServerLevel level)) {
			return false;
		}
		CompoundTag link = linkTag(stack);
		// A missing dimension reads as "" and never equals a real dimension id.
		String dimensionId = link.getString(TAG_DIMENSION).orElse("");
		if (!dimensionId(level).equals(dimensionId)) {
			player.sendSystemMessage(Component.translatable(
					"truperpg.minion.configurator.wrong_dimension",
					dimensionId));
			return false;
		}
		UUID minionUuid = parseUuid(link.getString(TAG_MINION_UUID).orElse("")).orElse(null);
		if (minionUuid == null) {
			player.sendSystemMessage(Component.translatable("truperpg.minion.configurator.invalid"));
			clearBinding(stack);
			return false;
		}
		// ServerLevel.getEntity only finds entities loaded in this level, so a minion in an
		// unloaded area counts as missing and the binding is cleared.
		net.minecraft.world.entity.Entity entity = level.getEntity(minionUuid);
		if (!(entity instanceof MinionEntity minion) || !minion.isAlive()) {
			player.sendSystemMessage(Component.translatable("truperpg.minion.configurator.minion_missing"));
			clearBinding(stack);
			return false;
		}
		// Either the minion's owner or a player allowed to manage worlds may link.
		if (!minion.isOwner(player) && !WorldPermissions.canManageWorlds(player)) {
			player.sendSystemMessage(Component.translatable("truperpg.minion.configurator.not_owner"));
			return false;
		}
		if (!MinionChestLink.isValidChestBlock(level, chestPos)) {
			player.sendSystemMessage(Component.translatable("truperpg.minion.configurator.not_chest"));
			return false;
		}
		// Repeats the range check from linkTo so the player gets a specific too-far message.
		// linkTo still checks again.
		if (minion.blockPosition().distSqr(chestPos) > (double) MinionChestLink.MAX_LINK_DISTANCE
				* MinionChestLink.MAX_LINK_DISTANCE) {
			player.sendSystemMessage(Component.translatable("truperpg.minion.configurator.too_far",
					MinionChestLink.MAX_LINK_DISTANCE));
			return false;
		}
		if (!MinionChestLink.linkTo(minion, chestPos)) {
			player.sendSystemMessage(Component.translatable("truperpg.minion.configurator.failed"));
			return false;
		}
		player.sendSystemMessage(Component.translatable("truperpg.minion.configurator.success",
				chestPos.getX(), chestPos.getY(), chestPos.getZ()));
		clearBinding(stack);
		return true;
	}

	/**
	 * Header, profession, world, bind-time coordinates and minion level, then the current chest
	 * only if one is linked, a blank line, and the click hint with the maximum distance.
	 */
	private static java.util.List<net.minecraft.network.chat.Component> buildBoundLore(MinionEntity minion, ServerLevel level) {
		BlockPosSnapshot pos = BlockPosSnapshot.of(minion);
		java.util.List<net.minecraft.network.chat.Component> lore = new java.util.ArrayList<>();
		lore.add(net.minecraft.network.chat.Component.translatable("truperpg.minion.configurator.lore.bound_header"));
		lore.add(net.minecraft.network.chat.Component.translatable("truperpg.minion.configurator.lore.profession",
				minion.getProfession().displayName()));
		lore.add(net.minecraft.network.chat.Component.translatable("truperpg.minion.configurator.lore.world",
				dimensionId(level)));
		lore.add(net.minecraft.network.chat.Component.translatable("truperpg.minion.configurator.lore.coords",
				pos.x(), pos.y(), pos.z()));
		lore.add(net.minecraft.network.chat.Component.translatable("truperpg.minion.configurator.lore.level",
				minion.getMinionLevel()));
		if (minion.getLinkedChest() != null) {
			var chest = minion.getLinkedChest();
			lore.add(net.minecraft.network.chat.Component.translatable(
					"truperpg.minion.configurator.lore.current_chest",
					chest.getX(), chest.getY(), chest.getZ()));
		}
		lore.add(net.minecraft.network.chat.Component.empty());
		lore.add(net.minecraft.network.chat.Component.translatable(
				"truperpg.minion.configurator.lore.click_chest",
				MinionChestLink.MAX_LINK_DISTANCE));
		return lore;
	}

	private static String dimensionId(ServerLevel level) {
		// The registry id of the level's dimension, such as "minecraft:overworld". It is stored in
		// the tag and compared later.
		return level.dimension().identifier().toString();
	}

	private static CompoundTag linkTag(ItemStack stack) {
		// A missing link tag yields a fresh empty compound, so reads return empty Optionals
		// instead of failing.
		return customRoot(stack).getCompound(ROOT_TAG).orElse(new CompoundTag());
	}

	private static CompoundTag customRoot(ItemStack stack) {
		CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		return data.copyTag();
	}

	/**
	 * Null, blank or malformed text gives an empty Optional instead of throwing.
	 */
	private static Optional<UUID> parseUuid(String raw) {
		if (raw == null || raw.isBlank()) {
			return Optional.empty();
		}
		try {
			return Optional.of(UUID.fromString(raw));
		} catch (IllegalArgumentException ignored) {
			return Optional.empty();
		}
	}

	/**
	 * Captures block coordinates once so the tag and the lore record the same position.
	 */
	private record BlockPosSnapshot(int x, int y, int z) {
		private static BlockPosSnapshot of(MinionEntity minion) {
			BlockPos pos = minion.blockPosition();
			return new BlockPosSnapshot(pos.getX(), pos.getY(), pos.getZ());
		}
	}
}
