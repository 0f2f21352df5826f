/*
 * Sends a new note for a contact to the API using the credentials in a LoginInfo, then stores it
 * locally. The contact's id, its email and the guid of its last stored note come from the
 * database. This lambda passes itself to AddNoteSaveResponseAction so that the saved note reuses
 * the same message.
 */
package com.melvovio.app.modules.telratix.service

import com.melvovio.app.modules.telratix.api.model.AddNoteResponse
import com.melvovio.app.modules.telratix.api.model.LoginInfo
import com.melvovio.app.utils.App
import rx.Single
import rx.schedulers.Schedulers

internal class AddNoteSaveRxLambda(val userService: UserService, private val contactId: Long, private val title: String, val message: String): (LoginInfo) -> Single<AddNoteResponse>{
    override fun invoke(it: LoginInfo): Single<AddNoteResponse> {
        val contact = userService.getContactByEtouchesIdFromDb(contactId)
        val attendeeId = contact.id
        // last(null) yields null when the contact has no stored notes, so parentGuid is then sent
        // as null.
        val note = userService.getNotesByContactIdFromDb(contactId).last(null)
        val parentGuid = note?.guid

        // A contact with no email sends an empty string instead of null.
        return userService.userApiService
            .addNote(
                it.login,
                it.hash,
                it.eventId,
                it.timestamp,
                App.id.toLong(),
                it.userId,
                "attendees",
                contact.id,
                contact.email ?: "",
                title,
                message,
                parentGuid
            )
            .subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.computation())
            .doOnSuccess(AddNoteSaveResponseAction(this, attendeeId))
    }
}
