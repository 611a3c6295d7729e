package br.com.torsania.truperpg.content.weapons;

import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers every weapon and lists it in two creative tabs. A new weapon needs both a registerItem
 * field here and an accept call below.
 */
public final class TrupeWeaponsBootstrap {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("truperpg");

    /**
     * The factories run at registration, not at class load. NeoForge supplies the props, and each
     * item gains its repair tag before construction.
     */
    public static final DeferredItem<Item> TRUPE_KATANA = ITEMS.registerItem(TrupeKatana.ITEM_ID, props ->
            new ItemTrupeKatana(props.repairable(TrupeKatana.repairTag())));
    public static final DeferredItem<Item> TRUPE_BOW = ITEMS.registerItem(TrupeBow.ITEM_ID, props ->
            new ItemTrupeBow(props.repairable(TrupeBow.repairTag())));
    public static final DeferredItem<Item> CHASTIEFOL = ITEMS.registerItem("chastiefol", props ->
            new ItemChastiefol(props.repairable(Chastiefol.repairTag())));
    public static final DeferredItem<Item> GIDEON = ITEMS.registerItem("gideon", props ->
            new ItemGideon(props.repairable(Gideon.repairTag())));
    public static final DeferredItem<Item> LOSTVAYNE = ITEMS.registerItem(Lostvayne.ITEM_ID, props ->
            new ItemLostvayne(props.repairable(Lostvayne.repairTag())));
    public static final DeferredItem<Item> RHITTA = ITEMS.registerItem(Rhitta.ITEM_ID, props ->
            new ItemRhitta(props.repairable(Rhitta.repairTag())));
    public static final DeferredItem<Item> ALDAN = ITEMS.registerItem("aldan", props ->
            new ItemAldan(props.repairable(Aldan.repairTag())));
    public static final DeferredItem<Item> AMETISTA = ITEMS.registerItem("ametista", props ->
            new ItemAmetista(props.repairable(Ametista.repairTag())));
    public static final DeferredItem<Item> GINNUNGAGAP = ITEMS.registerItem("ginnungagap", props ->
            new ItemGinnungagap(props.repairable(Ginnungagap.repairTag())));
    public static final DeferredItem<Item> ECLIPSESTAFF = ITEMS.registerItem("eclipsestaff", props ->
            new ItemEclipseStaff(props.repairable(EclipseStaff.repairTag())));

    private TrupeWeaponsBootstrap() {
    }

    /**
     * ITEMS must be attached to the mod bus before the registry events fire. Otherwise no item
     * registers and the DeferredItem fields cannot resolve.
     */
    public static void init(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(TrupeWeaponsBootstrap::addCreativeEntries);
    }

    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        // Only the vanilla combat tab and the mod's own tab receive entries. Every other tab
        // returns early.
        if (!event.getTabKey().equals(CreativeModeTabs.COMBAT)
                && !event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_TAB)) {
            return;
        }
        // The accept order sets the display order within both tabs.
        event.accept(TRUPE_KATANA);
        event.accept(TRUPE_BOW);
        event.accept(CHASTIEFOL);
        event.accept(GIDEON);
        event.accept(LOSTVAYNE);
        event.accept(RHITTA);
        event.accept(ALDAN);
        event.accept(AMETISTA);
        event.accept(GINNUNGAGAP);
        event.accept(ECLIPSESTAFF);
    }
}
