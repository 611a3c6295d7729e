/*
 * Hooks anvil updates and replaces vanilla's output with an uncapped merge when the feature is
 * enabled and both slots hold items. UncappedAnvilMerge builds the candidate result, and
 * shouldApply keeps it only if it raises some enchantment above vanilla's output. The rename field
 * is then applied on top, adding one level per rename or name removal. Finally the output, XP cost
 * and material cost are written back to the event.
 */
package br.com.torsania.truperpg.enchant;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

/** Completa o resultado da bigorna vanilla quando a fusao sobe acima do teto vanilla. */
public final class UncappedAnvilHandler {

    /**
     * Lowest priority lets every other listener run first, and canceled events are not delivered
     * here; the isCanceled check repeats that guard.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    public void onAnvilUpdate(AnvilUpdateEvent event) {
        if (event.isCanceled() || !TrupeAnvilConfig.enabled()) {
            return;
        }

        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        if (left.isEmpty() || right.isEmpty()) {
            return;
        }

        Optional<UncappedAnvilMerge.Result> uncapped = UncappedAnvilMerge.tryMerge(left, right);
        if (uncapped.isEmpty()) {
            return;
        }

        UncappedAnvilMerge.Result mergeResult = uncapped.get();
        // When vanilla's output already matches or beats every merged level, the method returns
        // early and vanilla's result stands.
        if (!UncappedAnvilMerge.shouldApply(event.getVanillaResult().output(), mergeResult)) {
            return;
        }

        // The stack is copied so that setting or removing the name below leaves the merge result's
        // stack untouched.
        ItemStack output = mergeResult.stack().copy();
        int xpCost = mergeResult.xpCost();
        String name = event.getName();
        // A non-blank name that differs from the left item's displayed name renames the output for
        // one extra level, so a cost of 8 becomes 9.
        if (name != null && !StringUtil.isBlank(name)) {
            if (!name.equals(left.getHoverName().getString())) {
                xpCost++;
                output.set(DataComponents.CUSTOM_NAME, Component.literal(name));
            }
        } else if (left.has(DataComponents.CUSTOM_NAME)) {
            xpCost++;
            output.remove(DataComponents.CUSTOM_NAME);
        }

        event.setOutput(output);
        event.setXpCost(xpCost);
        // buildResult always sets this to 1, so one item is taken from the right slot.
        event.setMaterialCost(mergeResult.materialCost());
    }
}
