/*
 * True once Note query results are loaded, and false while an async query is still running.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Note
import io.realm.RealmResults
import rx.functions.Func1

internal object IsNotesByContactIdLoaded: Func1<RealmResults<Note>, Boolean> { override fun call(it: RealmResults<Note>) = it.isLoaded }
