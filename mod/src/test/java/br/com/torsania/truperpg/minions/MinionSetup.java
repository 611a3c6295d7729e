package br.com.torsania.truperpg.minions;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.blocks.BlockTestUtil;

import java.util.Comparator;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.phys.AABB;

/**
 * A player sets a minion up from the start: places a chest and the minion, binds the wrench to it, links the chest,
 * opens the minion's menu and puts its profession's tool in. The owner keeps the wrench in hotbar slot 0 and works
 * with slot 1.
 */
final class MinionSetup {
    private MinionSetup() {
    }

    /** The minion stands on pos (placed on the block below it), its chest at chest. */
    static MinionEntity place(SiteTestServer t, String owner, MinionProfession profession, BlockPos pos, BlockPos chest) {
        if (t.player(owner) == null) {
            t.console.run("join " + owner, "give " + owner + " truperpg:configurator_wrench 1");
        }
        t.console.run("select " + owner + " 1", "give " + owner + " minecraft:chest 1", "place " + owner + " " + BlockTestUtil.xyz(chest),
                "give " + owner + " truperpg:minion_" + profession.id() + " 1", "use " + owner + " " + BlockTestUtil.xyz(pos.below()));
        return find(t, pos);
    }

    /** The newest minion standing on pos. */
    static MinionEntity find(SiteTestServer t, BlockPos pos) {
        return t.console.getServer().overworld().getEntitiesOfClass(MinionEntity.class, new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1)).stream()
                .max(Comparator.comparingInt(MinionEntity::getId)).orElseThrow();
    }

    /** Binds the wrench to the minion and links its chest. */
    static void link(SiteTestServer t, String owner, MinionEntity minion, BlockPos chest) {
        t.console.run("select " + owner + " 0", "interact " + owner + " " + minion.getId(), "use " + owner + " " + BlockTestUtil.xyz(chest));
    }

    /** Opens the minion's menu and puts the profession's tool (given into hotbar slot 1, menu slot 38) into tool slot 3. */
    static void equip(SiteTestServer t, String owner, MinionEntity minion) {
        String tool = BuiltInRegistries.ITEM.getKey(minion.getProfession().toolIcon()).toString();
        t.console.run("select " + owner + " 1", "interact " + owner + " " + minion.getId(), "give " + owner + " " + tool + " 1",
                "slot " + owner + " 38", "slot " + owner + " 3");
    }

    static MinionEntity setUp(SiteTestServer t, String owner, MinionProfession profession, BlockPos pos, BlockPos chest) {
        MinionEntity minion = place(t, owner, profession, pos, chest);
        link(t, owner, minion, chest);
        equip(t, owner, minion);
        return minion;
    }

    /** Waits until the economy catalog with the site's prices has been fetched (a few seconds after the start). */
    static void awaitPrices(SiteTestServer t) {
        t.until(600, () -> TrupeRpg.getEconomyService().priceForItem("minecraft:diamond") != null, "the site's prices");
    }

    static Container chest(SiteTestServer t, BlockPos chest) {
        return (Container) t.console.getServer().overworld().getBlockEntity(chest);
    }

    static int count(Container container, net.minecraft.world.item.Item item) {
        int count = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            count += container.getItem(slot).is(item) ? container.getItem(slot).getCount() : 0;
        }
        return count;
    }

    static void fill(SiteTestServer t, BlockPos chest, Consumer<Container> filling) {
        t.onServer(() -> filling.accept(chest(t, chest)));
    }
}
