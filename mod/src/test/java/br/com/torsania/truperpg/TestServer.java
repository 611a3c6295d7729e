package br.com.torsania.truperpg;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Starts the mod through the host stand-in's loader and console, as scripts/start does, in a server
 * folder whose server config holds accessGateEnabled = false (unless a given line sets it) and the given lines.
 */
public final class TestServer {
    private TestServer() {
    }

    public static ServerConsole start(Path serverDir, String... configLines) throws IOException {
        return start(serverDir, false, configLines);
    }

    public static ServerConsole start(Path serverDir, boolean client, String... configLines) throws IOException {
        Path serverConfig = serverDir.resolve("world/serverconfig/truperpg-server.toml");
        Files.createDirectories(serverConfig.getParent());
        // A line of the caller's that sets accessGateEnabled takes the place of the default off (TOML keys are unique).
        boolean gateSet = java.util.Arrays.stream(configLines).anyMatch(line -> line.strip().startsWith("accessGateEnabled"));
        Files.writeString(serverConfig, (gateSet ? "" : "accessGateEnabled = false\n") + String.join("\n", configLines) + "\n");
        return ServerConsole.start(serverDir, client);
    }

    /** Reads a value on the console's server thread. */
    public static <T> T onServer(ServerConsole console, Supplier<T> read) {
        AtomicReference<T> value = new AtomicReference<>();
        console.getServer().runAndWait(() -> value.set(read.get()));
        return value.get();
    }

    public static ServerPlayer player(ServerConsole console, String name) {
        return console.getServer().getPlayerList().getPlayerByName(name);
    }

    /** The stack with the mod's enchantment key at level on it (stored, for a book). */
    public static ItemStack enchanted(ServerConsole console, ItemStack stack, String key, int level) {
        var holder = console.getServer().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("truperpg", key))).orElseThrow();
        ItemEnchantments.Mutable set = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        set.set(holder, level);
        stack.set(stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, set.toImmutable());
        return stack;
    }

    /** Spawns an entity of the type at the position; its entity id, from the console's "Summoned new type #id" line. */
    public static String spawn(ServerConsole console, String typeId, int x, int y, int z) {
        int seen = console.printed("console").size();
        console.run("spawn " + typeId + " " + x + " " + y + " " + z);
        List<String> printed = console.printed("console");
        List<String> lines = printed.subList(seen, printed.size());
        String line = lines.stream().filter(l -> l.startsWith("Summoned new " + typeId + " #")).findFirst()
                .orElseGet(() -> fail("No " + typeId + " summoned: " + lines));
        return line.substring(line.indexOf('#') + 1);
    }
}
