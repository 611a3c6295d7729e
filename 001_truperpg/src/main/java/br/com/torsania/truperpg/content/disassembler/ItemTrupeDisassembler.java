/*
 * A single-stack, fire-resistant, unbreakable multi-tool whose behaviour depends on a mode stored
 * on the stack through TrupeDisassemblerStorage. Sneak-use cycles the mode. Use on dirt-like
 * blocks tills a 3x3 area. The mode sets the mining speed, and in VEIN mode, breaking a block
 * hands it to the vein miner on the server. Most entry points call ensureInitialized before
 * reading the mode.
 */
package br.com.torsania.truperpg.content.disassembler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class ItemTrupeDisassembler extends Item {

	/**
	 * Built once at class load; copyOf makes the set unmodifiable.
	 */
	private static final Set<ItemAbility> SUPPORTED_ACTIONS = buildSupportedActions();

	public ItemTrupeDisassembler(Item.Properties properties) {
		// Attack modifiers apply only in the main hand and add 50 damage and 1.2 speed onto the
		// base values.
		super(properties.stacksTo(1)
				.fireResistant()
				.enchantable(15)
				.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
				.rarity(TrupeDisassembler.RARITY)
				.attributes(ItemAttributeModifiers.builder()
						.add(
								Attributes.ATTACK_DAMAGE,
								new AttributeModifier(
										BASE_ATTACK_DAMAGE_ID,
										TrupeDisassembler.ATTACK_DAMAGE,
										AttributeModifier.Operation.ADD_VALUE
								),
								EquipmentSlotGroup.MAINHAND
						)
						.add(
								Attributes.ATTACK_SPEED,
								new AttributeModifier(
										BASE_ATTACK_SPEED_ID,
										TrupeDisassembler.ATTACK_SPEED,
										AttributeModifier.Operation.ADD_VALUE
								),
								EquipmentSlotGroup.MAINHAND
						)
						.build())
				.delayedComponent(DataComponents.TOOL, registries -> {
					// The tool component waits until registries exist, because block tags need a
					// registry lookup.
					HolderLookup.RegistryLookup<Block> blocks = registries.lookupOrThrow(Registries.BLOCK);
					// The rules and the default speed are fixed at NORMAL's 20 whatever the
					// stack's mode is; the 0 means no damage per block mined.
					float speed = TrupeDisassemblerMode.NORMAL.efficiency();
					return new Tool(
							List.of(
									Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_PICKAXE), speed),
									Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_AXE), speed),
									Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_SHOVEL), speed)
							),
							speed,
							0,
							true
					);
				}));
	}

	/**
	 * A pure type check, so every mode, including OFF, counts.
	 */
	public static boolean isDisassembler(ItemStack stack) {
		return stack.getItem() instanceof ItemTrupeDisassembler;
	}

	/**
	 * Initializes the stack's mode data first, then adds three lines: the mode name, its
	 * efficiency number and a usage hint.
	 */
	public static void appendTooltipLines(ItemStack stack, List<Component> tooltip) {
		TrupeDisassemblerStorage.ensureInitialized(stack);
		TrupeDisassemblerMode mode = TrupeDisassemblerStorage.getMode(stack);
		tooltip.add(Component.translatable("truperpg.disassembler.mode.label", mode.displayName()));
		tooltip.add(Component.translatable("truperpg.disassembler.efficiency", mode.efficiency()));
		tooltip.add(Component.translatable("truperpg.disassembler.hint"));
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		TrupeDisassemblerStorage.ensureInitialized(stack);

		// Sneak-use steps NORMAL, SLOW, FAST, VEIN, OFF and back to NORMAL. The change and the
		// chat message happen only on the server, but both sides return SUCCESS.
		if (player.isShiftKeyDown()) {
			if (!level.isClientSide()) {
				TrupeDisassemblerMode current = TrupeDisassemblerStorage.getMode(stack);
				TrupeDisassemblerMode next = current.next();
				TrupeDisassemblerStorage.setMode(stack, next);
				player.sendSystemMessage(Component.translatable(
						"truperpg.disassembler.mode.changed",
						next.displayName(),
						next.efficiency()
				));
			}
			return InteractionResult.SUCCESS;
		}
		// Use in the air without sneaking does nothing, so other handling can proceed.
		return InteractionResult.PASS;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		BlockState state = level.getBlockState(pos);
		Player player = context.getPlayer();
		ItemStack stack = context.getItemInHand();

		// Uses without a player, and sneaking clicks, are left to other behaviour.
		if (player == null || player.isShiftKeyDown()) {
			return InteractionResult.PASS;
		}

		TrupeDisassemblerStorage.ensureInitialized(stack);
		if (TrupeDisassemblerStorage.getMode(stack) == TrupeDisassemblerMode.OFF) {
			return InteractionResult.PASS;
		}

		// Only dirt-tagged blocks, grass blocks and dirt paths start the tilling.
		if (!canTill(state)) {
			return InteractionResult.PASS;
		}

		// Blocks change only on the server; the client just reports the use as handled.
		if (!level.isClientSide()) {
			tillArea((ServerLevel) level, pos);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public boolean canPerformAction(ItemInstance stack, ItemAbility action) {
		// Any ability outside the default axe, hoe and shovel sets plus sword sweep is refused in
		// every mode.
		if (!SUPPORTED_ACTIONS.contains(action)) {
			return false;
		}

		TrupeDisassemblerMode mode = TrupeDisassemblerStorage.getMode((ItemStack) (Object) stack);
		// In OFF only sweeping stays. For example, a shovel-flatten check returns true in FAST but
		// false in OFF.
		if (mode == TrupeDisassemblerMode.OFF) {
			return action == ItemAbilities.SWORD_SWEEP;
		}

		return true;
	}

	@Override
	public float getDestroySpeed(ItemStack stack, BlockState state) {
		TrupeDisassemblerStorage.ensureInitialized(stack);
		TrupeDisassemblerMode mode = TrupeDisassemblerStorage.getMode(stack);
		// OFF gives 0, so mining makes no progress. Otherwise the mode's number is returned: SLOW
		// 8, NORMAL and VEIN 20, FAST 128.
		if (mode == TrupeDisassemblerMode.OFF) {
			return 0.0F;
		}
		return mode.efficiency();
	}

	@Override
	public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
		TrupeDisassemblerStorage.ensureInitialized(stack);

		// Vein mining runs only on the server, for a non-creative player in VEIN mode, and only on
		// block states the vein miner accepts; the clicked block itself is broken by normal
		// mining.
		if (!level.isClientSide() && entity instanceof ServerPlayer player) {
			if (!player.isCreative()
					&& TrupeDisassemblerStorage.getMode(stack) == TrupeDisassemblerMode.VEIN
					&& TrupeDisassemblerVeinMiner.canVeinBlock(state)) {
				TrupeDisassemblerVeinMiner.veinMine(level, pos, state, player, stack);
			}
		}

		return true;
	}

	@Override
	public ItemUseAnimation getUseAnimation(ItemStack stack) {
		return ItemUseAnimation.BLOCK;
	}

	private static boolean canTill(BlockState state) {
		return state.is(BlockTags.DIRT)
				|| state.is(Blocks.GRASS_BLOCK)
				|| state.is(Blocks.DIRT_PATH);
	}

	/**
	 * Scans the 3x3 square around the clicked block on the same Y level. Each tillable block with
	 * air directly above becomes farmland, and every other block is left as it was. For example,
	 * grass under a flower stays grass.
	 */
	private static void tillArea(ServerLevel level, BlockPos center) {
		Block block = net.minecraft.world.level.block.Blocks.FARMLAND;
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				BlockPos target = center.offset(dx, 0, dz);
				BlockState state = level.getBlockState(target);
				if (canTill(state)) {
					BlockState above = level.getBlockState(target.above());
					if (above.isAir()) {
						// Flag 3 updates neighbours and sends the change to clients.
						level.setBlock(target, block.defaultBlockState(), 3);
					}
				}
			}
		}
		// Farmland's hit sound plays once at the centre, whether or not any block changed.
		level.playSound(
				null,
				center,
				block.defaultBlockState().getSoundType().getHitSound(),
				SoundSource.BLOCKS,
				1.0F,
				1.0F
		);
	}

	/**
	 * The result feeds SUPPORTED_ACTIONS, which canPerformAction checks first.
	 */
	private static Set<ItemAbility> buildSupportedActions() {
		Set<ItemAbility> actions = new HashSet<>();
		actions.addAll(ItemAbilities.DEFAULT_AXE_ACTIONS);
		actions.addAll(ItemAbilities.DEFAULT_HOE_ACTIONS);
		actions.addAll(ItemAbilities.DEFAULT_SHOVEL_ACTIONS);
		actions.add(ItemAbilities.SWORD_SWEEP);
		return Set.copyOf(actions);
	}
}
