/*
 * Registers the four suit pieces under the truperpg namespace and lists them in the combat tab and
 * the mod's own creative tab. register builds each item from a suit type and a piece. The suit
 * type supplies the item id and armor material, and the piece supplies the armor slot. init must
 * be called with the mod event bus so that both the deferred register and the tab listener are
 * attached.
 */
package br.com.torsania.truperpg.content.suit;

import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Unit;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrupeSuitBootstrap {

    /**
     * The static fields below add entries to this register during class loading, so it must be
     * declared first.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("truperpg");

    /**
     * The item id comes from itemId, so this entry is trupesuit_helmet.
     */
    public static final DeferredItem<Item> TRUPESUIT_HELMET = register(TrupeSuitType.TRUPESUIT, TrupeSuitType.SuitPiece.HELMET);
    public static final DeferredItem<Item> TRUPESUIT_BODYARMOR = register(TrupeSuitType.TRUPESUIT, TrupeSuitType.SuitPiece.BODYARMOR);
    public static final DeferredItem<Item> TRUPESUIT_PANTS = register(TrupeSuitType.TRUPESUIT, TrupeSuitType.SuitPiece.PANTS);
    public static final DeferredItem<Item> TRUPESUIT_BOOTS = register(TrupeSuitType.TRUPESUIT, TrupeSuitType.SuitPiece.BOOTS);

    private TrupeSuitBootstrap() {
    }

    private static DeferredItem<Item> register(TrupeSuitType suit, TrupeSuitType.SuitPiece piece) {
        // The registry calls this factory lazily with its own properties. humanoidArmor binds the
        // material and the slot. UNBREAKABLE keeps the stack from taking damage, so the material's
        // durability of 40 is never used up.
        return ITEMS.registerItem(
                suit.itemId(piece),
                props -> new ItemTrupeSuitArmor(
                        props.humanoidArmor(suit.material(), piece.armorType)
                                .fireResistant()
                                .enchantable(15)
                                .component(DataComponents.UNBREAKABLE, Unit.INSTANCE),
                        suit,
                        piece
                )
        );
    }

    public static void init(IEventBus modBus) {
        ITEMS.register(modBus);
        // The listener runs once for each creative tab being built and filters by tab key itself.
        modBus.addListener(TrupeSuitBootstrap::addCreativeEntries);
    }

    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        // Every tab other than these two returns early, so the pieces appear only in combat and
        // the mod tab.
        if (!event.getTabKey().equals(CreativeModeTabs.COMBAT)
                && !event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_TAB)) {
            return;
        }

        event.accept(TRUPESUIT_HELMET);
        event.accept(TRUPESUIT_BODYARMOR);
        event.accept(TRUPESUIT_PANTS);
        event.accept(TRUPESUIT_BOOTS);
    }
}
