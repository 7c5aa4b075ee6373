/*
 * Carries just an organization's name as one read-only string.
 */
package com.garbetia.app.core.api.response

data class OrgNameResponse(val name: String)
