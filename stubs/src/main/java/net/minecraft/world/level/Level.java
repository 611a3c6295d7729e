// Stand-in for Minecraft's Level (net.minecraft.world.level): plain state (blocks by position, block entities,
// entities, a dimension key, a random and a game time), only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Holder<DimensionType> dimensionType;
    private final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private final Scoreboard scoreboard = new Scoreboard();
    private final WorldBorder worldBorder = new WorldBorder();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected boolean raining;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, Holder<DimensionType> dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
    }

    public abstract LevelData getLevelData();

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType.value();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public boolean isDebug() {
        // Fixed to false, where the game reports whether the world is a debug world.
        return false;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean isRaining() {
        return raining;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    @Override
    public int getMinY() {
        return dimensionType().minY();
    }

    public int getMaxY() {
        return getMinY() + dimensionType().height() - 1;
    }

    public int getSeaLevel() {
        // A fixed 63 for every dimension, where the game's server level asks its chunk generator.
        return 63;
    }

    public BlockState getBlockState(BlockPos pos) {
        // Unstored positions read as air even outside build height, where the game gives void air.
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public FluidState getFluidState(BlockPos pos) {
        // Reads only the block type, so any waterlogged block gives empty, where the game reads
        // the fluid off the block state.
        return getBlockState(pos).getBlock() instanceof net.minecraft.world.level.block.LiquidBlock liquid
                ? liquid.fluid().defaultFluidState() : Fluids.EMPTY.defaultFluidState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        if (getBlockState(key).getBlock() != state.getBlock()) {
            blockEntities.remove(key);
        }
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        // A block that holds a block entity gets a fresh one when it is placed.
        if (state.getBlock() instanceof EntityBlock entityBlock && !blockEntities.containsKey(key)) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(key, state);
            if (blockEntity != null) {
                setBlockEntity(blockEntity);
                blockEntity.onLoad();
            }
        }
        // Neighbours are told of the change (flag 1, UPDATE_NEIGHBORS); NeoForge announces it first on a server level.
        if ((flags & 1) != 0 && !isClientSide) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockEvent.NeighborNotifyEvent(this, key, state));
        }
        // Returns true even if nothing changed, where the game returns false; no neighbour block
        // is updated, and only the event is posted.
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock) {
            // As Block.dropResources: the drops as item entities, handed to BlockDropsEvent on a server level.
            List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
            for (ItemStack drop : Block.getDrops(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY)) {
                drops.add(new net.minecraft.world.entity.item.ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
            }
            if (!(this instanceof net.minecraft.server.level.ServerLevel serverLevel) || !net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.level.BlockDropsEvent(serverLevel, pos, state, drops, breaker)).isCanceled()) {
                for (net.minecraft.world.entity.item.ItemEntity drop : drops) {
                    Block.popResource(this, pos, drop.getItem());
                }
            }
        }
        // Always leaves air, not a waterlogged block's fluid as the game does.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    // A block entity offers a capability by implementing its type.
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockEntity blockEntity = getBlockEntity(pos);
        // The context is ignored, where the game asks the providers registered for the capability.
        return capability.typeClass().isInstance(blockEntity) ? capability.typeClass().cast(blockEntity) : null;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        // Stored whatever block stands there, where the game's chunk refuses one the block cannot
        // hold.
        blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
    }

    // Runs the ticker each block hands out for its block entity.
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            tickBlockEntity(blockEntity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = getBlockState(blockEntity.getBlockPos());
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // Particles are rendering: nothing is shown.
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    // Sound is an engine: nothing is played.
    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // A new chunk object on each call, unlike the game's loaded chunk.
        return new LevelChunk(this, chunkX, chunkZ);
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored: blocks at y 64 and 70 in a column give 71, and an empty
        // column gives the minimum height.
        int top = getMinY();
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos p = entry.getKey();
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() + 1 > top) {
                top = p.getY() + 1;
            }
        }
        return new BlockPos(pos.getX(), top, pos.getZ());
    }

    public boolean mayInteract(Entity entity, BlockPos pos) {
        return true;
    }

    // As the host's: the entity's EntityJoinLevelEvent comes first, and a cancelled join leaves it out.
    public boolean addFreshEntity(Entity entity) {
        return !net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this, false)).isCanceled() && entities.add(entity);
    }

    // As the host's: an entity taken out of the level fires its EntityLeaveLevelEvent.
    public boolean removeEntity(Entity entity) {
        if (!entities.remove(entity)) {
            return false;
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent(entity, this));
        return true;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) return entity;
        }
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    public List<Entity> getEntities(Entity except, AABB area) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && entity.getBoundingBox().intersects(area)) found.add(entity);
        }
        return found;
    }

    public Player getPlayerByUUID(UUID uuid) {
        return getEntity(uuid) instanceof Player player ? player : null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    // Walks the segment in small steps; any block that is not air is a full-cube collider.
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 delta = to.subtract(from);
        // About 20 samples per block of length: a 5-block ray takes 100 steps 0.05 apart.
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 20));
        BlockPos previous = BlockPos.containing(from.x, from.y, from.z);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (!getBlockState(pos).isAir()) {
                // The face points toward the previous sample's block, so a ray that starts inside
                // a block gives UP.
                return new BlockHitResult(point, faceBetween(pos, previous), pos, false);
            }
            previous = pos;
        }
        // On a miss the face is UP unless the start and end blocks touch, where the game uses the
        // direction nearest to the vector from end to start.
        Direction facing = faceBetween(BlockPos.containing(to.x, to.y, to.z), BlockPos.containing(from.x, from.y, from.z));
        return new BlockHitResult(to, facing, BlockPos.containing(to.x, to.y, to.z), true);
    }

    private static Direction faceBetween(BlockPos hit, BlockPos from) {
        for (Direction direction : Direction.values()) {
            if (hit.relative(direction).equals(from)) return direction;
        }
        return Direction.UP;
    }

    // No physics: an explosion that breaks blocks clears the non-air blocks within its radius.
    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // No entity is hurt and no NeoForge explosion event is posted, unlike the game.
        if (interaction == ExplosionInteraction.NONE || isClientSide) {
            return;
        }
        BlockPos center = BlockPos.containing(x, y, z);
        // A radius of 2.5 gives r 3: a 7-wide cube, cleared within squared distance 6.25.
        int r = (int) Math.ceil(radius);
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            if (pos.distSqr(center) <= radius * radius && !getBlockState(pos).isAir()) {
                destroyBlock(pos.immutable(), true, source);
            }
        }
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }
}
