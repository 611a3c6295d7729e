/*
 * Registers sixteen weapon items under the truperpg namespace and lists them in creative tabs.
 * Each field is a deferred holder whose factory runs only when the item registry fires, and that
 * happens only after init has attached ITEMS to the mod event bus. init must therefore run before
 * that event, or none of the items are created. The same init also adds the listener that later
 * fills the combat tab and the mod's own tab with all sixteen holders.
 */
package br.com.torsania.truperpg.content.weapons;

import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrupeWeaponsBootstrap {
    /**
     * Item ids combine this "truperpg" namespace with the path given to registerItem, e.g.
     * truperpg:trupe_katana.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("truperpg");

    /**
     * registerItem passes the factory a Properties that already carries the item's id. The factory
     * adds the repair tag, and the katana's constructor then sets its stack size, rarity and
     * attributes on top.
     */
    public static final DeferredItem<Item> TRUPE_KATANA = ITEMS.registerItem(TrupeKatana.ITEM_ID, props ->
            new ItemTrupeKatana(props.repairable(TrupeKatana.repairTag())));
    public static final DeferredItem<Item> TRUPE_BOW = ITEMS.registerItem(TrupeBow.ITEM_ID, props ->
            new ItemTrupeBow(props.repairable(TrupeBow.repairTag())));
    /**
     * This entry uses a literal path rather than an ITEM_ID constant; each path is the registry
     * name and must be unique within ITEMS.
     */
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
    public static final DeferredItem<Item> DESTRUIDORA_DE_DEMONIOS = ITEMS.registerItem(DestruidoraDeDemonios.ITEM_ID, props ->
            new ItemDestruidoraDeDemonios(props.repairable(DestruidoraDeDemonios.repairTag())));
    public static final DeferredItem<Item> DOR_DE_GELO = ITEMS.registerItem(DorDeGelo.ITEM_ID, props ->
            new ItemDorDeGelo(props.repairable(DorDeGelo.repairTag())));
    public static final DeferredItem<Item> ESPADA_DE_LUZ = ITEMS.registerItem(EspadaDeLuz.ITEM_ID, props ->
            new ItemEspadaDeLuz(props.repairable(EspadaDeLuz.repairTag())));
    public static final DeferredItem<Item> FALCHION = ITEMS.registerItem(Falchion.ITEM_ID, props ->
            new ItemFalchion(props.repairable(Falchion.repairTag())));
    public static final DeferredItem<Item> HABITANTE_DO_DEMONIO = ITEMS.registerItem(HabitanteDoDemonio.ITEM_ID, props ->
            new ItemHabitanteDoDemonio(props.repairable(HabitanteDoDemonio.repairTag())));
    public static final DeferredItem<Item> LIGHT_BOW = ITEMS.registerItem(LightBow.ITEM_ID, props ->
            new ItemLightBow(props.repairable(LightBow.repairTag())));

    private TrupeWeaponsBootstrap() {
    }

    /**
     * Call this once with the mod event bus. Registering ITEMS attaches its registry listener, and
     * the creative-tab listener is added to the same bus.
     */
    public static void init(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(TrupeWeaponsBootstrap::addCreativeEntries);
    }

    /**
     * Runs once for each creative tab being built. Any tab other than COMBAT and TRUPE_TAB returns
     * early, so this listener adds the weapons only to those two. The accept calls run in order,
     * and that order is the order the items appear in the tab.
     */
    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(CreativeModeTabs.COMBAT)
                && !event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_TAB)) {
            return;
        }
        // The holders are resolved here, after registration, so accept receives the registered
        // items.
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
        event.accept(DESTRUIDORA_DE_DEMONIOS);
        event.accept(DOR_DE_GELO);
        event.accept(ESPADA_DE_LUZ);
        event.accept(FALCHION);
        event.accept(HABITANTE_DO_DEMONIO);
        event.accept(LIGHT_BOW);
    }
}
