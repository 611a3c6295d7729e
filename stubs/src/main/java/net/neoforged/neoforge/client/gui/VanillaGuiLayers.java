// Stand-in for NeoForge's VanillaGuiLayers (net.neoforged.neoforge.client.gui): ids of the vanilla HUD layers the mod names.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

/**
 * Holds only eight of the vanilla layer ids, unlike NeoForge's class, which names every vanilla
 * HUD layer.
 */
public class VanillaGuiLayers {
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier PLAYER_HEALTH = Identifier.withDefaultNamespace("player_health");
    public static final Identifier ARMOR_LEVEL = Identifier.withDefaultNamespace("armor_level");
    public static final Identifier FOOD_LEVEL = Identifier.withDefaultNamespace("food_level");
    public static final Identifier AIR_LEVEL = Identifier.withDefaultNamespace("air_level");
    public static final Identifier SELECTED_ITEM_NAME = Identifier.withDefaultNamespace("selected_item_name");
    public static final Identifier BOSS_OVERLAY = Identifier.withDefaultNamespace("boss_overlay");
}
