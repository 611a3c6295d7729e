// Stand-in for JEI's client start on NeoForge (mezz.jei.neoforge): when the client has logged in to a server, JEI finds
// the @JeiPlugin classes in the loader's scan data, constructs each and calls it as JEI does: categories, recipes,
// catalysts, GUI handlers. A plugin that throws is logged and skipped, as JEI does. What they registered is kept in the
// JeiRuntime until the client logs out.
package mezz.jei.neoforge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.library.runtime.JeiRuntime;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class JustEnoughItemsClient {

    static {
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, event -> start());
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> JeiRuntime.set(null));
    }

    private JustEnoughItemsClient() {
    }

    public static void start() {
        JeiRuntime runtime = new JeiRuntime();
        List<IModPlugin> plugins = new ArrayList<>();
        for (String className : ModLoader.annotatedClasses(JeiPlugin.class)) {
            try {
                plugins.add((IModPlugin) Class.forName(className, true, JustEnoughItemsClient.class.getClassLoader())
                        .getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | RuntimeException error) {
                System.err.println("[JEI] Failed to load mod plugin " + className + ": " + error);
            }
        }
        IGuiHelper guiHelper = new IGuiHelper() {
            @Override
            public IDrawable createDrawableItemLike(ItemLike item) {
                // This drawable draws nothing, unlike JEI's, which renders the item's icon.
                return (graphics, x, y) -> { };
            }

            @Override
            public IDrawableBuilder drawableBuilder(Identifier texture, int u, int v, int width, int height) {
                return new IDrawableBuilder() {
                    @Override
                    public IDrawableBuilder setTextureSize(int textureWidth, int textureHeight) {
                        // The texture size is ignored here, whereas in JEI it sets the sheet size
                        // that u and v are mapped against.
                        return this;
                    }

                    @Override
                    public IDrawable build() {
                        // The built drawable draws nothing, while JEI blits the chosen texture
                        // region.
                        return (graphics, x, y) -> { };
                    }
                };
            }
        };
        IJeiHelpers helpers = () -> guiHelper;
        call(plugins, plugin -> plugin.registerCategories(new IRecipeCategoryRegistration() {
            @Override
            public void addRecipeCategories(IRecipeCategory<?>... categories) {
                for (IRecipeCategory<?> category : categories) {
                    // A second category with the same recipe type silently replaces the first
                    // here, whereas JEI rejects the duplicate with an exception.
                    runtime.categories.put(category.getRecipeType(), category);
                }
            }

            @Override
            public IJeiHelpers getJeiHelpers() {
                return helpers;
            }
        }));
        call(plugins, plugin -> plugin.registerRecipes(new IRecipeRegistration() {
            @Override
            public <T> void addRecipes(IRecipeType<T> recipeType, List<T> recipes) {
                runtime.recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(recipes);
            }
        }));
        call(plugins, plugin -> plugin.registerRecipeCatalysts(new IRecipeCatalystRegistration() {
            @Override
            public void addCraftingStation(IRecipeType<?> recipeType, ItemLike... stations) {
                for (ItemLike station : stations) {
                    runtime.catalysts.computeIfAbsent(recipeType, type -> new ArrayList<>()).add(new ItemStack(station));
                }
            }
        }));
        call(plugins, plugin -> plugin.registerGuiHandlers(new IGuiHandlerRegistration() {
            @Override
            public void addRecipeClickArea(Class<?> screenClass, int x, int y, int width, int height, IRecipeType<?>... recipeTypes) {
                runtime.clickAreas.add(new JeiRuntime.ClickArea(screenClass, x, y, width, height, Arrays.asList(recipeTypes)));
            }
        }));
        JeiRuntime.set(runtime);
    }

    private static void call(List<IModPlugin> plugins, Consumer<IModPlugin> step) {
        for (IModPlugin plugin : plugins) {
            try {
                step.accept(plugin);
            } catch (RuntimeException | LinkageError error) {
                System.err.println("[JEI] Caught an error from mod plugin " + plugin.getClass().getName() + ": " + error);
                error.printStackTrace();
            }
        }
    }
}
