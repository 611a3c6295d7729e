// Stand-in for Minecraft's Entity (net.minecraft.world.entity): plain state (type, level, UUID, position, flags, data), only what the mod calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.ScoreHolder;
import net.neoforged.neoforge.attachment.AttachmentType;

public abstract class Entity implements ScoreHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private boolean shiftKeyDown;
    protected final RandomSource random;
    protected final SynchedEntityData entityData;
    private final CompoundTag persistentData = new CompoundTag();
    private final Map<Object, Object> attachments = new HashMap<>();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean removed;
    private Component customName;
    private boolean customNameVisible;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean glowingTag;
    private int remainingFireTicks;
    private int ticksFrozen;
    public int tickCount;
    public int invulnerableTime;
    public boolean noPhysics;
    public boolean blocksBuilding;
    public boolean hurtMarked;
    public double fallDistance;
    public double xOld;
    public double yOld;
    public double zOld;
    // While set (a living entity's death loot), the stacks dropped are caught here instead of joining the level.
    protected java.util.List<ItemEntity> capturedDrops;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // This shares the level's random source, whereas Minecraft gives each entity its own.
        this.random = level.getRandom();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public void tick() {
        xOld = getX();
        yOld = getY();
        zOld = getZ();
        tickCount++;
        // As the host: a burning entity takes 1 on-fire damage every 20 ticks; a fire-immune one stops burning.
        if (remainingFireTicks > 0) {
            if (level instanceof ServerLevel serverLevel && !fireImmune() && remainingFireTicks % 20 == 0) {
                hurtServer(serverLevel, damageSources().onFire(), 1.0F);
            }
            remainingFireTicks = fireImmune() ? 0 : remainingFireTicks - 1;
        }
    }

    // The level has no collision shapes: a move goes the whole way.
    public void move(MoverType type, Vec3 delta) {
        setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
    }

    public void addAdditionalSaveData(ValueOutput output) {
    }

    public void readAdditionalSaveData(ValueInput input) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        // As NeoForge's AttachmentHolder: absent data is created from the type's default and attached.
        return (T) attachments.computeIfAbsent(type.get(), absent -> type.get().createDefault());
    }

    public <T> boolean hasData(Supplier<AttachmentType<T>> type) {
        return attachments.containsKey(type.get());
    }

    public <T> T setData(Supplier<AttachmentType<T>> type, T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) attachments.put(type.get(), value);
        return previous;
    }

    // What NeoForge's attachment sync sends a tracking client: each synced attachment of the server's entity, through
    // its stream codec.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copySyncedAttachments(Entity from) {
        from.attachments.forEach((type, value) -> {
            net.minecraft.network.codec.StreamCodec codec = ((AttachmentType<?>) type).syncCodec();
            if (codec != null) {
                net.minecraft.network.RegistryFriendlyByteBuf buf = new net.minecraft.network.RegistryFriendlyByteBuf(
                        io.netty.buffer.Unpooled.buffer(), registryAccess());
                codec.encode(buf, value);
                attachments.put(type, codec.decode(buf));
            }
        });
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(getX(), getY(), getZ());
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        // As the host's setOldPosAndRot: no motion to interpolate from.
        xOld = x;
        yOld = y;
        zOld = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /**
     * The Relative set and resetCamera are ignored, so every value is taken as absolute, whereas
     * Minecraft adds relative coordinates to the current ones.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot,
            boolean resetCamera) {
        this.level = (Level) level;
        snapTo(x, y, z, yRot, xRot);
        return true;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    /**
     * The partial tick is ignored, so the current rotation is used as it is, whereas Minecraft
     * blends in the previous tick's rotation.
     */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    /**
     * includeFluids is ignored, so fluids are never hit, whereas Minecraft clips with
     * ClipContext.Fluid.ANY when it is true.
     */
    public HitResult pick(double range, float partialTick, boolean includeFluids) {
        Vec3 end = getEyePosition().add(getViewVector(partialTick).scale(range));
        return level.clip(new ClipContext(getEyePosition(), end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    public float getBbWidth() {
        return type.width;
    }

    public float getBbHeight() {
        return type.height;
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getY() + getEyeHeight(), getZ());
    }

    /**
     * The partial tick is ignored, whereas Minecraft interpolates between the old and the current
     * position.
     */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    /**
     * This does nothing here, whereas Minecraft recomputes the entity's size and bounding box.
     */
    public void refreshDimensions() {
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * This only sets the removed flag, whereas Minecraft also takes the entity out of its level.
     */
    public void discard() {
        removed = true;
    }

    public boolean hurt(DamageSource source, float amount) {
        return level instanceof ServerLevel serverLevel && hurtServer(serverLevel, source, amount);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity((Level) level, getX(), getY(), getZ(), stack);
        item.setDefaultPickUpDelay();
        addDrop(item);
        return item;
    }

    protected void addDrop(ItemEntity item) {
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
    }

    public void sendSystemMessage(Component message) {
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    /**
     * This gives just the name, whereas Minecraft also applies team formatting and a hover event.
     */
    public Component getDisplayName() {
        return getName();
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public Component getCustomName() {
        return customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isCurrentlyGlowing() {
        return glowingTag;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
    }

    /**
     * This is always false in this stub, whereas Minecraft reads the entity's shared invisible
     * flag.
     */
    public boolean isInvisible() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean fireImmune() {
        return type.fireImmune;
    }

    // As the host's per-tick fluid check sets it: water at the entity's block (feet and eyes are one block here).
    public boolean isInWater() {
        return level != null && level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.WATER);
    }

    public boolean isUnderWater() {
        return isInWater();
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0;
    }
}
