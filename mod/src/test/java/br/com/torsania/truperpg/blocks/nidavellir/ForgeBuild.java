package br.com.torsania.truperpg.blocks.nidavellir;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.blocks.BlockTestUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/** Console lines that have a player build the forge's 3x3x3: 26 bricks around the grill in the middle. */
public final class ForgeBuild {
    private ForgeBuild() {
    }

    public static BlockPos grill(BlockPos corner) {
        return corner.offset(1, 1, 1);
    }

    /** The lines; skip is a cell left without its brick (null for none). */
    public static List<String> lines(String name, BlockPos corner, BlockPos skip) {
        List<BlockPos> bricks = new ArrayList<>();
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                for (int z = 0; z < 3; z++) {
                    BlockPos pos = corner.offset(x, y, z);
                    if (!pos.equals(grill(corner)) && !pos.equals(skip)) {
                        bricks.add(pos);
                    }
                }
            }
        }
        List<String> lines = new ArrayList<>();
        lines.add("give " + name + " truperpg:bricks_nidavelir_forge " + bricks.size());
        lines.addAll(BlockTestUtil.placeAll(name, bricks));
        lines.add("give " + name + " truperpg:grill_bricks_nidavelir_forge 1");
        lines.add("place " + name + " " + BlockTestUtil.xyz(grill(corner)));
        return lines;
    }
}
