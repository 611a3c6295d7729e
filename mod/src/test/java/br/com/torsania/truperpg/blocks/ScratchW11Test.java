package br.com.torsania.truperpg.blocks;

import java.nio.file.Path;
import br.com.torsania.truperpg.TestServer;
import net.minecraft.server.dedicated.ServerConsole;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import trupesite.TrupeSite;

class ScratchW11Test {
    @Test
    void scratch(@TempDir Path dir) throws Exception {
        TrupeSite site = new TrupeSite();
        int port = site.start(0, null, TrupeSite.seedFromClasspath());
        try (ServerConsole console = TestServer.start(dir, "apiUrl = \"http://127.0.0.1:" + port + "\"", "apiToken = \"dev-token\"")) {
            console.run("join Alex", "op Alex", "give Alex truperpg:bricks_nidavelir_forge 64", "place Alex 0 70 0",
                "give Alex truperpg:rune_enchanted_table 1", "tick 5");
            console.run("/say hi");
            var level = console.getServer().overworld();
            System.out.println("STATE " + level.getBlockState(new net.minecraft.core.BlockPos(0,70,0)));
            System.out.println("BE " + level.getBlockEntity(new net.minecraft.core.BlockPos(0,70,0)));
            System.out.println(String.join("\n", console.printed()));
        } finally { site.stop(); }
    }
}
