/*
 * RxJava predicate passing only sent-request Realm results that have finished loading.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.SentRequest

import io.realm.RealmResults

import rx.functions.Func1

/**
 * Filter function to filter unloaded results.
 */
internal object SentRequestsLoadedFilter : Func1<RealmResults<SentRequest>, Boolean> {

    override fun call(results: RealmResults<SentRequest>): Boolean {
        // isLoaded stays false while an async query is still running.
        return results.isLoaded
    }
}
