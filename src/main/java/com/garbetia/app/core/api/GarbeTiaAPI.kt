/*
 * Declares the app's REST endpoints as Retrofit methods that return RxJava Observables, and a
 * factory that builds the HTTP client behind them. A caller gets an instance from create or
 * createWithoutHeader and calls an endpoint. With create, each request picks up a token header
 * from the signed-in user held by GarbeTiaManager, then goes through a connectivity check and
 * logging. A network interceptor then reports HTTP 409 replies to analytics and wraps every body
 * so that download progress reaches the optional listener. Gson turns the JSON into the request
 * and response models.
 */
package com.garbetia.app.core.api

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.GsonBuilder
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.api.request.AddMuUserRequest
import com.garbetia.app.core.api.request.AppInfoRequest
import com.garbetia.app.core.api.request.DtResultsRequest
import com.garbetia.app.core.api.request.ExerciseAudioSubmitRequest
import com.garbetia.app.core.api.request.ExerciseSubmitRequest
import com.garbetia.app.core.api.request.LessonHistorySubmitRequest
import com.garbetia.app.core.api.request.LoginRequest
import com.garbetia.app.core.api.request.PhonemeBookmarkSubmitRequest
import com.garbetia.app.core.api.request.PhraseBookmarkSubmitRequest
import com.garbetia.app.core.api.request.PhraseHistorySubmitRequest
import com.garbetia.app.core.api.request.SessionTrackingRequest
import com.garbetia.app.core.api.request.SessionTrackingRequestNew
import com.garbetia.app.core.api.request.StoriesBookmarkSubmitRequest
import com.garbetia.app.core.api.request.SubmitSpeechRecRequest
import com.garbetia.app.core.api.request.UpdateProfileRequest
import com.garbetia.app.core.api.request.VerifyOtpRequest
import com.garbetia.app.core.api.request.VerifyOtpRequestForPCR
import com.garbetia.app.core.api.request.VocabExerciseSubmitRequest
import com.garbetia.app.core.api.request.WordBookmarkSubmitRequest
import com.garbetia.app.core.api.request.WordHistorySubmitRequest
import com.garbetia.app.core.api.request.WordListHistorySubmitRequest
import com.garbetia.app.core.api.response.AddMuResponse
import com.garbetia.app.core.api.response.AppInfoResponse
import com.garbetia.app.core.api.response.AudioAnswerResponse
import com.garbetia.app.core.api.response.ChangePhonenumberResponse
import com.garbetia.app.core.api.response.DtResultsResponse
import com.garbetia.app.core.api.response.LessonHistorySubmitResponse
import com.garbetia.app.core.api.response.LessonVideoResponse
import com.garbetia.app.core.api.response.LoginResponse
import com.garbetia.app.core.api.response.MasteryResponse
import com.garbetia.app.core.api.response.MasteryWordResponse
import com.garbetia.app.core.api.response.MuListResponse
import com.garbetia.app.core.api.response.PhonemeBookmarkSubmitResponse
import com.garbetia.app.core.api.response.PhonemeCardHistoryCompleteResponse
import com.garbetia.app.core.api.response.PhonicsStoriesHistoryCompleteResponse
import com.garbetia.app.core.api.response.PhraseHistoryCompleteResponse
import com.garbetia.app.core.api.response.PhraseHistorySubmitResponse
import com.garbetia.app.core.api.response.ResendOTPResponse
import com.garbetia.app.core.api.response.SessionTrackingResponse
import com.garbetia.app.core.api.response.SpeechRecTestSubmitResponse
import com.garbetia.app.core.api.response.SubmitAnswerResponse
import com.garbetia.app.core.api.response.SubmitAudioAnswerResponse
import com.garbetia.app.core.api.response.UploadResponse
import com.garbetia.app.core.api.response.VerifyOTPResponse
import com.garbetia.app.core.api.response.WordUserHistoryCompleteResponse
import com.garbetia.app.core.cache.models.City
import com.garbetia.app.core.cache.models.Conversation
import com.garbetia.app.core.cache.models.Country
import com.garbetia.app.core.cache.models.GrammarReview
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonDetails
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.ListOfSentence
import com.garbetia.app.core.cache.models.ListOfWords
import com.garbetia.app.core.cache.models.PhonicsReview
import com.garbetia.app.core.cache.models.QuestionPackage
import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.cache.models.SpeechRecScore
import com.garbetia.app.core.cache.models.State
import com.garbetia.app.core.cache.models.Stories
import com.garbetia.app.core.cache.models.StoriesListResponse
import com.garbetia.app.core.cache.models.StoryDetailResponse
import com.garbetia.app.core.cache.models.UserScore
import com.garbetia.app.core.cache.models.VocabDetailResponse
import com.garbetia.app.core.cache.models.VocabSearchResponse
import com.garbetia.app.core.cache.models.WordCategory
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.core.cache.models.WordList
import com.garbetia.app.core.cache.models.WordListCount
import com.garbetia.app.core.cache.models.WordsHistory

import io.reactivex.Observable

import java.io.IOException
import java.util.Arrays
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Each method returns a lazy Observable: the RxJava2 call adapter sends the request only on
 * subscription, and sends it again for each new subscriber. Relative paths resolve against the
 * host and port set in the factory.
 */
interface GarbeTiaAPI {

    @POST("api/v1/users")
    fun login(@Body loginRequest: LoginRequest): Observable<LoginResponse>

    /**
     * Sends no parameters of its own, so the only per-user data in this request is the
     * Authorization header that create adds.
     */
    @GET("api/v1/get_user")
    fun getUser(): Observable<VerifyOTPResponse>

    @POST("api/v1/password_resets/verify_code")
    fun verifyOtp(@Body verifyOtpRequest: VerifyOtpRequest): Observable<VerifyOTPResponse>

    /**
     * Uses the same path and body type as resendOtpForPhoneNumberChange below, so the two calls
     * send identical requests.
     */
    @POST("api/v1/password_resets/request_confirmation_code")
    fun resendOtp(@Body loginRequest: LoginRequest): Observable<ResendOTPResponse>

    @POST("api/v1/password_resets/request_confirmation_code")
    fun resendOtpForPhoneNumberChange(@Body loginRequest: LoginRequest): Observable<ResendOTPResponse>

    /**
     * The profile update is a PUT to the same users path that login POSTs to, and it returns the
     * same response type as getUser and verifyOtp.
     */
    @PUT("api/v1/users")
    fun updateProfile(@Body updateProfileRequest: UpdateProfileRequest): Observable<VerifyOTPResponse>

    /**
     * Retrofit writes the Boolean as the text "true" or "false" in the query string.
     */
    @GET("api/v1/user_score")
    fun getUserScore(@Query("language") language: String, @Query("with_module_scores") withModuleScores: Boolean): Observable<UserScore>

    /**
     * Retrofit leaves out a query parameter whose value is null, so calls that keep the default
     * module send no module key at all.
     */
    @GET("api/v1/todo_courses")
    fun getLessons(@Query("course") course: String,
                   @Query("language") language: String,
                   @Query("limit") limit: Int,
                   @Query("module") module: String? = null): Observable<ArrayList<Lesson>>

    @GET("api/v1/lesson_summary")
    fun getLessonDetails(@Query("lesson") lesson: String,
                         @Query("language") language: String): Observable<LessonDetails>

    @GET("api/v1/lesson_history")
    fun getLessonStatus(@Query("lesson") lesson: String,
                        @Query("language") language: String): Observable<LessonStatus>

    @GET("api/v1/exercise")
    fun getExercise(@Query("exercise") exercise: String,
                    @Query("language") language: String): Observable<ArrayList<QuestionPackage>>

    @POST("api/v1/user_answer")
    fun submitAnswer(@Body exerciseSubmitRequest: ExerciseSubmitRequest): Observable<SubmitAnswerResponse>

    @POST("api/v1/user_vocab_answer")
    fun submitVocabAnswer(@Body exerciseSubmitRequest: VocabExerciseSubmitRequest): Observable<SubmitAnswerResponse>

    @POST("api/v1/user_audio_answer")
    fun submitAudioAnswer(@Body exerciseSubmitRequest: ExerciseAudioSubmitRequest): Observable<SubmitAudioAnswerResponse>

    /**
     * Shares its path with submitAudioAnswer; the GET reads back a stored answer by the id the
     * server returned, while the POST creates one.
     */
    @GET("api/v1/user_audio_answer")
    fun getAudioAnswer(@Query("raw_answer_id") answerId : String): Observable<AudioAnswerResponse>

    @POST("api/v1/lesson_history")
    fun submitLessonHistory(@Body submitRequest: LessonHistorySubmitRequest): Observable<LessonHistorySubmitResponse>

    @POST("api/v1/speech_rec")
    fun submitSpeechRecTest(@Body request: SubmitSpeechRecRequest): Observable<SpeechRecTestSubmitResponse>

    /**
     * The speech_rec query value is passed through as given.
     */
    @GET("api/v1/speech_rec")
    fun getSpeechRecTestScore(@Query("speech_rec") speechRec: String):
            Observable<SpeechRecScore>

    @GET("api/v1/sentence_package")
    fun getSentences(@Query("sentence_package") sentencePackage: String,
                     @Query("language") language: String):
            Observable<ListOfSentence>

    @GET("api/v1/conversation")
    fun getConversation(@Query("conversation") conversation: String,
                        @Query("language") language: String):
            Observable<Conversation>

    @GET("api/v1/word_list")
    fun getWordList(@Query("word_list") wordList: String,
                    @Query("language") language: String):
            Observable<ListOfWords>

    /**
     * Uses the same path as getWordListCount below; this call sends word_list and language and
     * expects a LessonStatus, while that one sends only language and expects a WordListCount.
     */
    @GET("api/v1/word_list_history")
    fun getWordListStatus(@Query("word_list") wordList: String,
                          @Query("language") language: String):
            Observable<LessonStatus>

    @POST("api/v1/word_list_history")
    fun submitWordListHistory(@Body submitRequest: WordListHistorySubmitRequest):
            Observable<LessonHistorySubmitResponse>

    @GET("api/v1/phonics_reviews")
    fun getPhonicsReview(@Query("phonics_review") phonicsReviewId: String,
                         @Query("language") language: String):
            Observable<PhonicsReview>

    @GET("api/v1/grammar_reviews")
    fun getGrammarReview(@Query("grammar_review") grammarReviewId: String,
                         @Query("language") language: String):
            Observable<GrammarReview>

    @GET("api/v1/word_exercise")
    fun getWordExercise(@Query("word_list") wordList: String,
                        @Query("language") language: String):
            Observable<ArrayList<WordExercise>>

    @GET("api/v1/pitstop")
    fun getWordListsForPitstop(@Query("pitstop") pitstop: String,
                               @Query("language") language: String):
            Observable<ArrayList<WordList>>

    /**
     * Callers choose between auto-complete and full search with the Boolean flag, against the same
     * endpoint.
     */
    @GET("api/v1/vocabulary_search")
    fun fetchVocabListBasedOnSearch(@Query("vocabulary") searchText: String,
                                    @Query("language") language: String,
                                    @Query("auto_complete") autoComplete:Boolean):
            Observable<ArrayList<VocabSearchResponse>>


    @GET("api/v1/lesson_video")
    fun getVideoId(@Query("lesson_video") lessonVideo: String,
                   @Query("language") language: String):
            Observable<LessonVideoResponse>

    /**
     * fetchStoriesList and fetchStoriesListByLesson hit the same path; which result comes back
     * depends on whether course or stories_by_lesson is sent, and the two declare different
     * response types.
     */
    @GET("api/v1/stories_by_lesson")
    fun fetchStoriesList(@Query("course") course: String,
                         @Query("language") language: String):
            Observable<List<StoriesListResponse>>

    @GET("api/v1/stories_by_lesson")
    fun fetchStoriesListByLesson(@Query("stories_by_lesson") storiesByLesson: String,
                                 @Query("language") language: String):
            Observable<Stories>

    @GET("api/v1/story")
    fun fetchStoryDetails(@Query("story") course: String,
                          @Query("language") language: String):
            Observable<StoryDetailResponse>

    /**
     * Paging is done with offset and limit. For example, offset 20 with limit 10 asks for the
     * third page of ten.
     */
    @GET("api/v1/mastery_word")
    fun getMasteryWordExercise(@Query("course") course: String,
                               @Query("language") language: String,
                               @Query("offset") offset: Int,
                               @Query("limit") limit: Int):
            Observable<ArrayList<MasteryWordResponse>>

    /**
     * The optional module sits between required parameters, so a caller that leaves module out
     * must pass offset and limit by name.
     */
    @GET("api/v1/mastery_exercise")
    fun getMasteryExercise(@Query("course") course: String,
                           @Query("language") language: String,
                           @Query("module") module: String? = null,
                           @Query("offset") offset: Int,
                           @Query("limit") limit: Int):
            Observable<ArrayList<MasteryResponse>>


    @GET("api/v1/category")
    fun getCategories(@Query("language") language: String,
                      @Query("offset") offset: Int,
                      @Query("limit") limit: Int):
            Observable<ArrayList<WordCategory>>

    /**
     * Returns only a list of strings, which a caller must resolve with other calls such as
     * getWordList.
     */
    @GET("api/v1/word_list_category")
    fun getWordListsForCategory(@Query("category_id") categoryId: String,
                                @Query("language") language: String,
                                @Query("offset") offset: Int,
                                @Query("limit") limit: Int):
            Observable<ArrayList<String>>


    @GET("api/v1/word_list_history")
    fun getWordListCount(@Query("language") language: String):
            Observable<WordListCount>

    /**
     * Uses the same offset and limit paging as the bookmark queries below; sort_field is sent as
     * given, and the server decides which values it accepts.
     */
    @GET("api/v1/words_history")
    fun getWordHistory(@Query("language") language: String,
                       @Query("sort_field") sortField: String,
                       @Query("offset") offset: Int,
                       @Query("limit") limit: Int):
            Observable<WordsHistory>

    /**
     * Word history, phrase history, and word and phrase bookmark submits all declare
     * PhraseHistorySubmitResponse, while the story and phoneme bookmark submits declare
     * PhonemeBookmarkSubmitResponse.
     */
    @POST("api/v1/words_history")
    fun submitWordHistory(@Body submitRequest: WordHistorySubmitRequest):
            Observable<PhraseHistorySubmitResponse>

    @POST("api/v1/phrases_history")
    fun submitPhrasesHistory(@Body submitRequest: PhraseHistorySubmitRequest):
            Observable<PhraseHistorySubmitResponse>

    @GET("api/v1/phrases_history")
    fun getPhrasesForSpeechPractice(@Query("language") language: String,
                                    @Query("offset") offset: Int,
                                    @Query("limit") limit: Int):
            Observable<ArrayList<Sentence>>

    @POST("api/v1/bookmark_words")
    fun submitWordBookmark(@Body submitRequest: WordBookmarkSubmitRequest): Observable<PhraseHistorySubmitResponse>

    @POST("api/v1/bookmark_stories")
    fun submitStoryBookmark(@Body submitRequest: StoriesBookmarkSubmitRequest): Observable<PhonemeBookmarkSubmitResponse>

    @POST("api/v1/bookmark_phoneme")
    fun submitPhonemeBookmark(@Body submitRequest: PhonemeBookmarkSubmitRequest): Observable<PhonemeBookmarkSubmitResponse>

    @POST("api/v1/bookmark_phrases")
    fun submitPhraseBookmark(@Body submitRequest: PhraseBookmarkSubmitRequest): Observable<PhraseHistorySubmitResponse>

    @GET("api/v1/bookmark_words")
    fun getBookmarkWords(@Query("language") language: String,
                         @Query("sort_field") sortField: String,
                         @Query("offset") offset: Int,
                         @Query("limit") limit: Int):
            Observable<WordUserHistoryCompleteResponse>
    @GET("api/v1/bookmark_stories")
    fun getBookmarkStories(@Query("language") language: String,
                           @Query("sort_field") sortField: String,
                           @Query("offset") offset: Int,
                           @Query("limit") limit: Int):
            Observable<PhonicsStoriesHistoryCompleteResponse>

    @GET("api/v1/bookmark_phoneme")
    fun getBookmarkPhonemes(@Query("language") language: String,
                            @Query("sort_field") sortField: String,
                            @Query("offset") offset: Int,
                            @Query("limit") limit: Int):
            Observable<PhonemeCardHistoryCompleteResponse>

    @GET("api/v1/bookmark_phrases")
    fun getBookmarkPhrases(@Query("language") language: String,
                           @Query("sort_field") sortField: String,
                           @Query("offset") offset: Int,
                           @Query("limit") limit: Int):
            Observable<PhraseHistoryCompleteResponse>

    /**
     * There are two session tracking calls, with separate paths and request types, but both share
     * one response type.
     */
    @POST("api/v1/session")
    fun submitSessionTracking(@Body submitRequest: SessionTrackingRequest): Observable<SessionTrackingResponse>

    @POST("api/v1/session_new")
    fun submitSessionTrackingNew(@Body submitRequest: SessionTrackingRequestNew): Observable<SessionTrackingResponse>

    @GET
    fun fetchCountriesList(@Header("Authorization") header: String?,@Url url:String): Observable<List<Country>>

    /**
     * This and fetchCitiesList take a full URL and no explicit header, but an instance from create
     * still runs its token interceptor on them unless it was built with ignoreAuth.
     */
    @GET
    fun fetchStateList(@Url url:String):
            Observable<List<State>>

    @GET
    fun fetchCitiesList(@Url url:String):
            Observable<List<City>>


    @POST("api/v1/app_info")
    fun sendAppInfo(@Body appInfoRequest: AppInfoRequest): Observable<AppInfoResponse>

    @GET("api/v1/vocabulary")
    fun fetchVocabDetailsBasedOnVocabId(@Query("vocabulary") vocabId: String,
                                        @Query("language") language: String):
            Observable<VocabDetailResponse>

    @POST("api/v1/dt/results")
    fun postDtResults(@Body submitRequest: DtResultsRequest):
            Observable<DtResultsResponse>

    /**
     * These two GETs take no parameters and return the same user response as getUser.
     */
    @GET("api/v1/dt_shown")
    fun dtShown(): Observable<VerifyOTPResponse>

    @GET("api/v1/profile_shown")
    fun profileShown(): Observable<VerifyOTPResponse>

    @GET("api/v1/get_all_mu_user")
    fun getAllMuUser(): Observable<MuListResponse>

    /**
     * The phone number goes into the query string of a GET, as it also does for resetPin.
     */
    @GET("api/v1/unlink_user")
    fun unlinkUser(@Query("phone") phone: String): Observable<MuListResponse>

    @POST("api/v1/create_mu_user")
    fun addMuUser(@Body addMuUserRequest: AddMuUserRequest): Observable<AddMuResponse>

    @GET("api/v1/reset_pin")
    fun resetPin(@Query("phone") phone: String): Observable<AddMuResponse>


    /**
     * Multipart upload of a single part; the part carries its own field name and content type,
     * built by the caller.
     */
    @Multipart
    @POST("api/v1/upload")
    fun uploadFile(@Part part: MultipartBody.Part): Observable<UploadResponse>

    @POST("api/v1/user_phone_change")
    fun changePhoneNumber(@Body loginRequest: LoginRequest): Observable<ChangePhonenumberResponse>

    /**
     * This second step of the phone-change flow uses its own request type, unlike verifyOtp, which
     * uses VerifyOtpRequest.
     */
    @POST("api/v1/user_phone_change/verify_code")
    fun verifyOtpForPhoneNumberChange(@Body verifyOtpRequest: VerifyOtpRequestForPCR): Observable<VerifyOTPResponse>

    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Observable<ResponseBody>

    /**
     * Passes content type and length through from the wrapped body and reports cumulative bytes
     * read to the listener. The listener arguments are bytes so far, total length, and a done
     * flag.
     */
    class ProgressResponseBody(private val responseBody: ResponseBody, private val progessListener: ((Long, Long, Boolean) -> Unit)?) : ResponseBody() {
        // Made once and then reused. If a second buffer were opened over the same underlying
        // source, bytes already pulled into the first buffer would be lost to the reader.
        private var bufferedSource: BufferedSource? = null

        override fun contentType(): MediaType? {
            return responseBody.contentType()
        }

        // OkHttp reports -1 when the length is unknown, for example with chunked transfer, and
        // that -1 is passed to the listener as the total.
        override fun contentLength(): Long {
            return responseBody.contentLength()
        }

        // Creates the counting wrapper and buffer lazily, on first use. Later calls return the
        // same BufferedSource.
        override fun source(): BufferedSource {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()))
            }
            return bufferedSource!!
        }

        // Wraps the raw source so that each read goes through the counter before reaching the
        // caller's buffer.
        private fun source(source: Source): Source {
            return object : ForwardingSource(source) {
                /**
                 * The count belongs to this one wrapper, and since source() builds it only once,
                 * the count covers the whole body.
                 */
                var totalBytesRead = 0L

                @Throws(IOException::class)
                override fun read(sink: Buffer, byteCount: Long): Long {
                    Log.d("FileDownload", "going to read bytes")
                    // The underlying read returns the number of bytes copied, or -1 at the end of
                    // the body.
                    val bytesRead = super.read(sink, byteCount)
                    // End of stream adds nothing to the total. For a 1000-byte body read in chunks
                    // of 400, 400 and 200, the listener gets 400, 800, 1000, and then 1000 again
                    // with done set to true.
                    totalBytesRead += if (bytesRead != -1L) bytesRead else 0L
                    // Called on every read, including the final -1 read, and on the thread that is
                    // reading the body. A null listener turns this into a no-op.
                    progessListener?.invoke(totalBytesRead, responseBody.contentLength(), bytesRead == -1L)
                    return bytesRead
                }
            }
        }
    }

    /**
     * Both builders create a new Retrofit instance and OkHttp client on every call; nothing is
     * cached between calls.
     */
    companion object Factory {
        private var mFirebaseAnalytics: FirebaseAnalytics? = null
        /**
         * Pass ignoreAuth as true to build an instance that never adds the token, for example
         * before a user exists. The progress listener is attached to every response this instance
         * receives.
         */
        fun create(ignoreAuth: Boolean = false, progessListener: ((Long, Long, Boolean) -> Unit)? = null): GarbeTiaAPI {

            // Date fields in the JSON are parsed and written with this pattern, including
            // milliseconds. A date in another format makes Gson fail on that response.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS").create()
            // The base URL is the host from GarbeTiaApp followed by port 8081, shared with
            // createWithoutHeader.
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl("${GarbeTiaApp.getHost()}:8081")

            val client = OkHttpClient.Builder()
                    .addInterceptor {
                        // Application interceptors run in the order they are added, so the token
                        // is attached before the connectivity check and before logging.
                        var request = it.request()


                        // The user and access code are read from the shared manager on each
                        // request, not at build time, so a login or logout changes the header on
                        // the next call without rebuilding the client.
                        if(GarbeTiaManager.getSharedInstance().currentUser != null
                           && GarbeTiaManager.getSharedInstance().currentUser?.accessCode != null
                            && !ignoreAuth) {

                            // The token is sent as the word Token, a space, and then the access
                            // code.
                            request = request.newBuilder()
                                    .addHeader("Authorization",
                                            String.format("Token %s", GarbeTiaManager.getSharedInstance().currentUser?.accessCode))
                                    .build()

                        }

                        // Proceeds with the request, whether or not a token was added.
                        return@addInterceptor it.proceed(request)
                    }

                    .addInterceptor(ConnectivityInterceptor(GarbeTiaApp.instance.applicationContext))


            // The logger is added after the token interceptor, so it sees the Authorization
            // header, which is why that header is redacted below.
            client.addInterceptor(HttpLoggingInterceptor().apply {
                // Full request and response bodies are logged only when the app is debuggable;
                // otherwise logging is off.
                level = if ((GarbeTiaApp.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                    HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                // Replaces the Authorization value in log output so the token is not written to
                // the log.
                redactHeader("Authorization")
            })

            // A network interceptor sees the real server response for each network attempt,
            // including redirects. The body is wrapped here, so progress counts the bytes actually
            // received.
            client.addNetworkInterceptor { chain ->
                val originalResponse = chain.proceed(chain.request())
                // Report duplicate submissions (HTTP 409) to analytics
                if (originalResponse.code() == 409) {
                    val bundle = Bundle()
                    // Records the stack of the thread that runs the interceptor chain at the time
                    // of the 409, as one string.
                    bundle.putString("stacktrace", Arrays.toString(Thread.currentThread().stackTrace))
                    // The event is logged and the 409 response still goes on to the caller
                    // unchanged, so the Observable reports the HTTP error as usual.
                    FirebaseAnalytics.getInstance(GarbeTiaApp.instance).logEvent("duplicate_data", bundle)
                }

                // Every response body is wrapped, not only downloads. With no listener the wrapper
                // only counts bytes, and each read still writes a debug log line.
                originalResponse.newBuilder()
                        .body(ProgressResponseBody(originalResponse.body()!!, progessListener))
                        .build()
            }

            // Allows up to 60 seconds to connect and 60 seconds between reads, in place of
            // OkHttp's shorter defaults.
            client.connectTimeout(60, TimeUnit.SECONDS)
            client.readTimeout(60, TimeUnit.SECONDS)

            retrofit.client(client.build())

            return retrofit.build().create(GarbeTiaAPI::class.java)
        }

        /**
         * Builds a bare instance with no token, connectivity check, 409 reporting, progress
         * wrapper or custom date format. OkHttp's default timeouts apply.
         */
        fun createWithoutHeader(): GarbeTiaAPI {

            // Uses Gson's default settings, so date fields are not parsed with the yyyy-MM-dd
            // HH:mm:ss.SSS pattern that create sets.
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())

                    .baseUrl("${GarbeTiaApp.getHost()}:8081")

            val client = OkHttpClient.Builder()
            // The logger is fixed at level NONE, so nothing is logged even in debuggable builds.
            client.addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            })
            retrofit.client(client.build())

            return retrofit.build().create(GarbeTiaAPI::class.java)
        }
    }
}
