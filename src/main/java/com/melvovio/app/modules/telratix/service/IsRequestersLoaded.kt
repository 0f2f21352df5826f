/*
 * Checks that Requester query results have loaded before their rows are read.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Requester
import io.realm.RealmResults
import rx.functions.Func1

internal object IsRequestersLoaded: Func1<RealmResults<Requester>, Boolean> { override fun call(it: RealmResults<Requester>) = it.isLoaded }
