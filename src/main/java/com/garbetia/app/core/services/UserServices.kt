/*
 * Wraps the app's user-related HTTP calls in callback methods: each method builds a request, runs
 * the GarbeTiaAPI call on the RxJava io scheduler, and hands the outcome to a completion handler
 * on the Android main thread. Most handlers get a value and a null message on success, or a null
 * value and the throwable's message on failure. verifyCode, getUser and verifyOtpResponseToUser
 * map the server's user response into the cached User, Profile and Organization models with the
 * same field copy, and updateProfile also copies country, state and city. Only updateUserScore and
 * updateProfile write the user back to UserSharedPreferences before calling back. A phone change
 * runs changePhoneNumber first, then verifyOtpForPhoneNumberChange with the changeId it returns.
 */
package com.garbetia.app.core.services

import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.api.request.AddMuUserRequest
import com.garbetia.app.core.api.request.AppInfoRequest
import com.garbetia.app.core.api.request.DtResultsRequest
import com.garbetia.app.core.api.request.LoginRequest
import com.garbetia.app.core.api.request.UpdateProfileRequest
import com.garbetia.app.core.api.request.VerifyOtpRequest
import com.garbetia.app.core.api.request.VerifyOtpRequestForPCR
import com.garbetia.app.core.api.response.MuListResponse
import com.garbetia.app.core.api.response.VerifyOTPResponse
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.City
import com.garbetia.app.core.cache.models.Country
import com.garbetia.app.core.cache.models.Organization
import com.garbetia.app.core.cache.models.Profile
import com.garbetia.app.core.cache.models.State
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.v2.model.fuel.UserBlocked
import com.garbetia.app.v2.utils.JsonUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

/**
 * Holds no fields, so one instance can be shared or a new one made per call; each method asks
 * GarbeTiaAPI.Factory for a client when it is called.
 */
class UserServices {


    /**
     * Reads the stored user through UserSharedPreferences and makes no network request, so it can
     * return a user that differs from what getUser would fetch.
     */
    fun fetchLoggedInUser(completionHandler: (user: User?) -> Unit) {
        UserSharedPreferences.fetchUser(completionHandler)
    }

    /**
     * withModuleScores is passed straight through to the score request, and the request also
     * carries the id of the language currently chosen in TYLanguageSettings.
     */
    fun updateUserScore(withModuleScores: Boolean = false, completionHandler: (status: Boolean, errorMessage: String?, userBlocked: UserBlocked?) -> Unit) {
        // On success the score is set on the shared GarbeTiaManager current user, so any screen
        // holding that object sees the new score even before it is saved.
        GarbeTiaAPI.Factory.create().getUserScore(TYLanguageSettings.sharedInstance.currentLanguage.id, withModuleScores)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { score ->
                    GarbeTiaManager.sharedInstance.currentUser?.score = score
                    // The status passed on is the save result, not the network result, so a
                    // successful fetch followed by a failed save still reports false.
                    UserSharedPreferences.saveUser(GarbeTiaManager.sharedInstance.currentUser!!){
                        completionHandler(it, null, null)
                    }
                },
                { e ->
                    try {
                        // A blocked user is reported in the error body of the HTTP response
                        val error = (e as HttpException).response()!!.errorBody()!!.string()
                        // Only an HttpException whose error body parses into UserBlocked reaches
                        // this line. A network error fails the cast above, and a body that is
                        // missing or unreadable fails the parse, so both go to the catch below.
                        val userBlocked = JsonUtils.convertJsonStringToObject(error, UserBlocked::class.java) as UserBlocked
                        completionHandler(false, e.message, userBlocked)
                    }
                    catch (ex: Exception) {
                        // This path is taken for every failure that is not a parsable blocked-user
                        // body; the caller still gets the original error's message, but
                        // userBlocked is null.
                        completionHandler(false, e.message, null)
                    }
                }
            )
    }

    /**
     * The user object in the response is not read; any successful response yields (true, null),
     * and the user data comes later from verifyCode.
     */
    fun login(phone: String, completionHandler: (status: Boolean, errorMessage: String?) -> Unit) {
        var request = LoginRequest(phone)
        GarbeTiaAPI.Factory.create().login(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { user ->
                            completionHandler(true, null)
                        },
                        { e ->
                            completionHandler(false, e.message)
                        }
                )
    }

    /**
     * The changeId returned here is the value verifyOtpForPhoneNumberChange later needs, paired
     * with the code the user enters.
     */
    fun changePhoneNumber(phone: String, completionHandler: (changeId: String?, errorMessage: String?) -> Unit) {
        GarbeTiaAPI.Factory.create().changePhoneNumber(LoginRequest(phone))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { r ->
                            completionHandler(r.changeId, null)
                        },
                        { e ->
                            completionHandler(null, e.message)
                        }
                )
    }

    /**
     * Success passes the code field of the response; on failure the code argument is the
     * four-character text "null", not a Kotlin null, so callers should check errorMessage to find
     * out whether the request failed.
     */
    fun resendOTP(phone: String, completionHandler: (code: String?, errorMessage: String?) -> Unit) {
        val request = LoginRequest(phone)
        GarbeTiaAPI.Factory.create().resendOtp(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            completionHandler(it.code, null)
                        },
                        {
                            completionHandler("null", it.message)
                        }
                )
    }

    /**
     * Works like resendOTP but calls the phone-change endpoint, and on failure it also passes the
     * text "null" as the code.
     */
    fun resendOTPForPhoneNumberChange(phone: String, completionHandler: (code: String?, errorMessage: String?) -> Unit) {
        val request = LoginRequest(phone)
        GarbeTiaAPI.Factory.create().resendOtpForPhoneNumberChange(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            completionHandler(it.code, null)
                        },
                        {
                            completionHandler("null", it.message)
                        }
                )
    }




    /**
     * Turns the OTP check into a User that carries the access token, with teacher always null.
     * Nothing is saved here, so the caller decides whether to keep the user.
     */
    fun verifyCode(phone: String, code: Int, completionHandler: (user: User?, errorMessage: String?) -> Unit) {
        var request = VerifyOtpRequest(phone, code)
        GarbeTiaAPI.Factory.create().verifyOtp(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            var organization: Organization? = null
                            var orgId: String? = null
                            // When the response has no organization, both organization and orgId
                            // stay null. With one, e.g. org_id "42" and a nested organization
                            // named "Acme", it yields Organization("Acme") and orgId "42"; a
                            // missing nested organization still keeps the id.
                            if (result.organization != null) {
                                organization = result.organization.organization?.let { Organization(it.name) }
                                orgId = result.organization?.org_id
                            }

                            // The orgId comes from the organization block and is placed on the
                            // Profile, not read from the profile block itself; with no profile in
                            // the response the user has a null profile.
                            val profile = result.profile?.let { Profile(firstName = it.first_name, lastName = it.last_name, gender = it.gender, orgId = orgId, dob = it.dob) }
                            val user = User(phone = result.phone, accessCode = result.access_token, profile = profile, emailId = result.email, organization = organization,course = result.course, teacher = null, should_show_dt = result.should_show_dt, is_mu_admin = result.is_mu_admin, mu_pin = result.mu_pin, is_mu = result.is_mu, max_mu_count = result.max_mu_count, mu_unlinked = result.mu_unlinked, className = result.className, regionName = result.regionName, should_show_profile = result.should_show_profile)
                            completionHandler(user, null)
                        },
                        { e ->
                            completionHandler(null, e.message)
                        }
                )

    }

    /**
     * Fire-and-forget: the result is dropped, and the empty error consumer keeps a failure from
     * going to RxJava's global error handler, which would otherwise be called.
     */
    fun dtShown() {
        GarbeTiaAPI.Factory.create().dtShown()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, {})
    }

    /**
     * Same fire-and-forget pattern as dtShown, for the profile-shown endpoint.
     */
    fun profileShown() {
        GarbeTiaAPI.Factory.create().profileShown()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {})
    }

    fun postDtResults(language: String,
                      course: String,
                      dropPoint: String,
                      conceptChecker: String,
                      selectedLevel: String,
                      completionHandler: (status: Boolean?, errorMessage: String?) -> Unit) {
        // All five strings go into DtResultsRequest in the same order as the parameters, so
        // swapping two arguments of the same type compiles but sends the wrong fields.
        GarbeTiaAPI.Factory.create().postDtResults(DtResultsRequest(language, course, dropPoint, conceptChecker, selectedLevel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Status is true on success and null on failure; this method never
                            // passes false.
                            completionHandler(true, null)
                        },
                        {
                            completionHandler(null, it.message)
                        }
                )
    }

    fun verifyOtpForPhoneNumberChange(changeId: String,
                                      code: Int,
                                      completionHandler: (status: Boolean?, errorMessage: String?) -> Unit
    ) {
        // changeId must be the value from changePhoneNumber; like postDtResults, the status is
        // true or null, never false.
        val request = VerifyOtpRequestForPCR(changeId, code)
        GarbeTiaAPI.Factory.create().verifyOtpForPhoneNumberChange(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            completionHandler(true, null)
                        },
                        {
                            completionHandler(null, it.message)
                        }
                )
    }

    /**
     * Precondition: user.profile must be non-null, otherwise the first !! throws before any
     * request is sent and the handler is never called.
     */
    fun updateProfile(user: User, completionHandler: (user: User?, errorMessage: String?) -> Unit) {
        val request = UpdateProfileRequest(first_name = user.profile!!.firstName,
                last_name = user.profile!!.lastName,
                gender = user.profile!!.gender,
                email = user.emailId,
                dob = user.profile!!.dob,
                org_id = user.profile!!.orgId,
                country = user.profile!!.country,
                state = user.profile!!.state,
                city = user.profile!!.city)
        // The mapping below is the same as in verifyCode, plus country, state and city on the
        // Profile, so the copy kept after an update keeps the location fields that the other
        // mappings leave out.
        GarbeTiaAPI.Factory.create().updateProfile(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            var organization: Organization? = null
                            var orgId: String? = null
                            if (result.organization != null) {
                                organization = result.organization.organization?.let { Organization(it.name) }
                                orgId = result.organization?.org_id
                            }

                            val profile = result.profile?.let { Profile(firstName = it.first_name, lastName = it.last_name, gender = it.gender, dob = it.dob, country = it.country, state = it.state, city = it.city, orgId = orgId) }
                            val user = User(phone = result.phone, accessCode = result.access_token, profile = profile, emailId = result.email, organization = organization,course = result.course, teacher = null, should_show_dt = result.should_show_dt, is_mu_admin = result.is_mu_admin, mu_pin = result.mu_pin, is_mu = result.is_mu, max_mu_count = result.max_mu_count, mu_unlinked = result.mu_unlinked, className = result.className, regionName = result.regionName, should_show_profile = result.should_show_profile)

                            // The handler runs only once the save finishes, and it gets the mapped
                            // user whatever the save result is.
                            UserSharedPreferences.saveUser(user) {
                                completionHandler(user, null)
                            }
                        },
                        {
                            completionHandler(null, it.message)
                        }
                )
    }

    /**
     * This client comes from createWithoutHeader instead of create, and the file URL is built from
     * GarbeTiaApp.getHost(), e.g. host plus "/geo/countries.json".
     */
    fun fetchCountriesList(completionHandler: (countries: List<Country>?, errorMessage: String?) -> Unit) {
        GarbeTiaAPI.Factory.createWithoutHeader().fetchCountriesList(null, "${GarbeTiaApp.getHost()}/geo/countries.json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { r ->
                            if (r != null && r!!.size > 0) {
                                completionHandler(r, null)
                            } else {
                                // A null or empty list is treated as a failure and reported with
                                // the message "Empty List", so callers never get an empty list
                                // with a null error.
                                completionHandler(null, "Empty List")
                            }
                        },
                        { e ->
                            completionHandler(null, e!!.message)
                        }
                )
    }

    /**
     * The country id is inserted into the path, e.g. countryId "7" asks for host plus
     * "/geo/states/7.json"; an empty result gives (null, "Empty List").
     */
    fun fetchStatesList(countryId: String, completionHandler: (states: List<State>?, errorMessage: String?) -> Unit) {
        GarbeTiaAPI.Factory.createWithoutHeader().fetchStateList("${GarbeTiaApp.getHost()}/geo/states/$countryId.json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { r ->
                            if (r != null && r!!.size > 0) {
                                completionHandler(r, null)
                            } else {
                                completionHandler(null, "Empty List")
                            }
                        },
                        { e ->
                            completionHandler(null, e.message)
                        }
                )
    }

    /**
     * The file name joins both ids with an underscore, e.g. countryId "7" and stateId "12" ask for
     * host plus "/geo/cities/7_12.json"; an empty result gives (null, "Empty List").
     */
    fun fetchCitiesList(countryId: String, stateId: String, completionHandler: (cities: List<City>?, errorMessage: String?) -> Unit) {
        GarbeTiaAPI.Factory.createWithoutHeader().fetchCitiesList(
                "${GarbeTiaApp.getHost()}/geo/cities/${countryId}_$stateId.json"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { r ->
                    if (r != null && r!!.size > 0) {
                        completionHandler(r, null)
                    } else {
                        completionHandler(null, "Empty List")
                    }
                },
                { e ->
                    completionHandler(null, e.message)
                }
            )
    }

    /**
     * The caller gets the pin field of the response; the request object is passed through
     * unchanged.
     */
    fun addMuUser(addMuUserRequest: AddMuUserRequest, completionHandler: (muPin: String?, errorMessage: String?) -> Unit) {
        GarbeTiaAPI.Factory.create().addMuUser(addMuUserRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { r ->
                            completionHandler(r.pin, null)
                        },
                        { e ->
                            completionHandler(null, e.message)
                        }
                )
    }

    /**
     * Passes the whole MuListResponse through with no mapping or empty-list check, unlike the geo
     * list fetches.
     */
    fun getAllMu(completionHandler: (muListResponse: MuListResponse?, errorMessage: String?) -> Unit) {
        GarbeTiaAPI.Factory.create().getAllMuUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { r ->
                            completionHandler(r, null)
                        },
                        { e ->
                            completionHandler(null, e.message)
                        }
                )
    }

    /**
     * The argument is sent as phone. The caller receives the MuListResponse returned by the
     * request.
     */
    fun unlinkUser(unlinkUser: String, completionHandler: (muListResponse: MuListResponse?, errorMessage: String?) -> Unit) {
        GarbeTiaAPI.Factory.create().unlinkUser(phone = unlinkUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { r ->
                            completionHandler(r, null)
                        },
                        { e ->
                            completionHandler(null, e.message)
                        }
                )
    }

    /**
     * The phone is sent as a named argument, and the new pin is read from the response's pin
     * field, as in addMuUser.
     */
    fun resetPin(phone: String, completionHandler: (newPin: String?, errorMessage: String?) -> Unit) {
        GarbeTiaAPI.Factory.create().resetPin(phone = phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { r ->
                            completionHandler(r.pin, null)
                        },
                        { e ->
                            completionHandler(null, e.message)
                        }
                )
    }

    /**
     * Fetches the signed-in user from the server and maps it the same way as verifyCode, without
     * the location fields that updateProfile copies, and it does not save the result.
     */
    fun getUser(completionHandler: (user: User?, errorMessage: String?) -> Unit) {
        GarbeTiaAPI.Factory.create().getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            var organization: Organization? = null
                            var orgId: String? = null
                            if (result.organization != null) {
                                organization = result.organization.organization?.let { Organization(it.name) }
                                orgId = result.organization?.org_id
                            }

                            val profile = result.profile?.let { Profile(firstName = it.first_name, lastName = it.last_name, gender = it.gender, orgId = orgId, dob = it.dob) }
                            val user = User(phone = result.phone, accessCode = result.access_token, profile = profile, emailId = result.email, organization = organization,course = result.course, teacher = null, should_show_dt = result.should_show_dt, is_mu_admin = result.is_mu_admin, mu_pin = result.mu_pin, is_mu = result.is_mu, max_mu_count = result.max_mu_count, mu_unlinked = result.mu_unlinked, className = result.className, regionName = result.regionName, should_show_profile = result.should_show_profile)
                            completionHandler(user, null)
                        },
                        { e ->
                            completionHandler(null, e.message)
                        }
                )
    }

    /**
     * Synchronous form of the verifyCode mapping for callers that already hold a
     * VerifyOTPResponse; it makes no request, the same null rules for organization and profile
     * apply, and teacher is always null.
     */
    fun verifyOtpResponseToUser(result: VerifyOTPResponse): User {
        var organization: Organization? = null
        var orgId: String? = null
        if (result.organization != null) {
            organization = result.organization.organization?.let { Organization(it.name) }
            orgId = result.organization?.org_id
        }

        val profile = result.profile?.let { Profile(firstName = it.first_name, lastName = it.last_name, gender = it.gender, orgId = orgId, dob = it.dob) }
        return User(phone = result.phone, accessCode = result.access_token, profile = profile, emailId = result.email, organization = organization,course = result.course, teacher = null, should_show_dt = result.should_show_dt, is_mu_admin = result.is_mu_admin, mu_pin = result.mu_pin, is_mu = result.is_mu, max_mu_count = result.max_mu_count, mu_unlinked = result.mu_unlinked, className = result.className, regionName = result.regionName, should_show_profile = result.should_show_profile)
    }

    /**
     * Reports the client as "android" with the given version string. Like dtShown, results and
     * errors are dropped.
     */
    fun appInfo(version: String) {
        val appInfoRequest = AppInfoRequest(client = "android", app_version = version)
        GarbeTiaAPI.Factory.create().sendAppInfo(appInfoRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {})
    }

}
