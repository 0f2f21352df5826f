/*
 * Replaces the stored notes: deletes every Note, then copies the given list in as new objects.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Note
import io.realm.Realm

internal class SaveNotesTransaction(private val notes: List<Note>): Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(Note::class.java)
        realm.copyToRealm(notes) }
}
