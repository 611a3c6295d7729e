/*
 * Defines a small, floating, invulnerable armor-stand entity that works for an owner. Profession,
 * level, action count and owner are kept in synced entity data, so clients can rebuild the name
 * and look. A ten-slot item list, the linked chest position and the cooldowns are kept only as
 * plain fields. On each server tick the entity counts down its cooldowns and drops a chest link
 * that is no longer valid. It then hands off to MinionWorkEngine when it has a valid chest and a
 * tool. Loading goes through the setters, so name, appearance and artefact bonuses are rebuilt
 * afterwards.
 */
package br.com.torsania.truperpg.minions;

import br.com.torsania.truperpg.artefact.ArtefactDefinitions;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class MinionEntity extends ArmorStand {

    /**
     * Profession is synced as its string id, and readers turn it back into a profession with
     * MinionProfession.byId.
     */
    private static final EntityDataAccessor<String> DATA_PROFESSION =
            SynchedEntityData.defineId(MinionEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_LEVEL =
            SynchedEntityData.defineId(MinionEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ACTIONS =
            SynchedEntityData.defineId(MinionEntity.class, EntityDataSerializers.INT);
    /**
     * Owner UUID is synced as a string, where an empty string means no owner.
     */
    private static final EntityDataAccessor<String> DATA_OWNER =
            SynchedEntityData.defineId(MinionEntity.class, EntityDataSerializers.STRING);

    /**
     * Ten entries, never null. MinionSlots decides which indexes are artefact or tool slots, and
     * tools are only searched in indexes 3 to 6.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(10, ItemStack.EMPTY);
    /**
     * Cleared by tick once MinionChestLink no longer reports a valid link.
     */
    private BlockPos linkedChest;
    private int workCooldown;
    /**
     * Ticks left before tick checks the chest link again after it has cleared it.
     */
    private int relinkCooldown;
    private boolean sellInProgress;
    /**
     * Sums of artefact buffs, rebuilt from the slots by refreshArtefactBonuses and never saved.
     * readAdditionalSaveData recomputes them after the items are loaded.
     */
    private float storedRangeBonus;
    private float storedSpeedBonus;

    public MinionEntity(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
        // Every minion starts floating, invulnerable, silent and small, with arms shown and no
        // base plate.
        this.setNoGravity(true);
        this.setShowArms(true);
        this.setNoBasePlate(true);
        this.setInvulnerable(true);
        this.setSilent(true);
        this.setMinionSmall(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return ArmorStand.createAttributes();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults are miner, level 0, no actions and no owner.
        builder.define(DATA_PROFESSION, MinionProfession.MINER.id());
        builder.define(DATA_LEVEL, 0);
        builder.define(DATA_ACTIONS, 0);
        builder.define(DATA_OWNER, "");
    }

    public MinionProfession getProfession() {
        return MinionProfession.byId(this.entityData.get(DATA_PROFESSION));
    }

    public void setProfession(MinionProfession profession) {
        this.entityData.set(DATA_PROFESSION, profession.id());
        this.refreshDisplayName();
        this.refreshAppearance();
    }

    public int getMinionLevel() {
        // A negative stored value reads as 0, and the setter clamps too, so the level never goes
        // below zero.
        return Math.max(0, this.entityData.get(DATA_LEVEL));
    }

    public void setMinionLevel(int level) {
        // Changing the level rebuilds the name prefix and the look; on the server this also pushes
        // equipment to tracking players.
        this.entityData.set(DATA_LEVEL, Math.max(0, level));
        this.refreshDisplayName();
        this.refreshAppearance();
    }

    public int getActions() {
        return Math.max(0, this.entityData.get(DATA_ACTIONS));
    }

    public void setActions(int actions) {
        this.entityData.set(DATA_ACTIONS, Math.max(0, actions));
    }

    public void incrementActions() {
        setActions(getActions() + 1);
    }

    public UUID getOwnerUuid() {
        String raw = this.entityData.get(DATA_OWNER);
        // Returns null both when there is no owner and when the string is not a valid UUID, so
        // callers only need a null check.
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public void setOwnerUuid(UUID ownerUuid) {
        this.entityData.set(DATA_OWNER, ownerUuid == null ? "" : ownerUuid.toString());
        this.refreshDisplayName();
    }

    public NonNullList<ItemStack> getItems() {
        return items;
    }

    public ItemStack getEquipment(int slot) {
        // An index outside 0 to 9 reads as empty and is ignored on write, instead of throwing.
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    public void setEquipment(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.size()) {
            items.set(slot, stack);
        }
    }

    /** Stats com bônus de artefatos aplicados (range/speed em memória). */
    public MinionUpgradeLevels.LevelStats currentStats() {
        MinionUpgradeLevels.LevelStats base = MinionUpgradeLevels.statsForLevel(getMinionLevel());
        // The range bonus is rounded and added to the base, so a base range of 5 with a bonus of
        // 2.4 gives 7.
        int range = base.range() + Math.round(storedRangeBonus);
        // The speed bonus is scaled by 10 and subtracted from the work interval, with a floor of
        // 80 ticks. Base 200 with bonus 3 gives 170, while bonus 15 would give 50 and is raised to
        // 80.
        int speed = Math.max(80, base.speedTicks() - Math.round(storedSpeedBonus * 10f));
        // Only range and speed change; cost, required actions and the percent fields are copied
        // from the level table.
        return new MinionUpgradeLevels.LevelStats(
                range,
                speed,
                base.coinCost(),
                base.requiredActions(),
                base.rangeBonusPercent(),
                base.speedBonusPercent());
    }

    public int getWorkCooldown() {
        return workCooldown;
    }

    public void setWorkCooldown(int ticks) {
        this.workCooldown = Math.max(0, ticks);
    }

    public boolean isSellInProgress() {
        return sellInProgress;
    }

    public void setSellInProgress(boolean sellInProgress) {
        this.sellInProgress = sellInProgress;
    }

    public void tickWorkCooldown() {
        if (this.workCooldown > 0) {
            this.workCooldown--;
        }
    }

    public void refreshArtefactBonuses() {
        // Reset first, so repeated calls recompute from the current slots instead of adding onto
        // old totals.
        storedRangeBonus = 0f;
        storedSpeedBonus = 0f;
        for (int slot = 0; slot < 10; slot++) {
            if (!MinionSlots.isArtifactSlot(slot)) {
                continue;
            }
            ItemStack artefact = getEquipment(slot);
            // Stacks with no artefact definition, including empty ones, are skipped.
            ArtefactDefinitions.Definition definition = ArtefactDefinitions.get(artefact);
            if (definition == null) {
                continue;
            }
            for (ArtefactDefinitions.Buff buff : definition.buffs()) {
                // Buffs are sorted by the attribute's registry path. Speed-like paths feed the
                // speed bonus and range-like paths feed the range bonus; any other attribute, or
                // one without a key, adds nothing.
                String path = buff.attribute().unwrapKey()
                        .map(k -> k.identifier().getPath())
                        .orElse("");
                if (path.contains("movement_speed") || path.contains("attack_speed")) {
                    storedSpeedBonus += (float) buff.amount();
                } else if (path.contains("follow_range") || path.contains("block_reach")) {
                    storedRangeBonus += (float) buff.amount();
                }
            }
        }
    }

    public void setMinionSmall(boolean small) {
        byte flags = this.entityData.get(DATA_CLIENT_FLAGS);
        if (small) {
            // Bit 1 of the armor stand client flags is the small flag, and only that bit is
            // changed.
            flags = (byte) (flags | 1);
        } else {
            flags = (byte) (flags & ~1);
        }
        this.entityData.set(DATA_CLIENT_FLAGS, flags);
        // Hitbox size depends on the small flag, so it must be recomputed after the flag changes.
        this.refreshDimensions();
    }

    public void refreshDisplayName() {
        UUID owner = getOwnerUuid();
        // Shows the first eight characters of the owner UUID, or ? when there is no owner.
        String ownerLabel = owner != null ? owner.toString().substring(0, 8) : "?";
        this.setCustomName(
                MinionAppearance.levelPrefix(getMinionLevel())
                        .append(getProfession().displayName())
                        .append(Component.literal(" [" + ownerLabel + "]")
                                .withStyle(s -> s.withColor(0xAAAAAA))));
        this.setCustomNameVisible(true);
    }

    public void refreshAppearance() {
        MinionAppearance.applyEntityLook(this);
        // Clients apply the look themselves through onSyncedDataUpdated, so only the server sends
        // the equipment packet.
        if (!level().isClientSide()) {
            broadcastEquipmentUpdate();
        }
    }

    /** Reaplica a aparência e reenvia o equipamento aos jogadores em tracking. */
    public void syncAppearanceToClients() {
        refreshAppearance();
    }

    /** Reenvia o equipamento aos jogadores em tracking após mudança nos slots. */
    public void onEquipmentChanged() {
        if (!level().isClientSide()) {
            broadcastEquipmentUpdate();
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // On the server the setters already refresh the look, so only clients react here, when a
        // new profession or level arrives.
        if (!level().isClientSide()) {
            return;
        }
        if (key.equals(DATA_PROFESSION) || key.equals(DATA_LEVEL)) {
            MinionAppearance.applyEntityLook(this);
        }
    }

    private void broadcastEquipmentUpdate() {
        // Nothing is sent from a client or for a dead minion.
        if (level() instanceof ServerLevel serverLevel && isAlive()) {
            List<Pair<EquipmentSlot, ItemStack>> slots = new ArrayList<>();
            for (EquipmentSlot slot : EquipmentSlot.VALUES) {
                ItemStack stack = getItemBySlot(slot);
                if (!stack.isEmpty()) {
                    // Copies are sent, not the live stacks. Empty slots are left out, and no
                    // packet is sent when every slot is empty.
                    slots.add(Pair.of(slot, stack.copy()));
                }
            }
            if (slots.isEmpty()) {
                return;
            }
            ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(this.getId(), slots);
            serverLevel.getChunkSource().sendToTrackingPlayers(this, packet);
        }
    }

    public void refreshHeldItem() {
        ItemStack tool = ItemStack.EMPTY;
        // Takes the first non-empty tool slot in index order 3 to 6. If none holds a tool, the
        // profession's icon item is held instead.
        for (int slot = 3; slot < 7; slot++) {
            if (MinionSlots.isToolSlot(slot)) {
                tool = getEquipment(slot);
                if (!tool.isEmpty()) {
                    break;
                }
            }
        }
        if (tool.isEmpty()) {
            tool = new ItemStack(getProfession().toolIcon());
        }
        this.setItemInHand(InteractionHand.MAIN_HAND, tool);
    }

    public boolean isOwner(Player player) {
        UUID owner = getOwnerUuid();
        return owner != null && owner.equals(player.getUUID());
    }

    public BlockPos getLinkedChest() {
        return linkedChest;
    }

    public void setLinkedChest(BlockPos pos) {
        this.linkedChest = pos;
    }

    public boolean hasLinkedChest() {
        return MinionChestLink.hasValidLink(this);
    }

    public boolean canWork() {
        // Work needs both a valid chest link and at least one filled tool slot.
        if (!hasLinkedChest()) {
            return false;
        }
        for (int slot = 3; slot < 7; slot++) {
            if (MinionSlots.isToolSlot(slot) && !getEquipment(slot).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean tryInsertLoot(ItemStack stack) {
        return MinionChestLink.insertItems(this, stack);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only the owner hitting while sneaking has an effect: the contents drop and the entity is
        // removed. Every other hit returns false and does nothing.
        if (source.getEntity() instanceof Player player) {
            if (player.isShiftKeyDown() && isOwner(player)) {
                dropContents();
                discard();
                return true;
            }
        }
        return false;
    }

    public void dropContents() {
        if (level() instanceof ServerLevel serverLevel) {
            for (ItemStack stack : items) {
                if (!stack.isEmpty()) {
                    this.spawnAtLocation(serverLevel, stack);
                }
            }
            // Slots are emptied after spawning, so the same stacks cannot be dropped or saved
            // again.
            items.replaceAll(ignored -> ItemStack.EMPTY);
        }
    }

    public ItemStack createPlacerStack() {
        return MinionAppearance.createPlacerStack(getProfession());
    }

    public void applyPlacerData(ItemStack stack) {
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.store("Profession", Codec.STRING, getProfession().id());
        output.store("MinionLevel", Codec.INT, getMinionLevel());
        output.store("Actions", Codec.INT, getActions());
        UUID owner = getOwnerUuid();
        if (owner != null) {
            output.store("Owner", UUIDUtil.CODEC, owner);
        }
        output.store("WorkCooldown", Codec.INT, workCooldown);
        // The chest position is stored as three ints and written only while linked. Loading uses
        // the presence of LinkedChestX to decide whether a link exists.
        if (linkedChest != null) {
            output.store("LinkedChestX", Codec.INT, linkedChest.getX());
            output.store("LinkedChestY", Codec.INT, linkedChest.getY());
            output.store("LinkedChestZ", Codec.INT, linkedChest.getZ());
        }
        ContainerHelper.saveAllItems(output, items);
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Setters are used so clamping applies and the name and look are rebuilt. A missing tag
        // falls back to miner, level 0 and no actions.
        setProfession(MinionProfession.byId(input.read("Profession", Codec.STRING).orElse(MinionProfession.MINER.id())));
        setMinionLevel(input.read("MinionLevel", Codec.INT).orElse(0));
        setActions(input.read("Actions", Codec.INT).orElse(0));
        // Owner is set only when the tag exists; otherwise the default empty owner stays.
        input.read("Owner", UUIDUtil.CODEC).ifPresent(this::setOwnerUuid);
        workCooldown = input.read("WorkCooldown", Codec.INT).orElse(0);
        if (input.read("LinkedChestX", Codec.INT).isPresent()) {
            linkedChest = new BlockPos(
                    input.read("LinkedChestX", Codec.INT).orElse(0),
                    input.read("LinkedChestY", Codec.INT).orElse(0),
                    input.read("LinkedChestZ", Codec.INT).orElse(0));
        } else {
            linkedChest = null;
        }
        // Items must be loaded before the bonuses are recomputed, because the bonuses come from
        // the artefact slots.
        ContainerHelper.loadAllItems(input, items);
        refreshArtefactBonuses();
        refreshAppearance();
        refreshDisplayName();
    }

    @Override
    public void tick() {
        super.tick();
        // All cooldown, link and work logic runs on the server only.
        if (level().isClientSide()) {
            return;
        }
        tickWorkCooldown();
        if (relinkCooldown > 0) {
            relinkCooldown--;
        } else if (linkedChest != null && !hasLinkedChest()) {
            linkedChest = null;
            relinkCooldown = 100;
        }
        // The work engine runs only when the work cooldown has reached zero and canWork holds.
        if (workCooldown <= 0 && canWork()) {
            MinionWorkEngine.tick(this);
        }
    }
}
