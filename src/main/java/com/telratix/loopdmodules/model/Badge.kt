/*
 * A badge identifier with optional times; it is active exactly while endTime is null, whatever
 * startTime holds.
 */
package com.telratix.loopdmodules.model

import java.util.Date

class Badge(var badgeId: String, var startTime: Date?, var endTime: Date?) {

    fun isActive(): Boolean {
        if (endTime == null) {
            return true
        }
        else {
            return false
        }
    }
}
