// Stand-in for NeoForge's AnvilUpdateEvent (net.neoforged.neoforge.event): the anvil's inputs and the result a listener may replace.
package net.neoforged.neoforge.event;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Unlike NeoForge's event, this stub carries no player; the output and both costs start as the
 * vanilla result and are only stored here.
 */
public class AnvilUpdateEvent extends Event implements ICancellableEvent {
    public record AnvilResult(ItemStack output, int xpCost, int materialCost) {
    }

    private final ItemStack left;
    private final ItemStack right;
    private final AnvilResult vanillaResult;
    private final String name;
    private ItemStack output;
    private int xpCost;
    private int materialCost;

    public AnvilUpdateEvent(ItemStack left, ItemStack right, String name, AnvilResult vanillaResult) {
        this.left = left;
        this.right = right;
        this.name = name;
        this.vanillaResult = vanillaResult;
        this.output = vanillaResult.output();
        this.xpCost = vanillaResult.xpCost();
        this.materialCost = vanillaResult.materialCost();
    }

    public ItemStack getLeft() {
        return left;
    }

    public ItemStack getRight() {
        return right;
    }

    public String getName() {
        return name;
    }

    public AnvilResult getVanillaResult() {
        return vanillaResult;
    }

    public ItemStack getOutput() {
        return output;
    }

    public int getXpCost() {
        return xpCost;
    }

    public int getMaterialCost() {
        return materialCost;
    }

    public void setOutput(ItemStack output) {
        this.output = output;
    }

    public void setXpCost(int xpCost) {
        this.xpCost = xpCost;
    }

    public void setMaterialCost(int materialCost) {
        this.materialCost = materialCost;
    }
}
