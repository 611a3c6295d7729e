/*
 * Keeps client-side cosmetic armor data for each player UUID, filled in by server sync packets and
 * read back through get. A lookup for an unseen UUID creates empty data, so get never returns
 * null. clear drops every entry and also resets the clientDisabled flag.
 */
package br.com.torsania.truperpg.cosarmor.network;

import br.com.torsania.truperpg.cosarmor.CosArmorData;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public final class CosArmorClientCache {
    public static boolean clientDisabled;

    /**
     * There is no size or expiry limit, so entries stay until clear(). getUnchecked calls load for
     * a missing UUID, and load stores a new empty CosArmorData.
     */
    private static final LoadingCache<UUID, CosArmorData> CACHE = CacheBuilder.newBuilder()
        .build(new CacheLoader<>() {
            @Override
            public @NotNull CosArmorData load(@NotNull UUID uuid) {
                return new CosArmorData();
            }
        });

    private CosArmorClientCache() {
    }

    public static CosArmorData get(UUID playerUuid) {
        return CACHE.getUnchecked(playerUuid);
    }

    public static void clear() {
        CACHE.invalidateAll();
        // This is reset together with the cache, so each fresh session starts with the flag off.
        clientDisabled = false;
    }

    public static void applySlot(UUID owner, int slot, ItemStack stack) {
        // Slots outside 0..3 are silently ignored. The stack is copied, so later changes to the
        // packet's stack cannot reach the cached data.
        if (slot < 0 || slot >= 4) return;
        get(owner).setItem(slot, stack.copy());
    }

    public static void applyVisibility(UUID owner, int slot, boolean hidePrimary, boolean cosmeticSkin) {
        if (slot < 0 || slot >= 4) return;
        CosArmorData data = get(owner);
        data.setHidePrimary(slot, hidePrimary);
        data.setCosmeticSkin(slot, cosmeticSkin);
    }
}
