// Stand-in for AE2's KeyCounter (appeng.api.stacks): amounts by storage key.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import java.util.Iterator;

public class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongOpenHashMap<AEKey> amounts = new Object2LongOpenHashMap<>();

    public void add(AEKey key, long amount) {
        amounts.addTo(key, amount);
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        return amounts.object2LongEntrySet().iterator();
    }
}
