package br.com.torsania.truperpg.content.runas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.TestServer;
import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The runes and rune tools, registered and listed in their creative tab. */
class RunesJobsTest {
    @Test
    void runesAndRuneToolsFillTheirCreativeTab(@TempDir Path dir) throws Exception {
        try (ServerConsole console = TestServer.start(dir)) {
            List<ItemStack> tab = console.getLoader().creativeTabContents().get(TrupeCreativeTabBootstrap.TRUPE_RUNAS_TAB);
            List<String> ids = tab.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).distinct().toList();
            // distinct: the mod is loaded once per game, but once per start in this test JVM, and its static lists keep earlier starts
            assertEquals(83, ids.stream().filter(id -> id.startsWith("truperpg:rune_") && !id.contains("chisel") && !id.contains("hammer")).count(), ids::toString);
            assertTrue(ids.containsAll(List.of("truperpg:rune_chisel_iron", "truperpg:rune_chisel_diamond", "truperpg:rune_chisel_netherite",
                    "truperpg:rune_hammer_iron", "truperpg:rune_hammer_diamond", "truperpg:rune_hammer_netherite")), ids::toString);
            // the tab's typed rune carries its Trupe enchantment, at level 1, as a stored enchantment
            ItemStack typed = tab.stream()
                    .filter(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().equals("rune_telekinesis")).findFirst().orElseThrow();
            assertTrue(ItemEnchantRune.hasStoredEnchantment(typed));
            var stored = typed.get(DataComponents.STORED_ENCHANTMENTS).entrySet().iterator().next();
            assertEquals("truperpg:telekinesis", stored.getKey().unwrapKey().orElseThrow().identifier().toString());
            assertEquals(1, stored.getIntValue());
            console.run("join Alex", "give Alex truperpg:rune_epic", "give Alex truperpg:rune_hammer_iron");
            assertTrue(console.printed("console").contains("Gave 1 [truperpg:rune_hammer_iron] to Alex"), console.printed("console")::toString);
        }
    }
}
