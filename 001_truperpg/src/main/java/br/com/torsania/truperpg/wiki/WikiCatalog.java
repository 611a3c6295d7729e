/*
 * Turns the JSON answers of the site's wiki API into immutable records for three views: the wiki
 * catalog, one wiki's detail, and one topic. Each public parse method first checks for a non-blank
 * body with "ok" set to true; otherwise it returns the matching empty result, whose siteUrl is "".
 * Past that check, absent fields take defaults: missing or null strings become "", missing numbers
 * become 0 and missing arrays become empty lists. Malformed JSON or values of the wrong type make
 * Gson throw, and nothing here catches it, so the caller sees the exception.
 */
package br.com.torsania.truperpg.wiki;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Parse das respostas JSON de wiki do site (catálogo, detalhe e tópico). */
public final class WikiCatalog {
    private WikiCatalog() {}

    /**
     * One image of a wiki or topic, with its path and caption as sent by the site.
     */
    public record WikiImage(int id, String path, String caption) {}

    /**
     * A topic entry as listed in a wiki or alongside another topic, without its content.
     */
    public record WikiTopic(int id, String title, String slug, String authorName, String updatedAt) {}

    public record WikiSummary(
            int id,
            String title,
            String slug,
            String modName,
            String description,
            String coverImage,
            String backgroundImage,
            int topicCount,
            int views,
            String authorName,
            String updatedAt) {

        /**
         * Prefers the background image and falls back to the cover; with background "" and cover
         * "a.png" the result is "a.png". After parsing neither field is null, but the fallback can
         * itself be "".
         */
        public String bannerImage() {
            if (backgroundImage != null && !backgroundImage.isBlank()) {
                return backgroundImage;
            }
            return coverImage;
        }
    }

    public record WikiDetail(
            int id,
            String title,
            String slug,
            String modName,
            String description,
            String contentPlain,
            String coverImage,
            String backgroundImage,
            int views,
            String authorName,
            String updatedAt,
            List<WikiTopic> topics,
            List<WikiImage> images) {

        /**
         * Same rule as WikiSummary.bannerImage: the background wins unless it is null or blank.
         */
        public String bannerImage() {
            if (backgroundImage != null && !backgroundImage.isBlank()) {
                return backgroundImage;
            }
            return coverImage;
        }
    }

    /**
     * Bundles everything a topic page needs: the parent wiki reference, the topic itself and the
     * sibling lists.
     */
    public record WikiTopicView(
            WikiRef wiki,
            WikiTopicDetail topic,
            List<WikiTopic> topics,
            List<WikiImage> images) {}

    /**
     * Minimal parent reference for a topic page, without description or images.
     */
    public record WikiRef(int id, String title, String slug, String modName) {}

    public record WikiTopicDetail(
            int id,
            String title,
            String slug,
            String contentPlain,
            String authorName,
            String updatedAt) {}

    /**
     * empty() uses an immutable empty list, so callers can iterate it but not add to it.
     */
    public record CatalogData(String siteUrl, List<WikiSummary> wikis) {
        public static CatalogData empty() {
            return new CatalogData("", List.of());
        }
    }

    /**
     * The empty result holds a null wiki, so callers must check wiki() before using it.
     */
    public record DetailData(String siteUrl, WikiDetail wiki) {
        public static DetailData empty() {
            return new DetailData("", null);
        }
    }

    /**
     * As with DetailData, the empty result carries a null view.
     */
    public record TopicData(String siteUrl, WikiTopicView view) {
        public static TopicData empty() {
            return new TopicData("", null);
        }
    }

    /**
     * A blank or null body counts as no data, not as an error, and yields the empty catalog.
     */
    public static CatalogData parseCatalog(String json) {
        if (json == null || json.isBlank()) {
            return CatalogData.empty();
        }
        // Throws if the body is not valid JSON or its root is not an object.
        var root = JsonParser.parseString(json).getAsJsonObject();
        // A missing "ok" is treated like false.
        if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
            return CatalogData.empty();
        }
        // A missing "wikis" key gives a null array, which parseSummaries turns into an empty list.
        return new CatalogData(
                readString(root, "site_url"),
                parseSummaries(root.getAsJsonArray("wikis")));
    }

    public static DetailData parseDetail(String json) {
        if (json == null || json.isBlank()) {
            return DetailData.empty();
        }
        var root = JsonParser.parseString(json).getAsJsonObject();
        // Unlike the catalog, a detail answer also needs a "wiki" object, or the empty result
        // comes back.
        if (!root.has("ok") || !root.get("ok").getAsBoolean() || !root.has("wiki")) {
            return DetailData.empty();
        }
        return new DetailData(readString(root, "site_url"), parseDetailWiki(root.getAsJsonObject("wiki")));
    }

    public static TopicData parseTopic(String json) {
        if (json == null || json.isBlank()) {
            return TopicData.empty();
        }
        var root = JsonParser.parseString(json).getAsJsonObject();
        // A topic answer needs both "wiki" and "topic" before anything is read.
        if (!root.has("ok") || !root.get("ok").getAsBoolean() || !root.has("wiki") || !root.has("topic")) {
            return TopicData.empty();
        }
        var wikiJson = root.getAsJsonObject("wiki");
        var topicJson = root.getAsJsonObject("topic");
        // A missing id becomes 0, so 0 can mean either an absent id or a real one of 0.
        var wiki = new WikiRef(
                wikiJson.has("id") ? wikiJson.get("id").getAsInt() : 0,
                readString(wikiJson, "title"),
                readString(wikiJson, "slug"),
                readString(wikiJson, "mod_name"));
        var topic = new WikiTopicDetail(
                topicJson.has("id") ? topicJson.get("id").getAsInt() : 0,
                readString(topicJson, "title"),
                readString(topicJson, "slug"),
                readString(topicJson, "content_plain"),
                readString(topicJson, "author_name"),
                readString(topicJson, "updated_at"));
        // Here topics and images come from the root object, while parseDetailWiki reads them from
        // inside the wiki object.
        return new TopicData(
                readString(root, "site_url"),
                new WikiTopicView(
                        wiki,
                        topic,
                        parseTopics(root.getAsJsonArray("topics")),
                        parseImages(root.getAsJsonArray("images"))));
    }

    /**
     * Each array element must be a JSON object; any other element makes getAsJsonObject throw and
     * stops the whole parse.
     */
    private static List<WikiSummary> parseSummaries(JsonArray array) {
        List<WikiSummary> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            list.add(new WikiSummary(
                    item.has("id") ? item.get("id").getAsInt() : 0,
                    readString(item, "title"),
                    readString(item, "slug"),
                    readString(item, "mod_name"),
                    readString(item, "description"),
                    readString(item, "cover_image"),
                    readString(item, "background_image"),
                    item.has("topic_count") ? item.get("topic_count").getAsInt() : 0,
                    item.has("views") ? item.get("views").getAsInt() : 0,
                    readString(item, "author_name"),
                    readString(item, "updated_at")));
        }
        return list;
    }

    /**
     * Reads topics and images nested inside the wiki object itself.
     */
    private static WikiDetail parseDetailWiki(JsonObject item) {
        return new WikiDetail(
                item.has("id") ? item.get("id").getAsInt() : 0,
                readString(item, "title"),
                readString(item, "slug"),
                readString(item, "mod_name"),
                readString(item, "description"),
                readString(item, "content_plain"),
                readString(item, "cover_image"),
                readString(item, "background_image"),
                item.has("views") ? item.get("views").getAsInt() : 0,
                readString(item, "author_name"),
                readString(item, "updated_at"),
                parseTopics(item.getAsJsonArray("topics")),
                parseImages(item.getAsJsonArray("images")));
    }

    /**
     * Absent arrays give an empty mutable list, never null.
     */
    private static List<WikiTopic> parseTopics(JsonArray array) {
        List<WikiTopic> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            list.add(new WikiTopic(
                    item.has("id") ? item.get("id").getAsInt() : 0,
                    readString(item, "title"),
                    readString(item, "slug"),
                    readString(item, "author_name"),
                    readString(item, "updated_at")));
        }
        return list;
    }

    private static List<WikiImage> parseImages(JsonArray array) {
        List<WikiImage> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            list.add(new WikiImage(
                    item.has("id") ? item.get("id").getAsInt() : 0,
                    readString(item, "path"),
                    readString(item, "caption")));
        }
        return list;
    }

    /**
     * Returns "" for a null object, a missing key or a JSON null. Otherwise getAsString also
     * accepts numbers and booleans, so 5 becomes "5", but it throws for arrays or objects.
     */
    private static String readString(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) {
            return "";
        }
        return json.get(key).getAsString();
    }
}
