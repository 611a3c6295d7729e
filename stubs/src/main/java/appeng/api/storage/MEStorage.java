// Stand-in for AE2's MEStorage (appeng.api.storage): a storage that keys can be inserted into and extracted from.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import java.util.Objects;
import net.minecraft.network.chat.Component;

public interface MEStorage {
    default long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        return 0;
    }

    default long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        return 0;
    }

    default void getAvailableStacks(KeyCounter out) {
    }

    Component getDescription();

    static void checkPreconditions(AEKey what, long amount, Actionable mode, IActionSource source) {
        Objects.requireNonNull(what, "what");
        Objects.requireNonNull(mode, "mode");
        Objects.requireNonNull(source, "source");
        if (amount < 0) {
            throw new IllegalArgumentException("amount must be non-negative: " + amount);
        }
    }
}
