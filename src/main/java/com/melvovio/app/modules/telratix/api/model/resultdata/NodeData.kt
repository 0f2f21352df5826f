/*
 * Holds a note record with ids, title, message and guid.
 */
package com.melvovio.app.modules.telratix.api.model.resultdata

import com.telratix.loopdmodules.model.Note

open class NodeData(
        var id: Long, var eventid: Long, var `object`: String, var objectid: String,
        var title: String, var message: String, var guid: String
) {

    /**
     * Throws NumberFormatException if objectid is not numeric; id, eventid and object are dropped.
     */
    fun toNode(): Note = Note( objectid.toLong(), title, message, guid)
}
