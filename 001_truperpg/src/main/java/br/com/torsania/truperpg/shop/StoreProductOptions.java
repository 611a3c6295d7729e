/*
 * Caches the store categories fetched from the site and provides Brigadier suggestion providers
 * for the product-type and category command arguments. refreshAsync allows one attempt per 15
 * seconds, tracked by lastRefreshAttemptMs, and swaps the volatile categories list from a virtual
 * thread. categories() starts a refresh when the last attempt is more than five minutes old, but
 * returns the current list at once. Suggestions can therefore show the previous list until a fetch
 * finishes.
 */
package br.com.torsania.truperpg.shop;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.api.TrupeApiClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public final class StoreProductOptions {

    /**
     * The slug is what gets inserted as the suggestion, and the name is shown as its tooltip.
     */
    public record CategoryOption(String slug, String name) {
    }

    /**
     * 300000 ms. Read by categories() to decide when the cache is stale.
     */
    private static final long REFRESH_MS = TimeUnit.MINUTES.toMillis(5);
    /**
     * Replaced as a whole immutable list, so readers see either the old list or the new one and
     * never a partial one.
     */
    private static volatile List<CategoryOption> categories = List.of();
    /**
     * Starts at 0, so the first call passes both the 15-second throttle and the five-minute check.
     */
    private static volatile long lastRefreshAttemptMs;

    private StoreProductOptions() {
    }

    public static void refreshAsync() {
        long now = System.currentTimeMillis();
        // For example, attempts at 0 s and 10 s leave the second skipped, while one at 16 s runs.
        // The stamp is taken before the token check, so a missing token still uses up an attempt.
        if (now - lastRefreshAttemptMs < 15_000) {
            return;
        }
        lastRefreshAttemptMs = now;

        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return;
        }

        Thread.startVirtualThread(() -> {
            TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
            JsonObject response = api.fetchStoreProductOptionsRaw();
            // A failed or malformed response leaves the old list in place.
            if (response == null || !response.has("ok") || !response.get("ok").getAsBoolean()) {
                return;
            }
            if (!response.has("categories") || !response.get("categories").isJsonArray()) {
                return;
            }

            List<CategoryOption> next = new ArrayList<>();
            JsonArray array = response.getAsJsonArray("categories");
            // Entries are skipped if they are not objects, lack slug or name, or have either one
            // blank.
            for (int i = 0; i < array.size(); i++) {
                if (!array.get(i).isJsonObject()) {
                    continue;
                }
                JsonObject entry = array.get(i).getAsJsonObject();
                if (!entry.has("slug") || !entry.has("name")) {
                    continue;
                }
                String slug = entry.get("slug").getAsString();
                String name = entry.get("name").getAsString();
                if (!slug.isBlank() && !name.isBlank()) {
                    next.add(new CategoryOption(slug, name));
                }
            }
            categories = List.copyOf(next);
            // The stamp is renewed at completion, so the five-minute window counts from the last
            // successful load.
            lastRefreshAttemptMs = System.currentTimeMillis();
        });
    }

    public static List<CategoryOption> categories() {
        if (System.currentTimeMillis() - lastRefreshAttemptMs > REFRESH_MS) {
            refreshAsync();
        }
        return categories;
    }

    /**
     * The typed text is lowercased, then compared to the type id as-is and to the lowercased
     * display name. Empty input matches every type.
     */
    public static final SuggestionProvider<CommandSourceStack> TYPE_SUGGESTIONS = (context, builder) -> {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (StoreProductType type : StoreProductType.values()) {
            if (type.id().startsWith(remaining)
                    || type.displayName().toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(type.id(), Component.literal(type.displayName()));
            }
        }
        return builder.buildFuture();
    };

    public static final SuggestionProvider<CommandSourceStack> CATEGORY_SUGGESTIONS = (context, builder) -> {
        // Called on every suggestion request. The 15-second throttle stops this from reaching the
        // site each keystroke.
        refreshAsync();
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        // "none" is offered when the input is a prefix of "none", "nenhuma" or "-". Empty input or
        // "n" therefore offers it, and "-" offers it through the last check.
        if ("none".startsWith(remaining)
                || "nenhuma".startsWith(remaining)
                || "-".startsWith(remaining)) {
            builder.suggest("none", Component.literal("Sem categoria"));
        }
        // Uses the same prefix rule on the lowercased slug and name. It always suggests the slug,
        // even when only the name matched.
        for (CategoryOption category : categories()) {
            if (category.slug().toLowerCase(Locale.ROOT).startsWith(remaining)
                    || category.name().toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(category.slug(), Component.literal(category.name()));
            }
        }
        return builder.buildFuture();
    };
}
