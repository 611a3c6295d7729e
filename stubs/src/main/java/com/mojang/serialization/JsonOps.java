// Stand-in for DataFixerUpper's JsonOps (com.mojang.serialization): DynamicOps over Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.LinkedHashMap;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    public JsonElement createMap(Map<String, JsonElement> map) {
        JsonObject object = new JsonObject();
        map.forEach(object::add);
        return object;
    }

    /**
     * A boolean primitive is rejected here as not a number, unlike JsonOps, which reads true and
     * false as 1 and 0.
     */
    public DataResult<Number> getNumberValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isNumber() ? DataResult.success(p.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<String> getStringValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isString() ? DataResult.success(p.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject object)) {
            return DataResult.error(() -> "Not a JSON object: " + input);
        }
        Map<String, JsonElement> map = new LinkedHashMap<>();
        object.entrySet().forEach(e -> map.put(e.getKey(), e.getValue()));
        return DataResult.success(map);
    }
}
