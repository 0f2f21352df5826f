/*
 * Runs when an add-note request succeeds: builds a local Note from the returned guid and the
 * message the lambda sent, then saves it for this attendee.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Note
import com.melvovio.app.modules.telratix.api.model.AddNoteResponse
import rx.functions.Action1

internal class AddNoteSaveResponseAction(private val lambda: AddNoteSaveRxLambda, private val attendeeId: Long): Action1<AddNoteResponse> {
    override fun call(it: AddNoteResponse) {
        val newNode = Note(
            attendeeId = attendeeId,
            message = lambda.message,
            guid = it.guid
        )
        // Realm's executeTransaction blocks until the write commits, and copyToRealmOrUpdate
        // replaces any stored note with the same primary key.
        lambda.userService.realmHandler.userRealm.executeTransaction(AddNoteSaveTransaction(newNode))
    }
}
