/*
 * Turns lesson component names into the data and screens a lesson shows. getComponentId trims a
 * name, looks up the matching field in lesson.details.components and wraps it in a ComponentInfo,
 * returning null when the field is missing. getFragment reads that ComponentInfo's name to pick
 * and build a fragment, and getReviewComponent and getExerciseComponent choose a name by lesson
 * module and then call getComponentId. getLocalString and getIcon map the same names to a display
 * label and a drawable. No state is held, so the functions can be called in any order.
 */
package com.garbetia.app.ui.lesson

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.fragment.app.Fragment

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.ui.lesson.conversations.ConversationFragment
import com.garbetia.app.ui.lesson.exercise.ExerciseFragment
import com.garbetia.app.ui.lesson.grammar.GrammarReviewFragment
import com.garbetia.app.ui.lesson.phonics.PhonicsReviewFragment
import com.garbetia.app.ui.lesson.phonics.RecommendedStoriesFragment
import com.garbetia.app.ui.lesson.phrase.ConceptReviewFragment
import com.garbetia.app.ui.lesson.speech.SpeechRecSentenceFragment
import com.garbetia.app.ui.lesson.video.VideoPlayerFragment
import com.garbetia.app.ui.vocabulary.fragments.VocabExerciseFragment
import com.garbetia.app.ui.vocabulary.fragments.VocabFlashCardFragment
import com.garbetia.app.ui.vocabulary.fragments.VocabReviewFragment

/**
 * Has no fields or instance members; every function lives in the companion object and is called on
 * the class.
 */
class LessonComponentHelper {
    companion object {
        /**
         * Returns null in three cases: the lesson has no details or components, the trimmed name
         * is not one of the listed cases, or the field that name needs is null.
         */
        fun getComponentId(name: String, lesson: Lesson): ComponentInfo? {
            if (lesson.details == null || lesson.details?.components == null)
                return null

            // Trimming lets " video " match "video", and the trimmed name is what goes into
            // ComponentInfo, so getFragment's exact comparisons still match later. Matching is
            // case-sensitive, so "Video" falls through to null.
            val trimmedName = name.trim()
            when (trimmedName) {
                "video" -> {
                    // The video field must be present and non-empty. Video is the only case where
                    // the name fills both the first two positions and the field value goes in the
                    // third; the other cases pass the field value second and null third.
                    if (lesson.details?.components?.video == null || lesson.details?.components?.video!!.isEmpty()) return null
                    return ComponentInfo(trimmedName, trimmedName, lesson.details?.components?.video)
                }
                "sentenceList" -> {
                    // Every case from here on uses the same test: a null field means the lesson
                    // lacks that component, so nothing is returned.
                    if (lesson.details?.components?.sentenceList == null) return null
                    return ComponentInfo(trimmedName, lesson.details?.components?.sentenceList!!, null)
                }
                "compulsoryBonus" -> {
                    if (lesson.details?.components?.compulsoryBonus == null) return null
                    return ComponentInfo(trimmedName, lesson.details?.components?.compulsoryBonus!!, null)
                }
                "exercise" -> {
                    if (lesson.details?.components?.exercise == null) return null
                    return ComponentInfo(trimmedName, lesson.details?.components?.exercise!!, null)
                }
                "recommendedBonusSentences" -> {
                    if (lesson.details?.components?.recommendedBonusSentences == null) return null
                    return ComponentInfo(trimmedName, lesson.details?.components?.recommendedBonusSentences!!, null)
                }
                "conversation" -> {
                    if (lesson.details?.components?.conversation == null) return null
                    return ComponentInfo(trimmedName, lesson.details?.components?.conversation!!, null)
                }
                "speechRecSentence" -> {
                    if (lesson.details?.components?.speechRecSentence == null) return null
                    return ComponentInfo(trimmedName, lesson.details?.components?.speechRecSentence!!, null)
                }

                "wordList" -> {
                    // wordList, wordReview and wordExercise all check and return the same wordList
                    // field, so one id serves all three vocabulary screens and only the name tells
                    // them apart.
                    if (lesson.details?.components?.wordList == null) return null
                    return ComponentInfo(trimmedName, lesson.details?.components?.wordList!!, null)
                }
                "wordReview" -> {
                    if (lesson.details?.components?.wordList == null) return null
                    return ComponentInfo(trimmedName, lesson.details?.components?.wordList!!, null)
                }
                "wordExercise" -> {
                    if (lesson.details?.components?.wordList == null) return null
                    return ComponentInfo(trimmedName, lesson.details?.components?.wordList!!, null)
                }
                "speechRecWord" -> {
                    // The word list takes precedence; the dedicated speech-rec word set is only a fallback
                    if (lesson.details?.components?.wordList != null)
                        return ComponentInfo(trimmedName, lesson.details?.components?.wordList!!, null)

                    if (lesson.details?.components?.speechRecWord == null) return null

                    return ComponentInfo(trimmedName, lesson.details?.components?.speechRecWord!!, null)
                }
                "mastery" -> {

                    // Mastery needs no component field, so it resolves for any lesson that passed
                    // the details and components check, with the fixed id "mastery".
                    return ComponentInfo(trimmedName, "mastery", null)
                }
                "masteryWord" -> {
                    if (lesson.details?.components?.wordList == null) return null
                    // Needs wordList to exist but does not use its value; the id is the literal
                    // "masteryWord".
                    return ComponentInfo(trimmedName, "masteryWord", null)
                }
                "grammarReview" -> {
                    if (lesson.details?.components?.grammarReview == null) return null
                    return ComponentInfo(trimmedName, lesson.details?.components?.grammarReview!!, null)
                }
                "phonicsReview" -> {
                    if (lesson.details?.components?.phonicsReview == null) return null
                    return ComponentInfo(trimmedName, lesson.details?.components?.phonicsReview!!, null)
                }
                "recommendedStories" -> {
                    if (lesson.details?.components?.recommendedStories == null) return null
                    return ComponentInfo(trimmedName, lesson.details?.components?.recommendedStories!!, null)
                }
            }
            // Reached by any name without a matching case, for example "quiz" or "Video".
            return null
        }

        /**
         * Picks the fragment from componentInfo.name with exact, untrimmed comparisons, so it
         * expects a ComponentInfo made by getComponentId. index is passed to every factory, while
         * subComponentId is passed only to the video player.
         */
        fun getFragment(
            lesson: Lesson,
            componentInfo: ComponentInfo,
            index: Int,
            subComponentId
            : String ?
        ):
                Fragment? {

            if (componentInfo.name == "video")
                // The !! relies on the non-empty video value that getComponentId put in the third
                // position. A video ComponentInfo built with a null there throws here.
                return VideoPlayerFragment.newInstance(lesson, componentInfo.subComponents!!, index, subComponentId)
            if (componentInfo.name == "sentenceList")
                // sentenceList, compulsoryBonus and recommendedBonusSentences all use
                // ConceptReviewFragment and differ only in the two flags: false/false, true/false
                // and false/true.
                return ConceptReviewFragment.newInstance(lesson, componentInfo.id, index, false, false)
            if (componentInfo.name == "compulsoryBonus")
                return ConceptReviewFragment.newInstance(lesson, componentInfo.id, index, true, false)
            if (componentInfo.name == "exercise")
                // exercise and mastery share ExerciseFragment and differ only in the last flag,
                // false here and true for mastery. Mastery's id is the literal "mastery".
                return ExerciseFragment.newInstance(lesson, componentInfo.id, index, false)
            if (componentInfo.name == "conversation")
                return ConversationFragment.newInstance(lesson, componentInfo.id, index)

            if (componentInfo.name == "speechRecSentence")
                // speechRecSentence and speechRecWord share this fragment and differ only in the
                // flag, true here and false for the word variant.
                return SpeechRecSentenceFragment.newInstance(lesson, componentInfo.id, index, true)
            if (componentInfo.name == "wordList")
                return VocabFlashCardFragment.newInstance(lesson, componentInfo.id, index)
            if (componentInfo.name == "wordReview")
                return VocabReviewFragment.newInstance(lesson, componentInfo.id, index)

            if (componentInfo.name == "wordExercise")
                // wordExercise and masteryWord share VocabExerciseFragment, with the flag false
                // here and true for masteryWord.
                return VocabExerciseFragment.newInstance(lesson, componentInfo.id, index, false)

            if (componentInfo.name == "speechRecWord")
                return SpeechRecSentenceFragment.newInstance(lesson, componentInfo.id, index, false)

            if (componentInfo.name == "mastery")
                return ExerciseFragment.newInstance(lesson, componentInfo.id, index, true)
            if (componentInfo.name == "masteryWord")
                return VocabExerciseFragment.newInstance(lesson, componentInfo.id, index, true)
            if (componentInfo.name == "recommendedBonusSentences")
                return ConceptReviewFragment.newInstance(lesson, componentInfo.id, index, false, true)
            if (componentInfo.name == "grammarReview")
                return GrammarReviewFragment.newInstance(lesson, componentInfo.id, index)
            if (componentInfo.name == "phonicsReview")
                return PhonicsReviewFragment.newInstance(lesson, componentInfo.id, index)
            if (componentInfo.name == "recommendedStories")
                // This is the only call site shown for this factory, and it always passes false.
                return RecommendedStoriesFragment.newInstance(lesson, componentInfo.id, index, false)

            // Returned for any name the chain above does not list.
            return null
        }

        /**
         * Chooses the review component by comparing lesson.module with each Module's lessonType.
         * Any module that is not conversation, grammar or phonics, vocabulary included, falls back
         * to wordReview, which resolves through the wordList field. The result is null when the
         * chosen component is missing.
         */
        fun getReviewComponent(lesson: Lesson): ComponentInfo? {
            if (lesson.module == Module.CONVERSATION.lessonType) return getComponentId("sentenceList", lesson)
            if (lesson.module == Module.GRAMMAR.lessonType) return getComponentId("grammarReview", lesson)
            if (lesson.module == Module.PHONICS.lessonType) return getComponentId("phonicsReview", lesson)
            return getComponentId("wordReview", lesson)
        }

        /**
         * Vocabulary lessons use wordExercise, which getComponentId resolves through wordList.
         * Every other module uses the exercise field.
         */
        fun getExerciseComponent(lesson: Lesson): ComponentInfo? {
            if (lesson.module == Module.VOCABULARY.lessonType) return getComponentId("wordExercise", lesson)
            return getComponentId("exercise", lesson)
        }

        /**
         * The module matters only for a video in a conversation lesson, which gets its own label.
         * Otherwise the label depends only on the trimmed component name.
         */
        fun getLocalString(context: Context, moduleName: String, componentName: String): String {


            if (moduleName.trim() == Module.CONVERSATION.lessonType &&
                componentName.trim() == "video"
            )
                return context.getString(R.string.lang_conversation_video)

            if (componentName.trim() == "video") return context.getString(R.string.lang_video)
            if (componentName.trim() == "sentenceList") return context.getString(R.string.lang_sentence_list)
            if (componentName.trim() == "compulsoryBonus") return context.getString(R.string.lang_compulsory_bonus)
            if (componentName.trim() == "exercise") return context.getString(R.string.lang_exercise)
            if (componentName.trim() == "conversation") return context.getString(R.string.lang_conversation)
            if (componentName.trim() == "speechRecSentence") return context.getString(R.string.lang_speech_rec_sentence)
            if (componentName.trim() == "wordList") return context.getString(R.string.lang_word_list)
            if (componentName.trim() == "wordReview") return context.getString(R.string.lang_word_review)
            if (componentName.trim() == "wordExercise") return context.getString(R.string.lang_word_exercise)
            if (componentName.trim() == "speechRecWord") return context.getString(R.string.lang_word_speech_rec)
            // These two return the raw name instead of a string resource, so they are not
            // localized.
            if (componentName.trim() == "mastery") return "mastery"
            if (componentName.trim() == "masteryWord") return "masteryWord"
            if (componentName.trim() == "recommendedBonusSentences") return context.getString(R.string.lang_recommended_bonus)
            if (componentName.trim() == "grammarReview") return context.getString(R.string.lang_grammar_review)
            if (componentName.trim() == "phonicsReview") return context.getString(R.string.lang_phonics_review)
            if (componentName.trim() == "recommendedStories") return context.getString(R.string.lang_recommended_stories)

            // Unknown names come back as given, untrimmed, so callers always get some text.
            return componentName
        }

        /**
         * Follows the same order as getLocalString. The conversation-video check comes first, and
         * any unknown name falls through to lesson_1, so a drawable is always returned.
         */
        fun getIcon(context: Context, moduleName: String, componentName: String): Drawable {

            if (moduleName.trim() == Module.CONVERSATION.lessonType &&
                componentName.trim() == "video"
            )
                return context.resources.getDrawable(R.drawable.lesson_1)

            if (componentName.trim() == "video") return context.resources.getDrawable(R.drawable.lesson_1)
            if (componentName.trim() == "sentenceList") return context.resources.getDrawable(R.drawable.lesson_2)
            if (componentName.trim() == "compulsoryBonus") return context.resources.getDrawable(R.drawable.lesson_1)
            if (componentName.trim() == "exercise") return context.resources.getDrawable(R.drawable.lesson_3)
            if (componentName.trim() == "conversation") return context.resources.getDrawable(R.drawable.lesson_1)
            if (componentName.trim() == "speechRecSentence") return context.resources.getDrawable(R.drawable.lesson_5)
            if (componentName.trim() == "wordList") return context.resources.getDrawable(R.drawable.lesson_6)
            if (componentName.trim() == "wordReview") return context.resources.getDrawable(R.drawable.lesson_2)
            if (componentName.trim() == "wordExercise") return context.resources.getDrawable(R.drawable.lesson_3)
            if (componentName.trim() == "speechRecWord") return context.resources.getDrawable(R.drawable.lesson_5)
            // Both mastery names share lesson_1 with video, compulsoryBonus and conversation.
            if (componentName.trim() == "mastery") return context.resources.getDrawable(R.drawable.lesson_1)
            if (componentName.trim() == "masteryWord") return context.resources.getDrawable(R.drawable.lesson_1)
            if (componentName.trim() == "recommendedBonusSentences") return context.resources.getDrawable(R.drawable.lesson_4)
            if (componentName.trim() == "grammarReview") return context.resources.getDrawable(R.drawable.lesson_2)
            if (componentName.trim() == "phonicsReview") return context.resources.getDrawable(R.drawable.lesson_2)
            if (componentName.trim() == "recommendedStories") return context.resources.getDrawable(R.drawable.lesson_4)

            return context.resources.getDrawable(R.drawable.lesson_1)
        }

        /**
         * Returns a new list on each call. Each name needs the wordList field in getComponentId,
         * except speechRecWord, which uses wordList when present and otherwise falls back to its
         * own field.
         */
        fun getWordListComponents(): List<String> {
            return listOf(
                "wordList",
                "wordReview",
                "wordExercise",
                "speechRecWord",
                "masteryWord"
            )
        }


    }
}
