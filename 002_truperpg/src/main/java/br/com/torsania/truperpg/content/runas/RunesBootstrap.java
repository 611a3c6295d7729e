/*
 * Creates one rune item per RunesCatalog.ALL entry, keeps a lookup by id and a creative-tab order,
 * and fills the runes tab. Typed runes go into the tab already carrying their stored enchantment.
 * init must run before the register is attached, because its loop queues every item and fills
 * BY_ID and CREATIVE_ORDER. get(), items() and the tab listener read those collections afterwards.
 */
package br.com.torsania.truperpg.content.runas;

import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

public final class RunesBootstrap {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("truperpg");

    /**
     * LinkedHashMap keeps catalog order for items(); CREATIVE_ORDER holds the same handles in the
     * same order for the tab listener.
     */
    private static final Map<String, DeferredItem<ItemEnchantRune>> BY_ID = new LinkedHashMap<>();
    private static final List<DeferredItem<ItemEnchantRune>> CREATIVE_ORDER = new ArrayList<>();

    private RunesBootstrap() {}

    public static void init(IEventBus modEventBus) {
        for (RuneDefinition def : RunesCatalog.ALL) {
            // Every catalog entry is queued before ITEMS.register below; entries queued after that
            // call would not be part of this registration.
            DeferredItem<ItemEnchantRune> item = ITEMS.registerItem(
                    def.id(),
                    props -> new ItemEnchantRune(props, def.tier(), def.enchantmentId()),
                    props -> props.stacksTo(64).rarity(def.tier().vanillaRarity()));
            BY_ID.put(def.id(), item);
            CREATIVE_ORDER.add(item);
        }
        ITEMS.register(modEventBus);
        modEventBus.addListener(RunesBootstrap::addCreativeEntries);
    }

    @Nullable
    public static ItemEnchantRune get(String id) {
        DeferredItem<ItemEnchantRune> holder = BY_ID.get(id);
        // An unknown id gives null; holder.get() resolves the registered item, so this is only
        // usable after registration has run.
        return holder != null ? holder.get() : null;
    }

    /** Retorna o tier se o item for uma runa, senão {@code null}. */
    @Nullable
    public static RuneTier tierOf(Item item) {
        return item instanceof ItemEnchantRune rune ? rune.runeTier() : null;
    }

    public static Map<String, DeferredItem<ItemEnchantRune>> items() {
        // Read-only view of the live map; callers cannot add ids but see the registered entries.
        return Collections.unmodifiableMap(BY_ID);
    }

    /**
     * Adds runes to TRUPE_RUNAS_TAB in catalog order, each typed rune with its stored enchantment.
     */
    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_RUNAS_TAB)) return;
        for (DeferredItem<ItemEnchantRune> item : CREATIVE_ORDER) {
            ItemStack stack = new ItemStack(item);
            // Uses the event's holder lookup instead of the running server, so the tab entries get
            // their enchantment without the server route that getDefaultInstance relies on.
            ItemEnchantRune.applyStoredEnchantment(stack, event.getParameters().holders());
            event.accept(stack);
        }
    }
}
