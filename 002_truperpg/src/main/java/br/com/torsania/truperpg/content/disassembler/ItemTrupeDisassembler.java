/*
 * Defines an unbreakable, single-stack multi-tool whose behaviour depends on a per-stack mode read
 * and written through TrupeDisassemblerStorage. Sneak-use cycles the mode on the server, and a
 * plain use on dirt-like blocks turns a 3x3 patch into farmland. Mining speed, allowed tool
 * actions and vein mining after a break all depend on the current mode. OFF gives zero destroy
 * speed and refuses every action except sword sweep. Most entry points call ensureInitialized
 * before reading the mode.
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

/**
 * O Disassembler &ndash; ferramenta universal da TruperPG.
 * <p>
 * Possui as habilidades padrão de machado, enxada e pá, permitindo derrubar
 * árvores, arar o solo e escavar terra. O modo de operação é alternado com
 * shift + clique direito.
 */
public class ItemTrupeDisassembler extends Item {

	/**
	 * Built once when the class loads. It is the full set of actions canPerformAction can ever
	 * grant.
	 */
	private static final Set<ItemAbility> SUPPORTED_ACTIONS = buildSupportedActions();

	/**
	 * Forces one per stack, fire resistance, enchantability 15, unbreakability, and +50 attack
	 * damage and +1.2 attack speed in the main hand, overriding whatever the caller set for these.
	 */
	public ItemTrupeDisassembler(Properties properties) {
		super(properties
				.stacksTo(1)
				.fireResistant()
				.enchantable(15)
				.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
				.rarity(TrupeDisassembler.RARITY)
				.attributes(
						ItemAttributeModifiers.builder()
								.add(Attributes.ATTACK_DAMAGE,
										new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 50, AttributeModifier.Operation.ADD_VALUE),
										EquipmentSlotGroup.MAINHAND)
								.add(Attributes.ATTACK_SPEED,
										new AttributeModifier(BASE_ATTACK_SPEED_ID, 1.2F, AttributeModifier.Operation.ADD_VALUE),
										EquipmentSlotGroup.MAINHAND)
								.build())
				.delayedComponent(DataComponents.TOOL, registries -> {
					// Delayed because block tags can only be resolved once registries exist.
					// lookupOrThrow and getOrThrow fail if the block registry or a tag is missing.
					HolderLookup.RegistryLookup<Block> blocks = registries.lookupOrThrow(Registries.BLOCK);
					// Fixed at NORMAL efficiency. The speed for each mode comes from the
					// getDestroySpeed override instead.
					float speed = TrupeDisassemblerMode.NORMAL.efficiency();
					// The rules let pickaxe, axe and shovel blocks drop at this speed. Zero damage
					// per block and true allow breaking blocks in creative.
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

	public static boolean isDisassembler(ItemStack stack) {
		return stack.getItem() instanceof ItemTrupeDisassembler;
	}

	/**
	 * A static helper rather than an override. It initialises the stack before reading the mode,
	 * then adds the mode, efficiency and hint lines.
	 */
	public static void appendTooltipLines(ItemStack stack, List<Component> tooltip) {
		TrupeDisassemblerStorage.ensureInitialized(stack);
		TrupeDisassemblerMode mode = TrupeDisassemblerStorage.getMode(stack);
		tooltip.add(Component.translatable("truperpg.disassembler.mode.label", mode.displayName()));
		tooltip.add(Component.translatable("truperpg.disassembler.efficiency", mode.efficiency()));
		tooltip.add(Component.translatable("truperpg.disassembler.hint"));
	}

	/**
	 * Only sneaking uses are consumed. The server advances the mode with next() and reports it,
	 * while the client also returns SUCCESS so both sides treat the use as handled.
	 */
	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		TrupeDisassemblerStorage.ensureInitialized(stack);
		if (player.isShiftKeyDown()) {
			if (!level.isClientSide()) {
				TrupeDisassemblerMode current = TrupeDisassemblerStorage.getMode(stack);
				TrupeDisassemblerMode next = current.next();
				TrupeDisassemblerStorage.setMode(stack, next);
				player.sendSystemMessage(Component.translatable(
						"truperpg.disassembler.mode.changed",
						next.displayName(),
						next.efficiency()));
			}
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	/**
	 * Tilling needs a non-sneaking player, a mode other than OFF and a tillable clicked block.
	 * When sneaking, the PASS result lets the click fall through to use(), which cycles the mode.
	 */
	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		BlockState state = level.getBlockState(pos);
		Player player = context.getPlayer();
		ItemStack stack = context.getItemInHand();

		if (player != null && !player.isShiftKeyDown()) {
			TrupeDisassemblerStorage.ensureInitialized(stack);
			if (TrupeDisassemblerStorage.getMode(stack) == TrupeDisassemblerMode.OFF) {
				return InteractionResult.PASS;
			}
			if (!canTill(state)) {
				return InteractionResult.PASS;
			}
			if (!level.isClientSide()) {
				tillArea((ServerLevel) level, pos);
			}
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	/**
	 * In OFF only SWORD_SWEEP passes, so an axe strip, for example, is refused. Any other mode
	 * allows every supported action.
	 */
	@Override
	public boolean canPerformAction(ItemInstance stack, ItemAbility action) {
		if (!SUPPORTED_ACTIONS.contains(action)) {
			return false;
		}
		TrupeDisassemblerMode mode = TrupeDisassemblerStorage.getMode((ItemStack) stack);
		if (mode == TrupeDisassemblerMode.OFF) {
			return action == ItemAbilities.SWORD_SWEEP;
		}
		return true;
	}

	/**
	 * Ignores the block state, so in any mode but OFF every block mines at the mode's efficiency.
	 */
	@Override
	public float getDestroySpeed(ItemStack stack, BlockState state) {
		TrupeDisassemblerStorage.ensureInitialized(stack);
		TrupeDisassemblerMode mode = TrupeDisassemblerStorage.getMode(stack);
		if (mode == TrupeDisassemblerMode.OFF) {
			return 0;
		}
		return mode.efficiency();
	}

	/**
	 * Vein mining runs only on the server, for a non-creative ServerPlayer in VEIN mode whose
	 * broken block the vein miner accepts. The method returns true in every case.
	 */
	@Override
	public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
		TrupeDisassemblerStorage.ensureInitialized(stack);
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
		return state.is(BlockTags.DIRT) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT_PATH);
	}

	/**
	 * Covers the 3x3 square at the clicked height. For center (10, 64, 10) it visits x and z from
	 * 9 to 11 at y 64. A cell becomes farmland only if it is tillable and has air above it, and
	 * flag 3 notifies both neighbours and clients.
	 */
	private static void tillArea(ServerLevel level, BlockPos center) {
		Block block = Blocks.FARMLAND;
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				BlockPos target = center.offset(dx, 0, dz);
				BlockState state = level.getBlockState(target);
				if (!canTill(state)) {
					continue;
				}
				BlockState above = level.getBlockState(target.above());
				if (above.isAir()) {
					level.setBlock(target, block.defaultBlockState(), 3);
				}
			}
		}
		// Plays once at the center even when no cell changed.
		level.playSound(null, center, block.defaultBlockState().getSoundType().getHitSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
	}

	/**
	 * Duplicates among the axe, hoe and shovel defaults collapse, and Set.copyOf makes the result
	 * unmodifiable.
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
