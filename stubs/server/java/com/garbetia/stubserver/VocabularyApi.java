// Stands in for the main backend's vocabulary endpoints (api/v1/word_list, word_list_history, words_history POST, word_exercise, user_vocab_answer, category, vocabulary_search, vocabulary, pitstop, stories_by_lesson, story).
package com.garbetia.stubserver;

import com.garbetia.stubserver.StubServer.HttpError;
import com.garbetia.stubserver.StubServer.Request;
import com.garbetia.stubserver.Store.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static com.garbetia.stubserver.StubServer.object;

/**
 * Word lists, categories, pit stops and phonics stories come from words.json, categories.json, pitstops.json and
 * stories.json; what each user sends (word list progress, words seen, vocabulary answers) is kept here. Names by
 * language are objects of language id to text; a language without an entry gets the English name.
 */
public final class VocabularyApi {

    /** The word list's last component: a list whose history reaches it is complete. */
    static final String LAST_COMPONENT = "speechRecWord";

    static final class Title {
        String text;
        /** By language id, served in the request's language (LessonApi.localized). */
        Map<String, String> localText;
    }

    /** QuestionTemplate of the app. */
    static final class Template {
        String id;
        String name;
        boolean isQuestionAudio;
        boolean isQuestionImage;
        boolean isQuestionText;
        boolean isQuestionIntroAudio;
        boolean isAnswerText;
        boolean isAnswerAudio;
        int numberOfOptions;
        boolean timer;
        String tyId;
        Title firstTitle;
        Title secondTitle;
        int type = 1;
        String questionAudioLanguage = "local";
        String questionTextLanguage = "local";
        String questionIntroLanguage = "local";
        String answerLanguage = "local";
    }

    static final class Word {
        String id;
        String eWord;
        Map<String, String> localWord;
        String localNote;
        String localPluralNote;
        String form;
        String ePOS;
        String sForm;
        String progressive;
        String past;
        String future;
        String plural;
        String comparative;
        String superlative;
        String image;
        String audio;
        String localAudio;
    }

    static final class WordList {
        String id;
        String name;
        Map<String, String> localName;
        List<String> categories = new ArrayList<>();
        int reviewsPerPage;
        List<Integer> teachBreaks = new ArrayList<>();
        String teachBreakTemplate;
        List<String> exerciseTemplates = new ArrayList<>();
        /** A word list that must be complete before this one unlocks. */
        String preReq;
        List<Word> words = new ArrayList<>();
    }

    static final class Words {
        List<Template> templates;
        List<WordList> wordLists;
    }

    static final class Category {
        String id;
        String name;
        Map<String, String> localName;
    }

    static final class Pitstop {
        String id;
        List<String> wordLists;
    }

    static final class Paragraph {
        List<String> audio;
        String text;
    }

    static final class Story {
        String id;
        String storyId;
        String level;
        String name;
        Map<String, String> localName;
        List<String> images;
        List<Paragraph> paragraphs;
    }

    static final class Group {
        String name;
        Map<String, String> localName;
        int serialNumber;
    }

    static final class StoryGroup {
        String id;
        String lessonId;
        int displayNumber;
        int order;
        Group group;
        List<Story> stories;
    }

    /** A user's place in a word list, in one language. */
    static final class Progress {
        String currentComponent;
        String currentSubComponent;
        boolean complete;
    }

    private final Store store;
    private final Map<String, Template> templates = new LinkedHashMap<>();
    private final List<WordList> wordLists;
    private final List<Category> categories;
    private final List<Pitstop> pitstops;
    private final List<StoryGroup> storyGroups;
    private static final Map<StubServer, VocabularyApi> APIS = new WeakHashMap<>();
    /** Every word the data files serve (words.json, bookmarks.json, lessons.json), by id: words_history POST takes any. */
    private final Map<String, JsonObject> servedWords;
    /** By user phone, then word list id + " " + language. */
    final Map<String, Map<String, Progress>> progress = new HashMap<>();
    /** By user phone: the words_history submissions, latest last. */
    final Map<String, List<JsonObject>> wordHistory = new HashMap<>();
    /** By user phone: the user_vocab_answer submissions. */
    final Map<String, List<JsonObject>> answers = new HashMap<>();

    VocabularyApi(Store store) throws IOException {
        this.store = store;
        Gson gson = new Gson();
        Words words = gson.fromJson(read("words.json"), Words.class);
        for (Template template : words.templates) templates.put(template.id, template);
        wordLists = words.wordLists;
        categories = Arrays.asList(gson.fromJson(read("categories.json"), Category[].class));
        pitstops = Arrays.asList(gson.fromJson(read("pitstops.json"), Pitstop[].class));
        storyGroups = Arrays.asList(gson.fromJson(read("stories.json"), StoryGroup[].class));
        servedWords = SpeechApi.texts(store.dataDir);
    }

    /** The words_history submissions the user's phone has sent to the server (for tests), latest last. */
    public static List<JsonObject> wordHistory(StubServer server, String phone) {
        synchronized (server.store) {
            return new ArrayList<>(APIS.get(server).wordHistory.getOrDefault(phone, List.of()));
        }
    }

    private String read(String name) throws IOException {
        return Files.readString(store.dataDir.resolve(name), StandardCharsets.UTF_8);
    }

    static void register(StubServer server) throws IOException {
        VocabularyApi api = new VocabularyApi(server.store);
        APIS.put(server, api);
        server.route("GET", "/api/v1/word_list", api::wordList);
        server.route("GET", "/api/v1/word_list_history", api::wordListHistory);
        server.route("POST", "/api/v1/word_list_history", api::submitWordListHistory);
        server.route("POST", "/api/v1/words_history", api::submitWordHistory);
        server.route("GET", "/api/v1/word_exercise", api::wordExercise);
        server.route("POST", "/api/v1/user_vocab_answer", api::submitVocabAnswer);
        server.route("GET", "/api/v1/mastery_word", api::masteryWords);
        server.route("GET", "/api/v1/category", api::categories);
        server.route("GET", "/api/v1/vocabulary_search", api::search);
        server.route("GET", "/api/v1/vocabulary", api::vocabulary);
        server.route("GET", "/api/v1/pitstop", api::pitstop);
        server.route("GET", "/api/v1/stories_by_lesson", api::stories);
        server.route("GET", "/api/v1/story", api::story);
    }

    private User auth(Request request) {
        return new MainApi(store).auth(request);
    }

    private static String local(Map<String, String> names, String language, String english) {
        String name = names == null ? null : names.get(language);
        return name != null ? name : english;
    }

    /** By id or by name, as the app passes either; 404 when there is none. */
    private WordList findWordList(String key) {
        for (WordList list : wordLists) if (list.id.equals(key)) return list;
        for (WordList list : wordLists) if (list.name.equalsIgnoreCase(key)) return list;
        throw new HttpError(404, "No word list " + key);
    }

    private Word findWord(String id) {
        for (WordList list : wordLists) for (Word word : list.words) if (word.id.equals(id)) return word;
        throw new HttpError(404, "No word " + id);
    }

    /** The template with its titles in the language. */
    private JsonElement template(String id, String language) {
        return LessonApi.localized(new Gson().toJsonTree(templates.get(id)), language);
    }

    /** The word of a word form id (word id, "-", form), as the app sends it in answers. */
    private Word findWordForm(String wordFormId) {
        for (WordList list : wordLists) for (Word word : list.words) if (formId(word).equals(wordFormId)) return word;
        throw new HttpError(404, "No word form " + wordFormId);
    }

    private static String formId(Word word) {
        return word.id + "-" + (word.form == null ? "eWord" : word.form);
    }

    private Progress progressOf(User user, String wordList, String language) {
        return progress.computeIfAbsent(user.phone, k -> new HashMap<>()).get(wordList + " " + language);
    }

    private Object word(Word word, String language) {
        return object("id", word.id, "eWord", word.eWord, "localWord", local(word.localWord, language, word.eWord),
                "localNote", word.localNote, "localPluralNote", word.localPluralNote,
                "form", word.form == null ? "eWord" : word.form, "ePOS", word.ePOS, "sForm", word.sForm,
                "progressive", word.progressive, "past", word.past, "future", word.future, "plural", word.plural,
                "comparative", word.comparative, "superlative", word.superlative, "image", word.image,
                "audio", word.audio, "localAudio", word.localAudio, "wordFormId", formId(word));
    }

    private List<Object> words(List<Word> words, String language) {
        List<Object> out = new ArrayList<>();
        for (Word w : words) out.add(word(w, language));
        return out;
    }

    /** LessonStatus/WordListStatus: 0 not started, 1 started, 2 complete. */
    private Map<String, Object> status(User user, WordList list, String language) {
        Progress p = progressOf(user, list.id, language);
        int status = p == null ? 0 : p.complete ? 2 : 1;
        return object("status", status, "isComplete", status == 2, "stars", status == 2 ? Store.STARS_PER_LESSON : 0f,
                "currentComponent", p == null ? null : p.currentComponent,
                "currentSubComponent", p == null ? null : p.currentSubComponent);
    }

    private boolean complete(User user, String wordList, String language) {
        Progress p = progressOf(user, wordList, language);
        return p != null && p.complete;
    }

    /** WordList of the app, with the user's status; locked while its preReq list is not complete. */
    private Object wordListSummary(User user, WordList list, String language) {
        return object("name", list.name, "localName", local(list.localName, language, list.name), "id", list.id,
                "status", status(user, list, language),
                "unlockStatus", list.preReq == null || complete(user, list.preReq, language));
    }

    private Object category(User user, Category category, String language, boolean withLists) {
        List<Object> lists = new ArrayList<>();
        boolean allComplete = true;
        for (WordList list : wordLists) {
            if (!list.categories.contains(category.id)) continue;
            if (withLists) lists.add(wordListSummary(user, list, language));
            allComplete &= complete(user, list.id, language);
        }
        return object("name", category.name, "localName", local(category.localName, language, category.name),
                "id", category.id, "is_complete", allComplete, "wordLists", lists);
    }

    /** ListOfWords. */
    private Object wordList(Request request) {
        User user = auth(request);
        String language = request.requireQuery("language");
        WordList list = findWordList(request.requireQuery("word_list"));
        List<Object> cats = new ArrayList<>();
        for (Category c : categories) if (list.categories.contains(c.id)) cats.add(category(user, c, language, false));
        List<JsonElement> properties = new ArrayList<>();
        for (String id : list.exerciseTemplates) properties.add(template(id, language));
        return object("words", words(list.words, language), "name", list.name, "reviewsPerPage", list.reviewsPerPage,
                "teachBreaks", list.teachBreaks, "exerciseProperties", properties, "categories", cats,
                "teachBreakTemplate", list.teachBreakTemplate == null ? null : template(list.teachBreakTemplate, language));
    }

    /** With word_list: its LessonStatus; with the language only: WordListCount of all word lists. */
    private Object wordListHistory(Request request) {
        User user = auth(request);
        String language = request.requireQuery("language");
        String key = request.query("word_list");
        if (key != null) return status(user, findWordList(key), language);
        int completed = 0;
        for (WordList list : wordLists) if (complete(user, list.id, language)) completed++;
        return object("completedCount", completed, "totalCount", wordLists.size());
    }

    /** WordListHistorySubmitRequest -> LessonHistorySubmitResponse. */
    private Object submitWordListHistory(Request request) {
        User user = auth(request);
        WordList list = findWordList(request.requireString("word_list"));
        String language = request.requireString("language");
        Progress p = progress.computeIfAbsent(user.phone, k -> new HashMap<>())
                .computeIfAbsent(list.id + " " + language, k -> new Progress());
        p.currentComponent = request.string("current_component");
        p.currentSubComponent = request.string("current_sub_component");
        if (LAST_COMPONENT.equals(p.currentComponent)) p.complete = true;
        return object("status", true);
    }

    /** WordHistorySubmitRequest -> PhraseHistorySubmitResponse. */
    private Object submitWordHistory(Request request) {
        User user = auth(request);
        JsonObject word = servedWords.get(request.requireString("word"));
        if (word == null || !word.has("eWord")) throw new HttpError(404, "No word " + request.requireString("word"));
        request.requireString("language");
        wordHistory.computeIfAbsent(user.phone, k -> new ArrayList<>()).add(request.json());
        return object("result", true);
    }

    /**
     * WordExercise list: one question per word, the templates taken in turn; the wrong answers are the words that
     * follow it in the list (as many as the template's options less one).
     */
    private Object wordExercise(Request request) {
        auth(request);
        String language = request.requireQuery("language");
        WordList list = findWordList(request.requireQuery("word_list"));
        List<Object> exercises = new ArrayList<>();
        for (int i = 0; i < list.words.size() && !list.exerciseTemplates.isEmpty(); i++) {
            exercises.add(exercise(list, i, language));
        }
        return exercises;
    }

    private Object exercise(WordList list, int i, String language) {
        Template template = templates.get(list.exerciseTemplates.get(i % list.exerciseTemplates.size()));
        List<Word> wrong = new ArrayList<>();
        for (int k = 1; k < list.words.size() && wrong.size() < Math.max(1, template.numberOfOptions - 1); k++) {
            wrong.add(list.words.get((i + k) % list.words.size()));
        }
        return object("answer", word(list.words.get(i), language), "wrongAnswers", words(wrong, language),
                "wordListId", list.id, "template", template(template.id, language));
    }

    /** VocabExerciseSubmitRequest -> SubmitAnswerResponse (result: stored). */
    private Object submitVocabAnswer(Request request) {
        User user = auth(request);
        findWordForm(request.requireString("word_form"));
        if (request.string("word_list") != null) findWordList(request.string("word_list"));
        if (!templates.containsKey(request.requireString("template"))) throw new HttpError(422, "Unknown template");
        request.requireString("language");
        request.requireString("answer");
        request.requireBoolean("is_correct");
        answers.computeIfAbsent(user.phone, k -> new ArrayList<>()).add(request.json());
        return object("result", true);
    }

    /**
     * MasteryWordResponse list: each word form the user has answered in a word list in the language (first answer
     * first), with that list's exercise for it and the first-attempt counts; mastered once a first attempt was right.
     */
    private Object masteryWords(Request request) {
        User user = auth(request);
        String language = request.requireQuery("language");
        if (!request.requireQuery("course").equals(user.course)) throw new HttpError(404, "Not the user's course");
        int offset = Integer.parseInt(request.requireQuery("offset"));
        int limit = Integer.parseInt(request.requireQuery("limit"));
        Map<String, int[]> counts = new LinkedHashMap<>();
        Map<String, JsonObject> last = new HashMap<>();
        for (JsonObject answer : answers.getOrDefault(user.phone, List.of())) {
            if (!language.equals(answer.get("language").getAsString()) || !answer.has("word_list")
                    || answer.get("word_list").isJsonNull()) continue;
            String key = answer.get("word_list").getAsString() + " " + answer.get("word_form").getAsString();
            int[] c = counts.computeIfAbsent(key, k -> new int[2]);
            if (!answer.get("is_reattempt").getAsBoolean()) c[answer.get("is_correct").getAsBoolean() ? 0 : 1]++;
            last.put(key, answer);
        }
        List<Object> page = new ArrayList<>();
        List<String> keys = new ArrayList<>(counts.keySet());
        for (int i = offset; i < Math.min(keys.size(), offset + limit); i++) {
            JsonObject answer = last.get(keys.get(i));
            WordList list = findWordList(answer.get("word_list").getAsString());
            Word word = findWordForm(answer.get("word_form").getAsString());
            page.add(object("wordExercise", exercise(list, list.words.indexOf(word), language),
                    "lessonId", answer.has("lesson") && !answer.get("lesson").isJsonNull() ? answer.get("lesson").getAsString() : null,
                    "isMastered", counts.get(keys.get(i))[0] > 0,
                    "totalCorrect", counts.get(keys.get(i))[0], "totalIncorrect", counts.get(keys.get(i))[1]));
        }
        return page;
    }

    /** WordCategory list by offset and limit, each with its word lists and the user's statuses. */
    private Object categories(Request request) {
        User user = auth(request);
        String language = request.requireQuery("language");
        int offset = Integer.parseInt(request.requireQuery("offset"));
        int limit = Integer.parseInt(request.requireQuery("limit"));
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < Math.min(categories.size(), offset + limit); i++) {
            page.add(category(user, categories.get(i), language, true));
        }
        return page;
    }

    /** VocabSearchResponse list: words whose English starts with the text (auto_complete) or equals it. */
    private Object search(Request request) {
        auth(request);
        String language = request.requireQuery("language");
        String text = request.requireQuery("vocabulary").toLowerCase();
        boolean prefix = "true".equals(request.query("auto_complete"));
        List<Object> found = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (WordList list : wordLists) {
            for (Word word : list.words) {
                String e = word.eWord.toLowerCase();
                if (ids.contains(word.id) || !(prefix ? e.startsWith(text) : e.equals(text))) continue;
                ids.add(word.id);
                found.add(object("id", word.id, "language", language,
                        "localWord", local(word.localWord, language, word.eWord), "word", word.eWord));
            }
        }
        return found;
    }

    /** VocabDetailResponse: the word, the word lists named after it and those that contain it. */
    private Object vocabulary(Request request) {
        User user = auth(request);
        String language = request.requireQuery("language");
        Word word = findWord(request.requireQuery("vocabulary"));
        List<Object> byName = new ArrayList<>();
        List<Object> contains = new ArrayList<>();
        for (WordList list : wordLists) {
            if (list.name.equalsIgnoreCase(word.eWord)) byName.add(wordListSummary(user, list, language));
            for (Word w : list.words) {
                if (w.id.equals(word.id)) {
                    contains.add(wordListSummary(user, list, language));
                    break;
                }
            }
        }
        return object("word", word(word, language), "wordListByName", byName, "wordListContains", contains);
    }

    /** The pit stop's WordList entries with the user's statuses; 404 for an unknown pit stop. */
    private Object pitstop(Request request) {
        User user = auth(request);
        String language = request.requireQuery("language");
        String id = request.requireQuery("pitstop");
        for (Pitstop pitstop : pitstops) {
            if (!pitstop.id.equals(id)) continue;
            List<Object> lists = new ArrayList<>();
            for (String listId : pitstop.wordLists) lists.add(wordListSummary(user, findWordList(listId), language));
            return lists;
        }
        throw new HttpError(404, "No pitstop " + id);
    }

    private Object stories(StoryGroup group, String language) {
        List<Object> stories = new ArrayList<>();
        for (Story s : group.stories) {
            stories.add(object("id", s.id, "level", s.level, "localName", local(s.localName, language, s.name),
                    "name", s.name, "storyId", s.storyId));
        }
        return object("group", object("localName", local(group.group.localName, language, group.group.name),
                "name", group.group.name, "serialNumber", group.group.serialNumber), "stories", stories);
    }

    /**
     * With course: StoriesListResponse of every group, in order; a group is unlocked (status 2) once the learner has
     * completed its lesson in the language. With stories_by_lesson: that group's
     * Stories (by its id or its lesson's id).
     */
    private Object stories(Request request) {
        User user = auth(request);
        String language = request.requireQuery("language");
        String key = request.query("stories_by_lesson");
        if (key != null) {
            for (StoryGroup group : storyGroups) {
                if (group.id.equals(key) || group.lessonId.equals(key)) return stories(group, language);
            }
            throw new HttpError(404, "No stories " + key);
        }
        if (!request.requireQuery("course").equals(user.course)) throw new HttpError(404, "Not the user's course");
        List<Object> out = new ArrayList<>();
        for (StoryGroup group : storyGroups) {
            boolean done = Store.isComplete(user, group.lessonId, language);
            out.add(object("displayNumber", group.displayNumber, "lessonId", group.lessonId, "order", group.order,
                    "status", object("status", done ? 2 : 0), "stories", stories(group, language),
                    "storiesId", group.id, "unlockStatus", done));
        }
        return out;
    }

    /** StoryDetailResponse; bookmarked stays false here (the app keeps story bookmarks itself). */
    private Object story(Request request) {
        auth(request);
        request.requireQuery("language");
        String id = request.requireQuery("story");
        for (StoryGroup group : storyGroups) {
            for (Story s : group.stories) {
                if (s.storyId.equals(id) || s.id.equals(id)) {
                    return object("bookmarked", false, "id", s.storyId, "images", s.images, "paragraphs", s.paragraphs);
                }
            }
        }
        throw new HttpError(404, "No story " + id);
    }
}
