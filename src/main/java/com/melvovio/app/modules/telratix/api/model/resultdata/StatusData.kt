/*
 * Pairs a status name with a registrant's external string id.
 */
package com.melvovio.app.modules.telratix.api.model.resultdata

open class StatusData (
    var name: String,
    var registrantExternalId: String
)
