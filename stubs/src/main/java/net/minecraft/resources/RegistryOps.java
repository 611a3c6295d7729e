// Stand-in for Minecraft's RegistryOps (net.minecraft.resources): DynamicOps that also carry the registry lookup.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;
import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    /**
     * Kept but never read: the game's RegistryOps uses this lookup to resolve registry owners and
     * holders for codecs.
     */
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate, lookupProvider);
    }

    public T createNumeric(Number value) {
        return delegate.createNumeric(value);
    }

    public T createString(String value) {
        return delegate.createString(value);
    }

    public T createMap(Map<String, T> map) {
        return delegate.createMap(map);
    }

    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    public DataResult<Map<String, T>> getMap(T input) {
        return delegate.getMap(input);
    }
}
