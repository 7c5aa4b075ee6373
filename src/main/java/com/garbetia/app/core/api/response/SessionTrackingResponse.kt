/*
 * Holds one session id string as the whole content of this response.
 */
package com.garbetia.app.core.api.response

data class SessionTrackingResponse(val sessionId: String)
