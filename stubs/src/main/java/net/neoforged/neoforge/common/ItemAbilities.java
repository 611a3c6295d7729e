// Stand-in for NeoForge's ItemAbilities (net.neoforged.neoforge.common): the tool abilities and default sets the mod names.
package net.neoforged.neoforge.common;

import java.util.Set;

/**
 * Names just one ability and three default sets, while NeoForge's class also names each ability
 * these sets hold.
 */
public class ItemAbilities {
    public static final ItemAbility SWORD_SWEEP = ItemAbility.get("sword_sweep");
    public static final Set<ItemAbility> DEFAULT_AXE_ACTIONS = Set.of(ItemAbility.get("axe_dig"),
            ItemAbility.get("axe_strip"), ItemAbility.get("axe_scrape"), ItemAbility.get("axe_wax_off"));
    public static final Set<ItemAbility> DEFAULT_HOE_ACTIONS = Set.of(ItemAbility.get("hoe_dig"), ItemAbility.get("till"));
    public static final Set<ItemAbility> DEFAULT_SHOVEL_ACTIONS = Set.of(ItemAbility.get("shovel_dig"),
            ItemAbility.get("shovel_flatten"), ItemAbility.get("shovel_douse"));
}
