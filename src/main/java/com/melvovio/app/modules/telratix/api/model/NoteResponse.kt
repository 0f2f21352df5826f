/*
 * Pairs an integer status with a list of NodeData notes.
 */
package com.melvovio.app.modules.telratix.api.model

import com.melvovio.app.modules.telratix.api.model.resultdata.NodeData

open class NoteResponse(
        var status: Int,
        var notes: List<NodeData>)
