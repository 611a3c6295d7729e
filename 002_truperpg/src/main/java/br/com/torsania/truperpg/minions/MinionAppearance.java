/*
 * Builds how minions look for each profession. A fixed head texture becomes a player-head profile,
 * which is used for a placer item drawn as a player head and for the head the entity wears. The
 * entity also gets a leather chestplate, leggings and boots, dyed with the profession's tint
 * scaled by the minion's level, with an enchantment glint on every tenth level. Level numbers get
 * a prefix colour that cycles through ten shades from green to red. A profession missing from
 * either map falls back to the MINER entry.
 */
package br.com.torsania.truperpg.minions;

import com.google.common.collect.ImmutableMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

public final class MinionAppearance {

    /**
     * Set as the ITEM_MODEL override so that the placer item renders as a player head showing the
     * profession skin.
     */
    public static final Identifier PLAYER_HEAD_ITEM_MODEL = Identifier.withDefaultNamespace("player_head");

    /**
     * Holds the level-0 colour (r, g, b) and the colour reached at the top of each band (maxR,
     * maxG, maxB).
     */
    private record ArmorTint(int r, int g, int b, int maxR, int maxG, int maxB) {
        // Each 10-level band moves the colour from the base toward the max tint
        int[] rgbForLevel(int level) {
            level = Math.max(0, level);
            if (level == 0) {
                return new int[] { r, g, b };
            }
            // Level 1 gives band 1 (t=0.1), level 10 gives band 10 (t=1.0, the full max colour),
            // and level 11 starts again at band 1. For FARMER at level 5, green is round(255 +
            // (200-255)*0.5) = round(227.5) = 228. Negative levels are clamped to 0 and return the
            // base colour unchanged.
            int band = Math.min(10, ((level - 1) % 10) + 1);
            double t = band / 10.0;
            return new int[] {
                    (int) Math.round(r + (maxR - r) * t),
                    (int) Math.round(g + (maxG - g) * t),
                    (int) Math.round(b + (maxB - b) * t)
            };
        }

        /**
         * Glows at levels 10, 20, 30 and so on, the same levels where rgbForLevel reaches the max
         * colour.
         */
        boolean glowAtLevel(int level) {
            return level > 0 && level % 10 == 0;
        }
    }

    /**
     * Both maps are filled once in the static block below and only read afterwards.
     */
    private static final Map<MinionProfession, String> HEAD_TEXTURES = new EnumMap<>(MinionProfession.class);
    private static final Map<MinionProfession, ArmorTint> ARMOR_TINTS = new EnumMap<>(MinionProfession.class);

    static {
        // Each string is used unchanged as the value of the profile's "textures" property in
        // profileFor.
        HEAD_TEXTURES.put(MinionProfession.MINER,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYzk2MjdiZTYyY2VkNzE0MTEzOWQzZjE1NTc5MGE1ZDQzNTZlYjdiOWVlOTVlNTA0YjMzMjI5NzRjYmM1MTVlYSJ9fX0=");
        HEAD_TEXTURES.put(MinionProfession.FARMER,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDAxZTAzNWEzZDhkNjEyNjA3MmJjYmU1MmE5NzkxM2FjZTkzNTUyYTk5OTk1YjVkNDA3MGQ2NzgzYTMxZTkwOSJ9fX0=");
        HEAD_TEXTURES.put(MinionProfession.LUMBER,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmNjMGE5MTk5MGU3NmM2ZDY1ODA1MGI3YWM3ZTQ4MmJjNTgyYjI0NTg5YmI3ZjE0NmJkMWMwM2I5Yzg0Y2RkOSJ9fX0=");
        HEAD_TEXTURES.put(MinionProfession.FISHER,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYWMxNWU1ZmI1NmZhMTZiMDc0N2IxYmNiMDUzMzVmNTVkMWZhMzE1NjFjMDgyYjVlMzY0M2RiNTU2NTQxMDg1MiJ9fX0=");
        HEAD_TEXTURES.put(MinionProfession.COLLECTOR,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2UzZDM2MzVjZTQxMWFiZjFlNGYzNzNkMTYxZDA3YjhjNDdlMzU5YjZjNTZmNzRiNDEzY2I0OTRhYzc0NmUyZCJ9fX0=");
        HEAD_TEXTURES.put(MinionProfession.CRAFTER,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMmNkYzBmZWI3MDAxZTJjMTBmZDUwNjZlNTAxYjg3ZTNkNjQ3OTMwOTJiODVhNTBjODU2ZDk2MmY4YmU5MmM3OCJ9fX0=");
        HEAD_TEXTURES.put(MinionProfession.SELLER,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDI0YmE3NjBhNjFkZDI1NmM1MmIzMjUxMjlmNDYwMTZhZTg5MjIzMmEwZGVhMTcxNWY5OTdmN2M0ZDYyMmJlZiJ9fX0=");
        HEAD_TEXTURES.put(MinionProfession.SLAYER,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTc1MzJlOTBjNTczYTM5NGM3ODAyYWE0MTU4MzA1ODAyYjU5ZTY3ZjJhMmI3ZTNmZDAzNjNhYTZlYTQyYjg0MSJ9fX0=");

        // The arguments are the base r, g, b followed by the max r, g, b.
        ARMOR_TINTS.put(MinionProfession.MINER, tint(200, 200, 200, 150, 150, 150));
        ARMOR_TINTS.put(MinionProfession.FARMER, tint(0, 255, 0, 0, 200, 0));
        ARMOR_TINTS.put(MinionProfession.LUMBER, tint(0, 200, 255, 0, 150, 200));
        ARMOR_TINTS.put(MinionProfession.FISHER, tint(0, 255, 255, 0, 200, 200));
        ARMOR_TINTS.put(MinionProfession.COLLECTOR, tint(255, 255, 0, 255, 200, 0));
        ARMOR_TINTS.put(MinionProfession.CRAFTER, tint(125, 75, 30, 100, 70, 30));
        ARMOR_TINTS.put(MinionProfession.SELLER, tint(200, 0, 255, 150, 0, 200));
        ARMOR_TINTS.put(MinionProfession.SLAYER, tint(255, 0, 0, 200, 0, 0));
    }

    private MinionAppearance() {
    }

    /**
     * Builds a new profile on each call, with the same id and texture for a given profession.
     */
    public static ResolvableProfile profile(MinionProfession profession) {
        return profileFor(profession);
    }

    public static ItemStack createPlacerStack(MinionProfession profession) {
        // The item comes from MinionBootstrap for this profession. Its model and profile are then
        // overridden so it looks like that profession's head.
        ItemStack stack = new ItemStack(MinionBootstrap.itemForProfession(profession).get());
        stack.set(DataComponents.ITEM_MODEL, PLAYER_HEAD_ITEM_MODEL);
        stack.set(DataComponents.PROFILE, profileFor(profession));
        // Copying the display name keeps the appends off the profession's own component. The
        // result reads as the name, a space and the translated suffix.
        stack.set(DataComponents.CUSTOM_NAME, profession.displayName().copy()
                .append(" ")
                .append(Component.translatable("truperpg.minion.item_suffix")));
        return stack;
    }

    public static ItemStack createHead(MinionProfession profession) {
        ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
        stack.set(DataComponents.PROFILE, profileFor(profession));
        return stack;
    }

    /**
     * Applies the whole look from the minion's current profession and level. The colour and glow
     * are worked out once and shared by all three leather pieces, and the held item is refreshed
     * after the armour is set.
     */
    public static void applyEntityLook(MinionEntity minion) {
        minion.setMinionSmall(true);
        MinionProfession profession = minion.getProfession();
        ArmorTint tint = ARMOR_TINTS.getOrDefault(profession, ARMOR_TINTS.get(MinionProfession.MINER));
        int minionLevel = minion.getMinionLevel();
        int[] rgb = tint.rgbForLevel(minionLevel);
        boolean glow = tint.glowAtLevel(minionLevel);
        equipSlot(minion, EquipmentSlot.HEAD, createHead(profession));
        equipSlot(minion, EquipmentSlot.CHEST, dyedLeather(EquipmentSlot.CHEST, rgb, glow));
        equipSlot(minion, EquipmentSlot.LEGS, dyedLeather(EquipmentSlot.LEGS, rgb, glow));
        equipSlot(minion, EquipmentSlot.FEET, dyedLeather(EquipmentSlot.FEET, rgb, glow));
        minion.refreshHeldItem();
    }

    /**
     * onEquipmentChanged runs after every slot change, so applyEntityLook triggers it four times.
     */
    private static void equipSlot(MinionEntity minion, EquipmentSlot slot, ItemStack stack) {
        minion.setItemSlot(slot, stack);
        minion.onEquipmentChanged();
    }

    public static MutableComponent levelPrefix(int level) {
        return Component.literal("[" + level + "] ").withColor(levelColorArgb(level));
    }

    public static TextColor levelColor(int level) {
        // The alpha byte is masked off, so for example 0xFF33FF33 becomes 0x33FF33.
        return TextColor.fromRgb(levelColorArgb(level) & 0xffffff);
    }

    public static int levelColorArgb(int level) {
        level = Math.max(0, level);
        if (level == 0) {
            return 0xFFAAAAAA;
        }
        // Levels 1 to 10 map to cases 0 to 9 and then repeat: level 1 is 0xFF33FF33, level 10 hits
        // the default red, and level 11 returns to case 0. Level 0 and negative levels stay grey.
        return switch ((level - 1) % 10) {
            case 0 -> 0xFF33FF33;
            case 1 -> 0xFF66FF00;
            case 2 -> 0xFF99FF00;
            case 3 -> 0xFFCCFF00;
            case 4 -> 0xFFFFFF00;
            case 5 -> 0xFFFFCC00;
            case 6 -> 0xFFFF9900;
            case 7 -> 0xFFFF6600;
            case 8 -> 0xFFFF3300;
            default -> 0xFFFF0000;
        };
    }

    private static ArmorTint tint(int r, int g, int b, int maxR, int maxG, int maxB) {
        return new ArmorTint(r, g, b, maxR, maxG, maxB);
    }

    private static ResolvableProfile profileFor(MinionProfession profession) {
        String texture = HEAD_TEXTURES.getOrDefault(profession, HEAD_TEXTURES.get(MinionProfession.MINER));
        // A name-based UUID from "TrupeMinion-" plus the profession id is identical on every run,
        // so each profession keeps a stable profile id.
        UUID id = UUID.nameUUIDFromBytes(("TrupeMinion-" + profession.id()).getBytes(StandardCharsets.UTF_8));
        PropertyMap properties = new PropertyMap(ImmutableMultimap.of(
                "textures",
                new Property("textures", texture)
        ));
        GameProfile profile = new GameProfile(id, "TrupeMinion", properties);
        // The profile is built as already resolved from the given GameProfile and its texture
        // property.
        return ResolvableProfile.createResolved(profile);
    }

    private static ItemStack dyedLeather(EquipmentSlot slot, int[] rgb, boolean glow) {
        // dyedLeather is called only with CHEST, LEGS or FEET, so the default branch is never
        // taken from this class.
        Item item = switch (slot) {
            case CHEST -> Items.LEATHER_CHESTPLATE;
            case LEGS -> Items.LEATHER_LEGGINGS;
            case FEET -> Items.LEATHER_BOOTS;
            default -> Items.LEATHER_CHESTPLATE;
        };
        // Each component stays within 0 to 255 because it lies between two tint values, so the
        // shifts never overlap. For example, (0, 228, 0) packs to 0x00E400.
        int color = (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(color));
        // The equippable component uses the leather equipment asset and limits who may wear the
        // piece to armour stands and the minion entity type.
        stack.set(DataComponents.EQUIPPABLE, Equippable.builder(slot)
                .setAsset(EquipmentAssets.LEATHER)
                .setAllowedEntities(EntityType.ARMOR_STAND, MinionBootstrap.MINION.get())
                .build());
        // When there is no glow the override is left unset rather than set to false.
        if (glow) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }
        return stack;
    }

}
