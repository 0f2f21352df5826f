/*
 * Data class of login, hash, timestamp and three ids, compared field by field.
 */
package com.melvovio.app.modules.telratix.api.model

data class LoginInfo(
        var timestamp: Long,
        var etouchesAttendeeId: Long,
        var userId: Long,
        var login: String,
        var hash: String,
        var eventId: Long)
