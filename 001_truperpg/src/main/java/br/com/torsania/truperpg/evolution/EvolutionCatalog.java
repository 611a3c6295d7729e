/*
 * Builds and reads the JSON snapshot of a player's levelable items and the evolution tree of one
 * selected item. buildSnapshot lists items from the inventory, armor and offhand, then picks the
 * selected slot, falling back to the first listed item. It then adds the node list for that stack.
 * parse turns such a string back into Data, filling defaults for missing fields.
 * nodeEntriesForStack yields the same node data as records taken straight from a stack, with no
 * JSON, and slot keys are made and resolved through EvolutionSlot.
 */
package br.com.torsania.truperpg.evolution;

import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelConfig;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;
import br.com.torsania.truperpg.toollevel.ToolLevelProgress;
import br.com.torsania.truperpg.toollevel.ToolLevelStorage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class EvolutionCatalog {
    /**
     * Inventory indexes from 36 up are not scanned in the main loop; armor and offhand are read
     * through their equipment slots instead.
     */
    private static final int ARMOR_INVENTORY_START = 36;
    /**
     * collectItems makes at most 41 appends (36 inventory slots, four armor pieces and the
     * offhand), so it never reaches this cap of 48.
     */
    private static final int MAX_LEVELABLE_ITEMS = 48;
    private static final int MAX_ITEM_NAME_CHARS = 96;

    /**
     * Mirrors one object of the items array as appendItem writes it; unlocked holds node ids and
     * amount is the stack count.
     */
    public record ItemEntry(
            String slot,
            String itemId,
            String name,
            String kind,
            int level,
            int xp,
            float xpProgress,
            int unspentPoints,
            List<String> unlocked,
            int amount
    ) {}

    /**
     * Mirrors one object of the nodes array. state is the enum name returned by
     * EvolutionTreeRegistry.state, and bonusType is the attribute id or an empty string.
     */
    public record NodeEntry(
            String id,
            String label,
            String description,
            int cost,
            int x,
            int y,
            String effect,
            String state,
            List<String> requires,
            float amount,
            String kind,
            String bonusType
    ) {}

    public record Data(boolean enabled, List<ItemEntry> items, List<NodeEntry> nodes, String selectedSlot) {
        /**
         * The fallback for any bad input: disabled, with no items, no nodes and no selected slot.
         */
        public static Data empty() {
            return new Data(false, List.of(), List.of(), "");
        }
    }

    private EvolutionCatalog() {}

    public static Data parse(String json) {
        if (json == null || json.isBlank()) {
            return Data.empty();
        }
        // Any exception while reading, such as a root that is not an object or a field of the
        // wrong type, yields Data.empty rather than partial data.
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A snapshot without ok set to true is treated as empty.
            if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
                return Data.empty();
            }

            // enabled defaults to true when absent, unlike Data.empty, which is disabled.
            boolean enabled = !root.has("enabled") || root.get("enabled").getAsBoolean();
            String selected = root.has("selected_slot") ? root.get("selected_slot").getAsString() : "";

            List<ItemEntry> items = new ArrayList<>();
            if (root.has("items") && root.get("items").isJsonArray()) {
                // Each element must be an object; otherwise getAsJsonObject throws and the whole
                // parse yields Data.empty.
                for (JsonElement element : root.getAsJsonArray("items")) {
                    JsonObject obj = element.getAsJsonObject();
                    List<String> unlocked = new ArrayList<>();
                    if (obj.has("unlocked") && obj.get("unlocked").isJsonArray()) {
                        for (JsonElement node : obj.getAsJsonArray("unlocked")) {
                            unlocked.add(node.getAsString());
                        }
                    }
                    // Missing numbers default to level 0, xp 0, progress 0 and a stack of one
                    // item; readString turns missing strings into empty strings.
                    items.add(new ItemEntry(
                            readString(obj, "slot"),
                            readString(obj, "item_id"),
                            readString(obj, "name"),
                            readString(obj, "kind"),
                            obj.has("level") ? obj.get("level").getAsInt() : 0,
                            obj.has("xp") ? obj.get("xp").getAsInt() : 0,
                            obj.has("xp_progress") ? obj.get("xp_progress").getAsFloat() : 0f,
                            obj.has("unspent_points") ? obj.get("unspent_points").getAsInt() : 0,
                            unlocked,
                            obj.has("amount") ? obj.get("amount").getAsInt() : 1
                    ));
                }
            }

            List<NodeEntry> nodes = new ArrayList<>();
            if (root.has("nodes") && root.get("nodes").isJsonArray()) {
                for (JsonElement element : root.getAsJsonArray("nodes")) {
                    JsonObject obj = element.getAsJsonObject();
                    List<String> requires = new ArrayList<>();
                    if (obj.has("requires") && obj.get("requires").isJsonArray()) {
                        for (JsonElement req : obj.getAsJsonArray("requires")) {
                            requires.add(req.getAsString());
                        }
                    }
                    // Missing node fields default to cost 1, position 50,50 and amount 0.
                    nodes.add(new NodeEntry(
                            readString(obj, "id"),
                            readString(obj, "label"),
                            readString(obj, "description"),
                            obj.has("cost") ? obj.get("cost").getAsInt() : 1,
                            obj.has("x") ? obj.get("x").getAsInt() : 50,
                            obj.has("y") ? obj.get("y").getAsInt() : 50,
                            readString(obj, "effect"),
                            readString(obj, "state"),
                            requires,
                            obj.has("amount") ? obj.get("amount").getAsFloat() : 0f,
                            readString(obj, "kind"),
                            readString(obj, "bonus_type")
                    ));
                }
            }

            return new Data(enabled, items, nodes, selected);
        } catch (Exception ignored) {
            return Data.empty();
        }
    }

    public static String buildSnapshot(ServerPlayer player, String selectedSlot) {
        JsonObject root = new JsonObject();
        root.addProperty("ok", true);
        // enabled reflects ToolLevelConfig at the moment the snapshot is built.
        root.addProperty("enabled", ToolLevelConfig.enabled());
        root.addProperty("selected_slot", selectedSlot == null ? "" : selectedSlot);

        JsonArray items = new JsonArray();
        collectItems(player, items);
        root.add("items", items);

        // A null or blank selection starts as the empty stack.
        ItemStack selectedStack = selectedSlot == null || selectedSlot.isBlank()
                ? ItemStack.EMPTY
                : EvolutionSlot.resolve(player, selectedSlot);
        // When the selected stack is empty, the first listed item becomes selected, and
        // selected_slot is rewritten because addProperty replaces the earlier value. With no
        // items, the original selection string stays and the empty stack is passed on.
        if (selectedStack.isEmpty() && items.size() > 0) {
            selectedSlot = items.get(0).getAsJsonObject().get("slot").getAsString();
            selectedStack = EvolutionSlot.resolve(player, selectedSlot);
            root.addProperty("selected_slot", selectedSlot);
        }

        // The nodes describe only the selected stack, not every listed item.
        root.add("nodes", buildNodesJson(selectedStack));
        return root.toString();
    }

    private static void collectItems(ServerPlayer player, JsonArray items) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (i >= ARMOR_INVENTORY_START) {
                break;
            }
            ItemStack stack = player.getInventory().getItem(i);
            appendItem(items, EvolutionSlot.keyForInventorySlot(i), stack);
        }

        // Order matters because the first entry becomes the default selection: inventory slots
        // come first, then armor from feet to head, then the offhand.
        appendItem(items, EvolutionSlot.keyForArmor(EquipmentSlot.FEET), player.getItemBySlot(EquipmentSlot.FEET));
        appendItem(items, EvolutionSlot.keyForArmor(EquipmentSlot.LEGS), player.getItemBySlot(EquipmentSlot.LEGS));
        appendItem(items, EvolutionSlot.keyForArmor(EquipmentSlot.CHEST), player.getItemBySlot(EquipmentSlot.CHEST));
        appendItem(items, EvolutionSlot.keyForArmor(EquipmentSlot.HEAD), player.getItemBySlot(EquipmentSlot.HEAD));
        appendItem(items, "offhand:0", player.getOffhandItem());
    }

    private static void appendItem(JsonArray items, String slot, ItemStack stack) {
        if (items.size() >= MAX_LEVELABLE_ITEMS) {
            return;
        }
        // Empty and non-levelable stacks are left out, so the slot keys in the array are not
        // contiguous.
        if (stack == null || stack.isEmpty() || !ToolLevelCatalog.isLevelable(stack)) {
            return;
        }
        ToolLevelStorage.ensureInitialized(stack);
        var kind = ToolLevelCatalog.kindOf(stack);
        int level = ToolLevelStorage.levelOf(stack);
        long xp = ToolLevelStorage.xpOf(stack);

        JsonObject obj = new JsonObject();
        obj.addProperty("slot", slot);
        obj.addProperty("item_id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        obj.addProperty("name", truncateItemName(stack.getHoverName().getString()));
        // A missing kind is written as an empty string, which matches what parse returns for an
        // absent field.
        obj.addProperty("kind", kind == null ? "" : kind.name());
        obj.addProperty("level", level);
        obj.addProperty("xp", xp);
        obj.addProperty("xp_progress", ToolLevelProgress.progressWithinLevel(xp, level));
        obj.addProperty("unspent_points", EvolutionUnlockStorage.unspentPoints(stack));
        JsonArray unlocked = new JsonArray();
        for (String node : EvolutionUnlockStorage.unlockedNodes(stack)) {
            unlocked.add(node);
        }
        obj.add("unlocked", unlocked);
        // parse defaults this count to 1 when it is absent.
        obj.addProperty("amount", stack.getCount());
        items.add(obj);
    }

    private static String truncateItemName(String name) {
        if (name == null || name.isBlank()) {
            return "";
        }
        String trimmed = name.trim();
        // Names are trimmed first; a name longer than 96 characters is cut to 93 plus "...", so a
        // 120-character name becomes exactly 96.
        if (trimmed.length() <= MAX_ITEM_NAME_CHARS) {
            return trimmed;
        }
        return trimmed.substring(0, MAX_ITEM_NAME_CHARS - 3) + "...";
    }

    private static JsonArray buildNodesJson(ItemStack stack) {
        JsonArray nodes = new JsonArray();
        ToolLevelKind kind = ToolLevelCatalog.kindOf(stack);
        // A stack without a tool kind gets an empty node array.
        if (kind == null) {
            return nodes;
        }
        for (EvolutionNode node : EvolutionTreeRegistry.visibleNodes(stack, kind)) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", node.id());
            obj.addProperty("label", node.label());
            obj.addProperty("description", node.description());
            obj.addProperty("cost", node.cost());
            obj.addProperty("x", node.x());
            obj.addProperty("y", node.y());
            obj.addProperty("effect", node.effect().name());
            obj.addProperty("state", EvolutionTreeRegistry.state(stack, node).name());
            obj.addProperty("amount", node.amount());
            obj.addProperty("kind", kind.name());
            // bonus_type is left out when a node has no bonus type, and parse then reads it as an
            // empty string.
            if (node.bonusType() != null) {
                obj.addProperty("bonus_type", node.bonusType().attributeId());
            }
            JsonArray requires = new JsonArray();
            for (String req : node.requires()) {
                requires.add(req);
            }
            obj.add("requires", requires);
            nodes.add(obj);
        }
        return nodes;
    }

    public static List<NodeEntry> nodeEntriesForStack(ItemStack stack) {
        List<NodeEntry> entries = new ArrayList<>();
        ToolLevelKind kind = ToolLevelCatalog.kindOf(stack);
        // Unlike buildNodesJson, this reads the unlocked nodes and unspent points once and passes
        // them to the overloads of visibleNodes and state.
        if (kind == null || stack == null || stack.isEmpty()) {
            return entries;
        }
        Set<String> unlocked = EvolutionUnlockStorage.unlockedNodes(stack);
        int unspent = EvolutionUnlockStorage.unspentPoints(stack);
        for (EvolutionNode node : EvolutionTreeRegistry.visibleNodes(kind, unlocked)) {
            entries.add(new NodeEntry(
                    node.id(),
                    node.label(),
                    node.description(),
                    node.cost(),
                    node.x(),
                    node.y(),
                    node.effect().name(),
                    EvolutionTreeRegistry.state(unlocked, unspent, node).name(),
                    node.requires(),
                    node.amount(),
                    kind.name(),
                    node.bonusType() == null ? "" : node.bonusType().attributeId()
            ));
        }
        return entries;
    }

    private static String readString(JsonObject obj, String key) {
        // Absent keys and JSON nulls both read as an empty string.
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : "";
    }
}
