// Stand-in for JEI's client start on NeoForge (mezz.jei.neoforge): when the client has logged in to a server, JEI finds
// the @JeiPlugin classes of the mod files (class path entries holding a META-INF/neoforge.mods.toml), constructs each
// and calls it as JEI does: categories, recipes, catalysts, GUI handlers. A plugin that throws is logged and skipped, as
// JEI does. What they registered is kept in the JeiRuntime until the client logs out.
package mezz.jei.neoforge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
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
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class JustEnoughItemsClient {
    private static final String PLUGIN = "Lmezz/jei/api/JeiPlugin;";
    private static final byte[] MARK = "mezz/jei/api/JeiPlugin".getBytes(StandardCharsets.ISO_8859_1);
    private static final String METADATA = "META-INF/neoforge.mods.toml";
    // The class path stays the same while the game runs: its plugin classes are looked for once, at the first login.
    private static List<String> pluginClasses;

    static {
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, event -> start());
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> JeiRuntime.set(null));
    }

    private JustEnoughItemsClient() {
    }

    public static void start() {
        JeiRuntime runtime = new JeiRuntime();
        List<IModPlugin> plugins = new ArrayList<>();
        if (pluginClasses == null) {
            pluginClasses = findPlugins();
        }
        for (String className : pluginClasses) {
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
                return (graphics, x, y) -> { };
            }

            @Override
            public IDrawableBuilder drawableBuilder(Identifier texture, int u, int v, int width, int height) {
                return new IDrawableBuilder() {
                    @Override
                    public IDrawableBuilder setTextureSize(int textureWidth, int textureHeight) {
                        return this;
                    }

                    @Override
                    public IDrawable build() {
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

    // ---- the @JeiPlugin classes of the mod files ----

    private static List<String> findPlugins() {
        List<String> found = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            Path path = Path.of(entry.isBlank() ? "." : entry);
            try {
                if (Files.isDirectory(path) && Files.exists(path.resolve(METADATA))) {
                    try (Stream<Path> files = Files.walk(path)) {
                        for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                            inspect(Files.readAllBytes(file), found);
                        }
                    }
                } else if (Files.isRegularFile(path) && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(path.toFile())) {
                        if (jar.getEntry(METADATA) == null) {
                            continue;
                        }
                        for (JarEntry file : (Iterable<JarEntry>) jar.stream()::iterator) {
                            if (file.getName().endsWith(".class")) {
                                try (InputStream in = jar.getInputStream(file)) {
                                    inspect(in.readAllBytes(), found);
                                }
                            }
                        }
                    }
                }
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        }
        return found;
    }

    private static void inspect(byte[] bytes, List<String> found) {
        if (!contains(bytes)) {
            return;
        }
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (PLUGIN.equals(descriptor)) {
                    found.add(reader.getClassName().replace('/', '.'));
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    private static boolean contains(byte[] bytes) {
        outer:
        for (int i = 0, last = bytes.length - MARK.length; i <= last; i++) {
            for (int j = 0; j < MARK.length; j++) {
                if (bytes[i + j] != MARK[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
