// Stands in for the main backend's file upload and speech scoring (api/v1/upload, api/v1/speech_rec POST and polled GET).
package com.garbetia.stubserver;

import com.garbetia.stubserver.StubServer.HttpError;
import com.garbetia.stubserver.StubServer.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.garbetia.stubserver.StubServer.object;

/**
 * No speech recogniser can be had here, so the score is a plain stand-in rule computed from what was sent: the
 * recording's length against the text's length, at {@link #BYTES_PER_WORD} bytes of audio per word of the text
 * (about a second of the app's 16 kbit/s recording), capped at 100. An empty recording fails (status 3). The first
 * poll of a test answers it as still being scored (status 1), later polls with the score (status 2).
 */
final class SpeechApi {

    static final int BYTES_PER_WORD = 2000;

    /** A speech_rec test: the text it was for and its result once polled. */
    static final class Test {
        String text;
        int bytes;
        int polls;
    }

    private final Store store;
    private final MainApi main;
    /** The words and sentences of the data files, by id: the texts that are scored. */
    private final Map<String, JsonObject> texts;
    private final Map<String, Test> tests = new LinkedHashMap<>();

    SpeechApi(Store store) {
        this.store = store;
        this.main = new MainApi(store);
        this.texts = texts(store.dataDir);
    }

    /** Every object with an "id" and an "eWord" or "eSentence" in the data files of [dataDir], by id. */
    static Map<String, JsonObject> texts(Path dataDir) {
        Map<String, JsonObject> texts = new LinkedHashMap<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "*.json")) {
            for (Path file : files) index(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)), texts);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return texts;
    }

    static void register(StubServer server) {
        SpeechApi api = new SpeechApi(server.store);
        server.route("POST", "/api/v1/upload", api::upload);
        server.route("POST", "/api/v1/speech_rec", api::submit);
        server.route("GET", "/api/v1/speech_rec", api::score);
    }

    /** A multipart form with the file in the part "user_file" -> UploadResponse with the file's url (kept in Store.uploads). */
    private Object upload(Request request) {
        main.auth(request);
        String type = request.headers.getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new HttpError(400, "Not a multipart body");
        String boundary = "--" + type.substring(at + 9);
        byte[] body = request.body.getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"user_file\"");
        if (part < 0) throw new HttpError(422, "Missing user_file");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 4 || end < 0) throw new HttpError(400, "Bad multipart body");
        String url = "http://127.0.0.1/uploads/" + store.newId() + ".wav";
        store.uploads.put(url, Arrays.copyOfRange(body, start, end));
        return object("url", url);
    }

    /** SubmitSpeechRecRequest (the id of a word or a sentence, and an uploaded url) -> SpeechRecTestSubmitResponse. */
    private Object submit(Request request) {
        main.auth(request);
        byte[] file = store.uploads.get(request.requireString("url"));
        if (file == null) throw new HttpError(404, "No such upload");
        request.requireString("form_type");
        String word = request.string("word");
        String sentence = request.string("sentence");
        if (word == null && sentence == null) throw new HttpError(422, "Missing word or sentence");
        Test test = new Test();
        test.text = word != null ? wordText(word, request.string("form_type")) : sentenceText(sentence);
        test.bytes = file.length;
        String id = store.newId();
        tests.put(id, test);
        return object("speechRec", id);
    }

    /** SpeechRecScore: status 1 on the first poll, then 2 with the score (3 for an empty recording). */
    private Object score(Request request) {
        main.auth(request);
        Test test = tests.get(request.requireQuery("speech_rec"));
        if (test == null) throw new HttpError(404, "No such speech_rec");
        if (test.polls++ == 0) return object("status", 1);
        if (test.bytes == 0) return object("status", 3);
        int words = test.text.trim().split("\\s+").length;
        int score = Math.min(100, Math.round(100f * test.bytes / (BYTES_PER_WORD * words)));
        String category = score <= 35 ? "Needs practice" : score <= 70 ? "Good" : "Excellent";
        return object("status", 2, "score", score, "category", category, "localCategory", category);
    }

    /** The word's text in the form asked for (the app's form names, e.g. "ePast" -> "past"), else the word itself. */
    private String wordText(String id, String form) {
        JsonObject word = texts.get(id);
        if (word == null || !word.has("eWord")) throw new HttpError(404, "No such word " + id);
        String key = form.length() < 2 ? "" : Character.toLowerCase(form.charAt(1)) + form.substring(2);
        JsonElement text = word.get(key);
        return text != null && text.isJsonPrimitive() ? text.getAsString() : word.get("eWord").getAsString();
    }

    private String sentenceText(String id) {
        JsonObject sentence = texts.get(id);
        if (sentence == null || !sentence.has("eSentence")) throw new HttpError(404, "No such sentence " + id);
        return sentence.get("eSentence").getAsString();
    }

    /** Adds every object with an "id" and an "eWord" or "eSentence" in [element] to [texts], by id. */
    private static void index(JsonElement element, Map<String, JsonObject> texts) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) index(e, texts);
        } else if (element.isJsonObject()) {
            JsonObject o = element.getAsJsonObject();
            if (o.has("id") && o.get("id").isJsonPrimitive() && (o.has("eWord") || o.has("eSentence"))) {
                texts.putIfAbsent(o.get("id").getAsString(), o);
            }
            for (Map.Entry<String, JsonElement> e : o.entrySet()) index(e.getValue(), texts);
        }
    }
}
