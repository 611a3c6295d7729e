// Stand-in for DataFixerUpper's DynamicOps (com.mojang.serialization): builds and reads one serialized format.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T createNumeric(Number value);

    T createString(String value);

    T createMap(Map<String, T> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Map<String, T>> getMap(T input);
}
