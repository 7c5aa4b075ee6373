/*
 * Loads a course's lessons from the local lesson table or from the server, and reshapes server
 * lessons before storing them. Server data goes through three passes. First, prerequisite strings
 * are shortened. Second, pitstops take their pitstop id and a fixed module name. Third, each
 * lesson is either laid out from pretest results or merged into its cached copy. fetchLessons
 * prefers the cache and falls back to the server. cancelRequest reaches only the latest server
 * subscription, because each call overwrites the stored disposable.
 */
package com.garbetia.app.core.services

import android.annotation.SuppressLint
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.v2.model.fuel.HasUserCompletedResponse
import com.garbetia.app.v2.utils.V2AppSingleton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CourseServices{
    private var disposable: Disposable? = null

    @SuppressLint("CheckResult")
    fun fetchLessonsFromServer(courseId: String, module: String?, overrideWithPretestResults: Boolean = false,
                               showPhonics: Boolean = true,
                               hasUserCompletedResponse: HasUserCompletedResponse? = null,
                               completionHandler: (ArrayList<Lesson>?, String?) -> Unit){
        val lessonServices = LessonServices()
        disposable = GarbeTiaAPI.create().getLessons(courseId, TYLanguageSettings.sharedInstance.currentLanguage.id, 500, module)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it.forEach {
                        var pre =""
                        // An entry such as "Grammar_3" becomes its first letter plus its second
                        // part, "G3", and the entries are rejoined with commas. An empty preReq
                        // stays empty: splitting it yields one empty entry, and the check below
                        // skips it.
                        val preQArray = it.preReq.split(",")

                        if (it.preReq != ""){
                            preQArray.forEach{
                                val v = it.split("_")
                                if (pre != ""){
                                    pre = "$pre,"
                                }

                                pre = "$pre${v[0].get(0)}${v[1]}"
                            }
                        }

                        it.preReq = pre
                    }

                    it.forEach{
                        if(it.isPitstop){
                            // From here on, pitstops are keyed by their pitstop id, so that id
                            // must be non-null for every lesson flagged as a pitstop.
                            it.lessonId = it.pitstopId!!
                            it.module = "Pitstop"
                        }
                    }

                    // Lessons are walked in server order, and this flag turns true at the first
                    // named lesson that is not below the drop point. Every named lesson before it
                    // gets status 2 and is unlocked. Callers that pass true for
                    // overrideWithPretestResults must also pass hasUserCompletedResponse.
                    var foundPosition = false

                    it.forEach {
                        if(overrideWithPretestResults){
                            val filteredList = hasUserCompletedResponse!!.conceptsToLearn.plus(
                                    V2AppSingleton.mandatoryPhonicsLessons).plus(
                                    V2AppSingleton.mandatoryVocabLessons).plus(
                                    V2AppSingleton.mandatoryConversationLessons).plus(
                                    V2AppSingleton.mandatoryGrammarLessons).distinct()

                            //check if there is a lesson displayname
                            if(it.displayName != null){
                                // The flag is set before the recommendation check, so the lesson
                                // at the position is never recommended. Example: A and B are below
                                // the drop point, C is not, and the list holds B and D. A is
                                // hidden, B is shown and recommended, C is shown, and D is shown
                                // but not recommended.
                                if(!it.status.belowDropPoint && !foundPosition) foundPosition = true

                                if(filteredList!!.contains(it.displayName)){
                                    it.showInPath = true
                                    if(!foundPosition) it.isRecommended = true
                                }else if(it.displayName.startsWith("P") && !showPhonics){
                                    it.showInPath = false
                                    it.status.status = 2
                                    it.unlockStatus = true
                                }else{
                                    it.showInPath = foundPosition
                                }

                                if (!foundPosition){
                                    it.status.status = 2
                                    it.unlockStatus = true

                                   if(!foundPosition && it.module != "Pitstop"){

                                   }
                                }

                                // The drop point lesson is unlocked wherever it falls.
                                if(hasUserCompletedResponse!!.dropPoint == it.displayName){
                                    it.unlockStatus = true
                                }

                                GarbeTiaDatabase.instance.courseDao().add(it)

                            }else{
                                if (!foundPosition){
                                    it.status.status = 2
                                    it.unlockStatus = true
                                    it.showInPath = false
                                }else{
                                    it.showInPath = true
                                }

                                GarbeTiaDatabase.instance.courseDao().add(it)
                            }
                        }else{
                            // Without pretest results, a new lesson is stored as received.
                            // Otherwise only the status and unlock flag are copied from the server
                            // into the cached lesson with the same id.
                            val lesson = GarbeTiaDatabase.instance.courseDao().getLesson(it.lessonId).firstOrNull()
                            if (lesson == null){
                                GarbeTiaDatabase.instance.courseDao().add(it)
                            }else{
                                // The unlock event fires only when the server unlocks a lesson
                                // that the cache still had locked, so later syncs do not report it
                                // again.
                                if (it.unlockStatus && !lesson.unlockStatus){
                                    lesson.let {lesson ->
                                        if(lesson.isPitstop){
                                            CleverTapEvents.sharedInstance.unlockPitstop(lesson.lessonId)
                                        }else{
                                            CleverTapEvents.sharedInstance.unlockLesson(lesson)
                                        }

                                    }
                                }
                                lesson.status = it.status
                                lesson.unlockStatus = it.unlockStatus
                                GarbeTiaDatabase.instance.courseDao().add(lesson)
                            }
                        }
                    }

                    // The handler gets the edited server list, including hidden lessons, not the
                    // merged cached objects.
                    completionHandler(it, null)
                }, {
                    completionHandler(null, it.message)
                })
    }

    @SuppressLint("CheckResult")
    fun fetchLessons(courseId: String, module: String?, completionHandler: (ArrayList<Lesson>?, String?) -> Unit){
        // An empty or null cache result triggers a server load without pretest overrides.
        val lessons = if (module == null){
            GarbeTiaDatabase.instance.courseDao().getLessons()
        }else{
            GarbeTiaDatabase.instance.courseDao().getLessons(module)
        }

        if (lessons != null && lessons.isNotEmpty()){

            completionHandler(ArrayList(lessons), null)
        }else{
            fetchLessonsFromServer(courseId, module, false,true,null, completionHandler)
        }
    }

    @SuppressLint("CheckResult")
    fun fetchLessonsFromDB(courseId: String, module: String?, completionHandler: (ArrayList<Lesson>?, String?) -> Unit){
        val lessons = if (module == null){
            GarbeTiaDatabase.instance.courseDao().getLessons()
        }else{
            GarbeTiaDatabase.instance.courseDao().getLessons(module)
        }

        // When the cache is empty, the handler is not called.
        if (lessons != null && lessons.isNotEmpty()){

            completionHandler(ArrayList(lessons), null)
        }
    }

    fun cancelRequest(){
        disposable?.dispose()
    }
}
