/*
 * Nests the organization's name object next to its id, held in org_id.
 */
package com.garbetia.app.core.api.response

data class OrganizationResponse(val organization: OrgNameResponse, val org_id: String)
