// Stand-in for Minecraft's Block (net.minecraft.world.level.block): a block type with its default state.
package net.minecraft.world.level.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_ALL = 3;
    private final BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultBlockState = new BlockState(this);
    }

    // Blocks carry no state data worth saving: decoding builds the block from default properties.
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        return new MapCodec<>() {
            public <T> DataResult<B> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(factory.apply(BlockBehaviour.Properties.of()));
            }

            public <T> DataResult<Map<String, T>> encode(B input, DynamicOps<T> ops, Map<String, T> prefix) {
                return DataResult.success(prefix);
            }
        };
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    // Coordinates in sixteenths of a block, as the models give them.
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(new AABB(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0));
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public SoundType getSoundType(BlockState state) {
        return soundType;
    }

    @Override
    public Item asItem() {
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem && blockItem.getBlock() == this) return item;
        }
        return null;
    }

    // A mod's block drops what its loot table names (nothing without one). Vanilla's tables are not here: a vanilla
    // block drops itself when it has an item (an ore its raw ore, stone its cobbled form, as its loot table gives).
    public static List<ItemStack> getDrops(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id != null && !id.getNamespace().equals("minecraft")) {
            return lootTableDrops(id);
        }
        Item lootItem = LootItems.OF.get(state.getBlock());
        if (lootItem != null) {
            return List.of(new ItemStack(lootItem));
        }
        // A grown wheat crop gives wheat; a growing one nothing worth keeping here.
        if (state.getBlock() == Blocks.WHEAT) {
            return ((CropBlock) state.getBlock()).isMaxAge(state) ? List.of(new ItemStack(net.minecraft.world.item.Items.WHEAT)) : List.of();
        }
        Item item = state.getBlock().asItem();
        return item == null ? List.of() : List.of(new ItemStack(item));
    }

    // The vanilla blocks whose loot table gives another item than their own; in a class of its own, so it is built after
    // Blocks' constants, which are Blocks themselves.
    private static final class LootItems {
        static final Map<Block, Item> OF = Map.of(Blocks.IRON_ORE, net.minecraft.world.item.Items.RAW_IRON,
                Blocks.STONE, net.minecraft.world.item.Items.COBBLESTONE, Blocks.DEEPSLATE, net.minecraft.world.item.Items.COBBLED_DEEPSLATE);
    }

    // data/<namespace>/loot_table/blocks/<path>.json: each pool gives, per roll, one of its item entries.
    private static List<ItemStack> lootTableDrops(Identifier id) {
        List<ItemStack> drops = new ArrayList<>();
        try (InputStream in = Block.class.getClassLoader().getResourceAsStream(
                "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json")) {
            if (in == null) {
                return drops;
            }
            for (JsonElement pool : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("pools")) {
                JsonArray entries = pool.getAsJsonObject().getAsJsonArray("entries");
                for (int roll = 0; roll < pool.getAsJsonObject().get("rolls").getAsInt(); roll++) {
                    String item = entries.get(ThreadLocalRandom.current().nextInt(entries.size())).getAsJsonObject().get("name").getAsString();
                    drops.add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(item))));
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return drops;
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!level.isClientSide() && !stack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }
}
