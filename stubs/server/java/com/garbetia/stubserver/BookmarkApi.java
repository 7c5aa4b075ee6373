// Stands in for the main backend's bookmark endpoints and the words and phrases for speech practice (api/v1/bookmark_*, words_history and phrases_history GET).
package com.garbetia.stubserver;

import com.garbetia.stubserver.StubServer.HttpError;
import com.garbetia.stubserver.StubServer.Request;
import com.garbetia.stubserver.Store.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.garbetia.stubserver.StubServer.object;

/**
 * bookmarks.json holds the content that can be bookmarked (words, phrases, phonics cards, stories), each with its
 * lesson. A bookmark POST stores the user's choice per item and language; a bookmark GET answers the user's
 * bookmarked items of that kind, sorted by the app's sort_field and paged by offset and limit. words_history and
 * phrases_history GET answer the words and phrases of the lessons the user has completed in the language.
 */
final class BookmarkApi {

    /** The app's Retrofit Gson reads dates in this form. */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /** One item of bookmarks.json: its lesson and the app's object of its kind (word, phrase, sound/letter card, story). */
    static final class Item {
        String lesson;
        JsonObject word;
        JsonObject phrase;
        JsonObject soundCard;
        JsonObject letterCard;
        JsonObject story;

        String id() {
            JsonObject o = word != null ? word : phrase != null ? phrase : soundCard != null ? soundCard
                    : letterCard != null ? letterCard : story;
            return o.get(story != null ? "storyId" : "id").getAsString();
        }
    }

    static final class Content {
        List<Item> words = new ArrayList<>();
        List<Item> phrases = new ArrayList<>();
        List<Item> phonicsCards = new ArrayList<>();
        List<Item> stories = new ArrayList<>();
    }

    /** A user's bookmark of one item in one language; times in epoch ms. */
    static final class Mark {
        Item item;
        String language;
        String lesson;
        boolean bookmarked;
        long bookmarkedAt;
        long createdAt;
    }

    private final Store store;
    private final MainApi main;
    final Content content;
    /** Marks by user phone, then by kind and language and item id. */
    private final Map<String, Map<String, Mark>> marks = new LinkedHashMap<>();

    BookmarkApi(Store store) {
        this.store = store;
        this.main = new MainApi(store);
        try {
            this.content = new Gson().fromJson(Files.readString(store.dataDir.resolve("bookmarks.json"),
                    StandardCharsets.UTF_8), Content.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void register(StubServer server) {
        BookmarkApi api = new BookmarkApi(server.store);
        server.route("POST", "/api/v1/bookmark_words", r -> api.submit(r, "words", api.content.words, r.requireString("word")));
        server.route("POST", "/api/v1/bookmark_phrases", r -> api.submit(r, "phrases", api.content.phrases, r.requireString("phrase")));
        server.route("POST", "/api/v1/bookmark_stories", r -> api.submit(r, "stories", api.content.stories, r.requireString("story")));
        server.route("POST", "/api/v1/bookmark_phoneme", r -> api.submit(r, "phonicsCards", api.content.phonicsCards,
                r.string("sound_card") != null ? r.string("sound_card") : r.requireString("letter_card")));
        server.route("GET", "/api/v1/bookmark_words", r -> api.list(r, "words", "word"));
        server.route("GET", "/api/v1/bookmark_phrases", r -> api.list(r, "phrases", "phrase"));
        server.route("GET", "/api/v1/bookmark_stories", r -> api.list(r, "stories", "story"));
        server.route("GET", "/api/v1/bookmark_phoneme", r -> api.list(r, "phonicsCards", null));
        server.route("GET", "/api/v1/words_history", api::wordsHistory);
        server.route("GET", "/api/v1/phrases_history", api::phrasesHistory);
    }

    /** The *BookmarkSubmitRequest of the kind: 404 for an item not in bookmarks.json. */
    private Object submit(Request request, String kind, List<Item> items, String id) {
        User user = main.auth(request);
        String language = request.requireString("language");
        boolean bookmarked = request.requireBoolean("bookmarked");
        Item item = items.stream().filter(i -> i.id().equals(id)).findFirst()
                .orElseThrow(() -> new HttpError(404, "No such " + kind + " item " + id));
        long now = System.currentTimeMillis();
        Mark mark = marks.computeIfAbsent(user.phone, p -> new LinkedHashMap<>())
                .computeIfAbsent(kind + "/" + language + "/" + id, k -> {
                    Mark m = new Mark();
                    m.item = item;
                    m.language = language;
                    m.createdAt = now;
                    return m;
                });
        mark.bookmarked = bookmarked;
        mark.bookmarkedAt = now;
        String lesson = request.string("lesson");
        mark.lesson = lesson != null ? lesson : item.lesson;
        // Phrase and word answers carry a Boolean result, phoneme and story answers a String.
        return object("result", kind.equals("words") || kind.equals("phrases") ? (Object) true : "success");
    }

    /** The *HistoryCompleteResponse of the kind: the bookmarked items in the language, sorted, then paged. */
    private Object list(Request request, String kind, String key) {
        User user = main.auth(request);
        String language = request.requireQuery("language");
        Comparator<Mark> order = order(request.requireQuery("sort_field"));
        int offset = intQuery(request, "offset");
        int limit = intQuery(request, "limit");
        List<Mark> found = new ArrayList<>();
        for (Mark mark : marks.getOrDefault(user.phone, Map.of()).values()) {
            if (mark.bookmarked && mark.language.equals(language) && kindOf(mark.item).equals(kind)) found.add(mark);
        }
        found.sort(order);
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        List<Object> page = new ArrayList<>();
        for (Mark mark : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
            Map<String, Object> entry = object("bookmarked", true,
                    "bookmarkedAt", format.format(new Date(mark.bookmarkedAt)), "lessonId", mark.lesson);
            if (key != null) entry.put(key, key.equals("word") ? mark.item.word : key.equals("phrase") ? mark.item.phrase : mark.item.story);
            else {
                entry.put("soundCard", mark.item.soundCard);
                entry.put("letterCard", mark.item.letterCard);
            }
            page.add(entry);
        }
        return object("count", found.size(), kind, page);
    }

    private String kindOf(Item item) {
        return item.word != null ? "words" : item.phrase != null ? "phrases" : item.story != null ? "stories" : "phonicsCards";
    }

    /** The app's sort fields (BookmarkServicesCache.*SortField); 422 for others. */
    private static Comparator<Mark> order(String field) {
        switch (field) {
            case "-bookmarkedAt":
                return Comparator.comparingLong((Mark m) -> m.bookmarkedAt).reversed();
            case "created_at":
                return Comparator.comparingLong(m -> m.createdAt);
            case "lessonId":
                return Comparator.comparing(m -> m.lesson);
            case "word":
                return Comparator.comparing(m -> m.item.word.get("eWord").getAsString());
            case "sortPhrase":
                return Comparator.comparing(m -> m.item.phrase.get("eSentence").getAsString());
            case "sortLevel":
                return Comparator.comparing(m -> sortLevel(m.item.story.get("level").getAsString()));
            default:
                throw new HttpError(422, "Unknown sort_field " + field);
        }
    }

    /** As Story.sortLevel() in the app. */
    private static String sortLevel(String level) {
        return level.equals("easy") ? "0_easy" : level.equals("moderate") ? "1_moderate" : "2_difficult";
    }

    private static int intQuery(Request request, String name) {
        try {
            int value = Integer.parseInt(request.requireQuery(name));
            if (value >= 0) return value;
        } catch (NumberFormatException ignored) {
        }
        throw new HttpError(422, "Invalid " + name);
    }

    /** WordsHistory: the words of bookmarks.json in the lessons the user has completed in the language, paged. */
    private Object wordsHistory(Request request) {
        User user = main.auth(request);
        String language = request.requireQuery("language");
        order(request.requireQuery("sort_field"));
        List<Object> words = new ArrayList<>();
        for (Item item : content.words) {
            if (Store.isComplete(user, item.lesson, language)) words.add(item.word);
        }
        return object("count", words.size(), "words", page(words, intQuery(request, "offset"), intQuery(request, "limit")));
    }

    /** A list of Sentence: the phrases of the lessons the user has completed in the language, in file order, paged. */
    private Object phrasesHistory(Request request) {
        User user = main.auth(request);
        String language = request.requireQuery("language");
        List<Object> phrases = new ArrayList<>();
        for (Item item : content.phrases) {
            if (Store.isComplete(user, item.lesson, language)) phrases.add(item.phrase);
        }
        return page(phrases, intQuery(request, "offset"), intQuery(request, "limit"));
    }

    private static List<Object> page(List<Object> list, int offset, int limit) {
        return new ArrayList<>(list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size())));
    }
}
