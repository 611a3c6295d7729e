// Stand-in for Minecraft's Player (net.minecraft.world.entity.player): a profile, an inventory, abilities and experience.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Player whose hand, armour and offhand items are read and written through its Inventory slots.
 */
public abstract class Player extends Avatar {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    // Whether the player fits in the pose where it stands: the blocks at its feet and head are air (the level has no
    // collision shapes).
    protected boolean canPlayerFitWithinBlocksAndEntitiesWhen(net.minecraft.world.entity.Pose pose) {
        return noPhysics || level().getBlockState(blockPosition()).isAir() && level().getBlockState(blockPosition().above()).isAir();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public NameAndId nameAndId() {
        return new NameAndId(gameProfile.id(), gameProfile.name());
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.name();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isCreative() {
        // Minecraft decides this by game mode; here only the instabuild ability counts.
        return abilities.instabuild;
    }

    // The speed at which the player digs the block: the main-hand tool's destroy speed, then BreakSpeed (-1 if cancelled).
    public float getDigSpeed(net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos) {
        ItemStack tool = getMainHandItem();
        // Unlike Minecraft, no enchantment, effect, underwater or airborne change applies before
        // the event.
        float speed = tool.isEmpty() ? 1.0F : tool.getItem().getDestroySpeed(tool, state);
        net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed(this, state, speed, pos));
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }

    // A block that needs the correct tool drops only for the held tool its rules make correct.
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    public void onUpdateAbilities() {
    }

    public void giveExperienceLevels(int levels) {
        // Minecraft also clears progress and total experience when levels drop below zero; here
        // only the level is clamped.
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    public void giveExperiencePoints(int points) {
        // Minecraft also fills the level bar and raises levels; here only the total changes.
        totalExperience = Math.max(0, totalExperience + points);
    }

    public double entityInteractionRange() {
        return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public double blockInteractionRange() {
        return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        int index = inventory.slotOf(slot);
        return index >= 0 ? inventory.getItem(index) : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        int index = inventory.slotOf(slot);
        if (index >= 0) {
            inventory.setItem(index, stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    // The arrows a bow draws: those in a hand, else the first in the inventory; a creative player always has one.
    public ItemStack getProjectile(ItemStack weapon) {
        for (ItemStack held : java.util.List.of(getOffhandItem(), getMainHandItem())) {
            if (held.is(net.minecraft.world.item.Items.ARROW)) {
                return held;
            }
        }
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).is(net.minecraft.world.item.Items.ARROW)) {
                return inventory.getItem(slot);
            }
        }
        return isCreative() ? new ItemStack(net.minecraft.world.item.Items.ARROW) : ItemStack.EMPTY;
    }

    // Without keepInventory a dead player drops the whole inventory.
    @Override
    protected void dropEquipment(net.minecraft.server.level.ServerLevel level) {
        if (Boolean.TRUE.equals(level.getGameRules().get(net.minecraft.world.level.gamerules.GameRules.KEEP_INVENTORY))) {
            return;
        }
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            drop(inventory.removeItemNoUpdate(slot), true);
        }
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        // includeThrowerName is ignored and the item gets no throw and a 10-tick delay, where
        // Minecraft's gets 40 ticks.
        item.setDefaultPickUpDelay();
        addDrop(item);
        return item;
    }

    public void closeContainer() {
        // Minecraft falls back to the inventory menu; here the menu becomes null.
        containerMenu = null;
    }
}
