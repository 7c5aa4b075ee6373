/*
 * User data with a required phone plus optional profile, organization, lesson and score objects
 * and several flags. The var fields can be reassigned on an existing instance, while the val
 * fields are fixed at construction. Callers must always pass course, teacher, mu_pin,
 * should_show_dt, is_mu_admin, is_mu and should_show_profile, since these have no defaults.
 */
package com.garbetia.app.core.cache.models

data class User(
    val phone: String,
    val accessCode: String? = null,
    var profile: Profile? = null,
    var emailId: String? = null,
    val organization: Organization? = null,
    var course: String?,
    var teacher: String?,
    var score: UserScore? = null,
    var currentLesson: Lesson? = null,
    var totalScore: TotalScore? = null,
    val should_show_dt: Boolean,
    @get:JvmName("isMuAdminValue")
    val is_mu_admin: Boolean,
    var mu_pin: String?,
    @get:JvmName("isMuValue")
    val is_mu: Boolean,
    val max_mu_count: Int = 10,
    val mu_unlinked: Boolean = false,
    val className: String? = null,
    val regionName: String? = null,
    val should_show_profile: Boolean
) {
    /**
     * The getters of is_mu_admin and is_mu are renamed on the JVM to isMuAdminValue and isMuValue,
     * so these functions expose the same flags as is_mu_admin() and is_mu().
     */
    fun is_mu_admin() = is_mu_admin
    fun is_mu() = is_mu
}
