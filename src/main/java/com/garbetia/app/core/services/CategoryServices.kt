/*
 * Wraps remote API calls for categories, vocabulary search and vocabulary details, each scoped to
 * the id of the currently selected language. These calls subscribe on the IO scheduler and invoke
 * their callback on the Android main thread, with either the result or the error's message.
 * Separately, convertWordListToLesson builds vocabulary Lesson objects from word lists and stores
 * each one through the course DAO as it goes.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonComponents
import com.garbetia.app.core.cache.models.LessonDetails
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.core.cache.models.VocabDetailResponse
import com.garbetia.app.core.cache.models.VocabSearchResponse
import com.garbetia.app.core.cache.models.WordCategory
import com.garbetia.app.core.cache.models.WordList
import com.garbetia.app.ui.lesson.LessonComponentHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CategoryServices {
  /**
   * Offset and limit go straight to the API for paging; a new API instance is created for each
   * request.
   */
  fun fetchCategories(offset: Int, limit: Int, completionHandler: (ArrayList<WordCategory>?, String?) -> Unit) {
    GarbeTiaAPI.create().getCategories(TYLanguageSettings.sharedInstance.getCurrentLanguage().id, offset, limit)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        completionHandler.invoke(it, null)
      }, {
        // A Throwable's message can be null, so the callback can receive null in both slots.
        completionHandler.invoke(null, it.message)
      })
  }

  /**
   * Each word list must have a non-null status, which is force-unwrapped below.
   */
  fun convertWordListToLesson(wordLists: ArrayList<WordList>, pitstopId: String? = null): ArrayList<Lesson> {
    val lessons: ArrayList<Lesson> = arrayListOf()
    for (wordList in wordLists) {
      var currentComponent = wordList.status!!.currentComponent
      // An unknown stored component falls back to the first word-list component, so the lesson
      // always resumes at a valid step.
      if (!LessonComponentHelper.getWordListComponents().contains(wordList.status!!.currentComponent)) currentComponent = LessonComponentHelper.getWordListComponents().first()

      // isPitstop is true exactly when a pitstopId is given. The component names run in a fixed
      // order and end with speechRecWord, which is also the end component, and the word list id is
      // the lessonId.
      val lesson = Lesson(status = LessonStatus(
        wordList.status!!.status,
        wordList.status!!.isComplete,
        wordList.status!!.stars,
        currentComponent,
        null
      ),
        unlockStatus = wordList.unlockStatus,
        0, false, "", 0,
        eAfterCompletionName = wordList.name,
        localAfterCompletionName = wordList.localName,
        isPitstop = pitstopId != null,
        pitstopId = pitstopId,
        module = Module.VOCABULARY.lessonType,
        0,
        lessonId = wordList.id,
        wordList.name, wordList.localName,
        details = LessonDetails(wordList.name, wordList.localName, wordList.name, wordList.localName, null, null,
          lessonEndComponent = "speechRecWord",
          false,
          componentNames = arrayListOf("wordList", "wordReview", "wordExercise", "speechRecWord"),
          components = LessonComponents(arrayListOf(), null, wordList = wordList.id, null, null, null, null, null, null, null, null, null, null),
          wordList.id
        ),
        wordListType = true)

      lessons.add(lesson)

      // Each lesson is stored as soon as it is built, so if the loop stops early, lessons stored
      // before that point remain in the database.
      GarbeTiaDatabase.getInstance().courseDao().add(lesson)
    }

    // The returned list keeps the order of the input word lists.
    return lessons
  }

  /**
   * The autoComplete flag is forwarded unchanged to the search request.
   */
  fun doVocabSearch(searchText: String, autoComplete: Boolean, completionHandler: (ArrayList<VocabSearchResponse>?, String?) -> Unit) {
    GarbeTiaAPI.create().fetchVocabListBasedOnSearch(searchText, TYLanguageSettings.sharedInstance.getCurrentLanguage().id, autoComplete)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        completionHandler.invoke(it, null)
      }, {
        completionHandler.invoke(null, it.message)
      })
  }

  /**
   * Details are requested by vocab id in the current language, with the same threading and error
   * reporting as the search.
   */
  fun getVocabDetails(id: String, completionHandler: (VocabDetailResponse?, String?) -> Unit) {
    GarbeTiaAPI.create().fetchVocabDetailsBasedOnVocabId(id, TYLanguageSettings.sharedInstance.getCurrentLanguage().id)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        completionHandler.invoke(it, null)
      }, {
        completionHandler.invoke(null, it.message)
      })
  }
}
