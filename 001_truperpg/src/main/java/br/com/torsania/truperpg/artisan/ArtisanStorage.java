/*
 * Reads and writes the artisan name as one string entry in an item stack's CUSTOM_DATA component,
 * leaving the other entries in that tag as they are. A missing or blank name reads back as null,
 * which hasArtisan treats as no artisan.
 */
package br.com.torsania.truperpg.artisan;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Guarda o nome do jogador artesão de um item no CUSTOM_DATA.
 */
public final class ArtisanStorage {
    private static final String ARTISAN_TAG = "TrupeArtisan";

    private ArtisanStorage() {
    }

    public static boolean hasArtisan(ItemStack stack) {
        return artisanOf(stack) != null;
    }

    public static String artisanOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }
        return customData.copyTag()
                .getString(ARTISAN_TAG)
                .filter(name -> !name.isBlank())
                .orElse(null);
    }

    /**
     * Ignores null or empty stacks and null or blank names. The name is trimmed and cut to 64
     * characters, so "  abc  " is stored as "abc". The method edits a copied tag and stores it
     * back with stack.set, replacing the component; any existing TrupeArtisan value is
     * overwritten.
     */
    public static void setArtisan(ItemStack stack, String playerName) {
        if (stack == null || stack.isEmpty() || playerName == null || playerName.isBlank()) {
            return;
        }

        String trimmed = playerName.trim();
        if (trimmed.length() > 64) {
            trimmed = trimmed.substring(0, 64);
        }

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        tag.putString(ARTISAN_TAG, trimmed);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Copia o artesão de {@code from} para {@code to}; ignora itens sem
     * artesão registrado.
     */
    public static void copyArtisan(ItemStack from, ItemStack to) {
        // Because artisanOf returns null for blank names, a blank source never clears or
        // overwrites the target's artisan.
        String artisanName = artisanOf(from);
        if (artisanName != null) {
            setArtisan(to, artisanName);
        }
    }
}
