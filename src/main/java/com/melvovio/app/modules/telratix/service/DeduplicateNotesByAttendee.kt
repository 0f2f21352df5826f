/*
 * Keeps one note per objectid and rewrites response.notes in place. Because the list is reversed
 * first, the last note for each id survives: [a(1), b(2), c(1)] becomes [c(1), b(2)].
 */
package com.melvovio.app.modules.telratix.service

import com.melvovio.app.modules.telratix.api.model.NoteResponse
import rx.functions.Func1

internal object DeduplicateNotesByAttendee: Func1<NoteResponse, NoteResponse> {
    override fun call(response: NoteResponse): NoteResponse {
        val notes = response.notes
        val attendeeIdSet = hashSetOf<Long>()
        response.notes = notes
            .reversed()
            .filter {
                val isContain = attendeeIdSet.contains(it.objectid.toLong())
                if(!isContain){
                    attendeeIdSet.add(it.objectid.toLong())
                }
                !isContain
            }

        // Returns the same response object it mutated.
        return response
    }
}
