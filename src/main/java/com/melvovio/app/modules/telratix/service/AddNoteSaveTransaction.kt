/*
 * Realm write that inserts one note, or updates the stored note that shares its primary key.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Note
import io.realm.Realm

internal class AddNoteSaveTransaction(private val newNode: Note): Realm.Transaction{
    override fun execute(realm: Realm) { realm.copyToRealmOrUpdate(newNode) }
}
