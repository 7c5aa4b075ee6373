/*
 * Builds analytics payloads for lesson components and sends each one to
 * CleverTapController.sharedInstance.pushEvent under a fixed event name. Most methods start from
 * the map returned by lesson.asCTParamers() and then add one to eight event-specific keys. The
 * word-list and vocab methods, and the null-lesson cases, start from an empty HashMap instead. No
 * state is kept apart from the lazily created companion instance, so methods can be called in any
 * order, and nothing checks that a start event is later matched by its end event.
 */
package com.garbetia.app.core.clevertap

import com.garbetia.app.core.cache.models.Lesson

class LessonComponentEvents {
    companion object {
        /**
         * Stays null until the first read of sharedInstance, which then creates and stores the one
         * instance that later reads return.
         */
        private var instance: LessonComponentEvents? = null
        /**
         * Renaming the JVM getter avoids a signature clash with the explicit getSharedInstance()
         * below, which would otherwise compile to the same Java method name.
         */
        @get:JvmName("sharedInstanceValue")
        val sharedInstance: LessonComponentEvents
            get(){
                if(instance == null){
                    instance = LessonComponentEvents()
                }
                return instance!!
            }
        /**
         * Java-style accessor that returns the same object as the sharedInstance property.
         */
        fun getSharedInstance() = sharedInstance

    }


    /**
     * Review events put the id under reviewComponentId, while bonus, conversation and close events
     * use componentId, so reports must read a different key per component type.
     */
    fun startReview(reviewId: String, lesson: Lesson) {
        val params = lesson.asCTParamers()
        params["reviewComponentId"] = reviewId
        CleverTapController.sharedInstance.pushEvent("StartReview", params)


    }

    fun endReview(reviewId: String, lesson: Lesson) {
        val params = lesson.asCTParamers()
        params["reviewComponentId"] = reviewId
        CleverTapController.sharedInstance.pushEvent("EndReview", params)
    }

    fun startBonus(componentId: String, lesson: Lesson) {
        val params = lesson.asCTParamers()
        params["componentId"] = componentId
        CleverTapController.sharedInstance.pushEvent("StartBonus", params)
    }

    fun endBonus(componentId: String, lesson: Lesson) {
        val params = lesson.asCTParamers()
        params["componentId"] = componentId
        CleverTapController.sharedInstance.pushEvent("EndBonus", params)
    }

    /**
     * Sends both the component name and its id, which tells CloseLesson events apart by where the
     * learner left.
     */
    fun closeLesson(component: String, componentId: String, lesson: Lesson) {
        val params = lesson.asCTParamers()
        params["componentId"] = componentId
        params["component"] = component
        CleverTapController.sharedInstance.pushEvent("CloseLesson", params)
    }
    /**
     * The key is spelled overrallScore, and closeLessonScore reuses the same key, so both score
     * events land in one property.
     */
    fun completeLesson(overrallScore: Float, lesson: Lesson) {
        val params = lesson.asCTParamers()
        params["overrallScore"] = overrallScore
        CleverTapController.sharedInstance.pushEvent("CompleteLesson", params)
    }
    fun completeAllComponentsLesson(lesson: Lesson) {
        val params = lesson.asCTParamers()

        CleverTapController.sharedInstance.pushEvent("CompleteAllComponentsLesson", params)
    }

    /**
     * With a null lesson only overrallScore is sent, for example stars 2.5 gives a payload holding
     * just that one entry.
     */
    fun closeLessonScore(stars: Float, lesson: Lesson?) {
        val params = lesson?.asCTParamers() ?: hashMapOf<String, Any>()
        params["overrallScore"] = stars

        CleverTapController.sharedInstance.pushEvent("CloseScorecard", params)

    }

    /**
     * No lesson parameters are attached here. The three flags are passed through as given, so more
     * than one can be true at the same time.
     */
    fun startWordlist(wordlistId: String, wordListName: String, isLesson: Boolean, isPitstop: Boolean, isVocab: Boolean){
        val params = hashMapOf<String,Any>()
        params["wordListId"] = wordlistId
        params["wordListName"] = wordListName
        params["isLesson"] = isLesson
        params["isPitstop"] = isPitstop
        params["isVocab"] = isVocab

        CleverTapController.sharedInstance.pushEvent("StartWordList",params)

    }

    fun endWordlist(wordlistId: String, wordListName: String, isLesson: Boolean, isPitstop: Boolean, isVocab: Boolean){
        val params = hashMapOf<String,Any>()
        params["wordListId"] = wordlistId
        params["wordListName"] = wordListName
        params["isLesson"] = isLesson
        params["isPitstop"] = isPitstop
        params["isVocab"] = isVocab

        CleverTapController.sharedInstance.pushEvent("EndWordList",params)
    }

    /**
     * Reported as StartExercise rather than StartTest, and isMastery comes from the caller instead
     * of from the lesson.
     */
    fun startTest(exerciseId: String, isMastery: Boolean, lesson: Lesson){
        val params = lesson.asCTParamers()
        params["exerciseId"] = exerciseId
        params["isMastery"] = isMastery

        CleverTapController.sharedInstance.pushEvent("StartExercise", params)

    }

    /**
     * Without a lesson, isMastery defaults to true and isLesson to false. With a lesson, isMastery
     * is lesson.isThisMastery() and isLesson is true.
     */
    fun respondToTestQuestion(questionPackageId: String, templateId: String, isCorrect: Boolean, isPretest: Boolean, lesson: Lesson?){
        val params = lesson?.asCTParamers() ?:  hashMapOf<String,Any>()

        params["QuestionPackageId"] = questionPackageId
        params["templateId"] = templateId
        params["isCorrect"] = isCorrect
        params["isPretest"] = isPretest
        params["isMastery"] = lesson?.isThisMastery() ?: true
        params["isLesson"] = lesson != null
        CleverTapController.sharedInstance.pushEvent("RespondToTestQuestion",params)
    }


    /**
     * Here the lesson parameter is an id string, not a Lesson. When it is null, isVocab is true
     * and lessonId is sent blank so the key is always present.
     */
    fun respondToVocabQuestion(wordlistId: String,word: String, templateId: String, isCorrect: Boolean,lesson: String?){
        val params = hashMapOf<String,Any>()
        params["wordlistId"] = wordlistId
        params["word"] = word
        params["lessonId"] = lesson ?: ""
        params["templateId"] = templateId
        params["isCorrect"] = isCorrect
        params["isVocab"] = lesson == null
        CleverTapController.sharedInstance.pushEvent("RespondToVocabQuestion",params)
    }

    /**
     * Raw counts are sent with no score computed, for example 7 correct out of 10 is pushed as
     * correctAnswers 7 and totalQuestions 10.
     */
    fun endTest(exerciseId: String, isMastery: Boolean,correctAnswers: Int,totalQuestions: Int, lesson: Lesson){
        val params = lesson.asCTParamers()
        params["exerciseId"] = exerciseId
        params["totalQuestions"] = totalQuestions
        params["correctAnswers"] = correctAnswers
        params["isMastery"] = isMastery

        CleverTapController.sharedInstance.pushEvent("EndExercise",params)
    }

    fun startSpeech(componentId: String, lesson: Lesson){
        val params = lesson.asCTParamers()
        params["speechComponentId"] = componentId

        CleverTapController.sharedInstance.pushEvent("StartSpeech",params)
    }

    /**
     * The isDashboard argument is stored under fromDashboard. isLesson reflects only whether a
     * Lesson was supplied.
     */
    fun practiceSpeech(componentId: String, lesson: Lesson?, contentId: String,content: String, isWord: Boolean,score: Int, isDashboard: Boolean, fromBookmark: Boolean){
        val params = lesson?.asCTParamers() ?: hashMapOf<String,Any>()
        params["speechComponentId"] = componentId
        params["content"] = content
        params["contentId"] = contentId
        params["isWord"] = isWord
        params["score"] = score
        params["fromDashboard"] = isDashboard
        params["fromBookmark"] = fromBookmark
        params["isLesson"] = lesson != null

        CleverTapController.sharedInstance.pushEvent("PracticeSpeech",params)

    }

    fun endSpeech(componentId: String,lesson: Lesson){
        val params = lesson.asCTParamers()
        params["speechComponentId"] = componentId

        CleverTapController.sharedInstance.pushEvent("EndSpeech",params)
    }

    fun startConversation(componentId: String, lesson: Lesson){
        val params = lesson.asCTParamers()
        params["componentId"] = componentId

        CleverTapController.sharedInstance.pushEvent("StartConversation",params)
    }

    fun endConversation(componentId: String,lesson: Lesson){
        val params = lesson.asCTParamers()
        params["componentId"] = componentId

        CleverTapController.sharedInstance.pushEvent("EndConversation",params)
    }

    /**
     * Recommended stories are pushed as StartPhonicsBonus and EndPhonicsBonus, so analytics shows
     * them only under those names.
     */
    fun startRecommendedStories(componentId: String, lesson: Lesson){
        val params = lesson.asCTParamers()
        params["componentId"] = componentId

        CleverTapController.sharedInstance.pushEvent("StartPhonicsBonus",params)
    }

    fun endRecommendedStories(componentId: String,lesson: Lesson){
        val params = lesson.asCTParamers()
        params["componentId"] = componentId

        CleverTapController.sharedInstance.pushEvent("EndPhonicsBonus",params)
    }

}
