/*
 * True once a Contact query's results have loaded; an async Realm query starts out unloaded and
 * empty.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Contact
import io.realm.RealmResults
import rx.functions.Func1

internal object IsContactByEtouchesIdLoaded: Func1<RealmResults<Contact>, Boolean>{ override fun call(it: RealmResults<Contact>) = it.isLoaded }
