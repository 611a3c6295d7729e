/*
 * Shows forge recipes in JEI on a 150x80 panel drawn from the layout's texture. It places up to
 * five input slots and one output slot at positions taken from NidavellirForgeLayout. An input
 * slot is created only when the recipe's id for that slot resolves to a real item. The inputs are
 * focus-linked to each other, and the first one is also linked to the output. When the layout's
 * debug flag is set, draw paints coloured boxes over the slot positions and logs those positions
 * once.
 */
package br.com.torsania.truperpg.integration.jei;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.blocks.BlocksBootstrap;
import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeLayout;
import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class NidavellirForgeRecipeCategory extends AbstractRecipeCategory<NidavellirForgeRecipe> {

    /**
     * Shared with the plugin, which uses it for recipe registration, the crafting station and the
     * screen's click area.
     */
    public static final IRecipeType<NidavellirForgeRecipe> RECIPE_TYPE =
            IRecipeType.create("truperpg", "nidavellir_forge", NidavellirForgeRecipe.class);

    /**
     * DEBUG_COLORS and DEBUG_LABELS are paired by index with each other and with
     * JEI_SLOT_X/JEI_SLOT_Y, so all four must keep six entries in the same order. Index 5 is the
     * output slot.
     */
    private static final int[] DEBUG_COLORS = {
            0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFFFF00FF, 0xFF00FFFF
    };
    private static final String[] DEBUG_LABELS = { "CEN", "TOP", "BOT", "ESQ", "DIR", "OUT" };
    /**
     * This flag is static, so it is shared by every category instance; the slot positions are
     * logged at most once per run.
     */
    private static boolean loggedOnce = false;

    private final IDrawable background;

    public NidavellirForgeRecipeCategory(IGuiHelper guiHelper) {
        // The width of 150 and height of 80 passed here must match the region and texture size
        // used in createBackground, or the background will not fill the panel.
        super(
                RECIPE_TYPE,
                Component.translatable("jei.truperpg.nidavellir_forge"),
                guiHelper.createDrawableItemLike(BlocksBootstrap.GRILL_BRICKS_NIDAVELIR_FORGE_ITEM.get()),
                150,
                80
        );
        this.background = createBackground(guiHelper);
    }

    @Override
    public void draw(
            NidavellirForgeRecipe recipe,
            IRecipeSlotsView recipeSlotsView,
            GuiGraphicsExtractor guiGraphics,
            double mouseX,
            double mouseY
    ) {
        // The background is drawn first so the debug overlay lands on top of it.
        this.background.draw(guiGraphics, 0, 0);
        if (NidavellirForgeLayout.DEBUG_JEI_SLOTS) {
            drawDebugOverlay(guiGraphics);
        }
    }

    private void drawDebugOverlay(GuiGraphicsExtractor graphics) {
        Font font = Minecraft.getInstance().font;
        int slotSize = 18;
        // For each of the six slots this fills an 18x18 box in its colour, draws a 1-pixel white
        // edge on all four sides, writes the label inside and writes the "x,y" coordinates just
        // below the box.
        for (int i = 0; i < 6; i++) {
            int x = NidavellirForgeLayout.JEI_SLOT_X[i];
            int y = NidavellirForgeLayout.JEI_SLOT_Y[i];
            int color = DEBUG_COLORS[i];
            graphics.fill(x, y, x + slotSize, y + slotSize, color);
            graphics.fill(x, y, x + slotSize, y + 1, 0xFFFFFFFF);
            graphics.fill(x, y + slotSize - 1, x + slotSize, y + slotSize, 0xFFFFFFFF);
            graphics.fill(x, y, x + 1, y + slotSize, 0xFFFFFFFF);
            graphics.fill(x + slotSize - 1, y, x + slotSize, y + slotSize, 0xFFFFFFFF);
            graphics.text(font, DEBUG_LABELS[i], x + 2, y + 5, 0xFFFFFFFF);
            graphics.text(font, x + "," + y, x, y + slotSize + 1, 0xFFFFFFFF);
        }
        graphics.text(font, "DEBUG JEI 150x80", 2, 2, 0xFFFFFF00);
        if (!loggedOnce) {
            loggedOnce = true;
            TrupeRpg.LOGGER.info("=== JEI Nidavellir Forge — posicoes dos slots ===");
            for (int i = 0; i < 6; i++) {
                TrupeRpg.LOGGER.info("  {} -> X={}, Y={}", DEBUG_LABELS[i],
                        NidavellirForgeLayout.JEI_SLOT_X[i],
                        NidavellirForgeLayout.JEI_SLOT_Y[i]);
            }
            TrupeRpg.LOGGER.info("=== fim ===");
        }
    }

    /**
     * Takes the region from (0,0) sized 150x80 and declares the texture itself to be 150x80, so
     * the whole image maps pixel-for-pixel onto the panel.
     */
    private static IDrawable createBackground(IGuiHelper guiHelper) {
        return guiHelper.drawableBuilder(
                NidavellirForgeLayout.JEI_TEXTURE,
                0,
                0,
                150,
                80
        ).setTextureSize(150, 80)
                .build();
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, NidavellirForgeRecipe recipe, IFocusGroup focuses) {
        // Holds only the slots that were actually placed, so missing ingredients leave gaps
        // instead of empty slots.
        List<IRecipeSlotBuilder> inputSlots = new ArrayList<>();

        // The call order decides which slot comes first in the list and so gets linked to the
        // output. For example, if a recipe has no TOP item, LEFT becomes the first slot.
        addInputIfPresent(builder, recipe, NidavellirForgeRecipe.ForgeInputSlot.TOP).ifPresent(inputSlots::add);
        addInputIfPresent(builder, recipe, NidavellirForgeRecipe.ForgeInputSlot.LEFT).ifPresent(inputSlots::add);
        addInputIfPresent(builder, recipe, NidavellirForgeRecipe.ForgeInputSlot.CENTER).ifPresent(inputSlots::add);
        addInputIfPresent(builder, recipe, NidavellirForgeRecipe.ForgeInputSlot.RIGHT).ifPresent(inputSlots::add);
        addInputIfPresent(builder, recipe, NidavellirForgeRecipe.ForgeInputSlot.BOTTOM).ifPresent(inputSlots::add);

        // The output always uses layout index 5, the same index the debug overlay labels OUT.
        IRecipeSlotBuilder outputSlot = builder.addOutputSlot(
                        NidavellirForgeLayout.jeiSlotX(5),
                        NidavellirForgeLayout.jeiSlotY(5))
                .add(recipe.result());

        // With no inputs there is nothing to link. Otherwise every input is tied into one focus
        // group, and the first input is also paired with the output.
        if (!inputSlots.isEmpty()) {
            builder.createFocusLink(inputSlots.toArray(IRecipeSlotBuilder[]::new));
            builder.createFocusLink(inputSlots.getFirst(), outputSlot);
        }
    }

    /**
     * Returns empty when the recipe names no item for this slot or the registry gives no item for it.
     * Otherwise it places an input slot at the layout position for slot.index().
     */
    private static Optional<IRecipeSlotBuilder> addInputIfPresent(
            IRecipeLayoutBuilder builder,
            NidavellirForgeRecipe recipe,
            NidavellirForgeRecipe.ForgeInputSlot slot
    ) {
        Identifier resourceId = recipe.ingredients().get(slot);
        if (resourceId == null) {
            return Optional.empty();
        }

        // Both null and air count as missing, which covers either way the registry may report an
        // unknown id.
        Item item = BuiltInRegistries.ITEM.getValue(resourceId);
        if (item == null || item == Items.AIR) {
            return Optional.empty();
        }

        return Optional.of(builder.addInputSlot(
                        NidavellirForgeLayout.jeiSlotX(slot.index()),
                        NidavellirForgeLayout.jeiSlotY(slot.index()))
                .add(item));
    }
}
