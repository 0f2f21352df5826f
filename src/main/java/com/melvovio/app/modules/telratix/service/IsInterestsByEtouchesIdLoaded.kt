/*
 * True when Interest query results have finished loading; before that, an async result holds no
 * rows.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Interest
import io.realm.RealmResults
import rx.functions.Func1

internal object IsInterestsByEtouchesIdLoaded: Func1<RealmResults<Interest>, Boolean> {
    override fun call(it: RealmResults<Interest>) = it.isLoaded
}
