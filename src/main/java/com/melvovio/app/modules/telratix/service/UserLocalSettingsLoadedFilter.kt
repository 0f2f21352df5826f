/*
 * RxJava predicate passing only UserLocalSettings Realm results that are loaded and still valid.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.UserLocalSettings

import io.realm.RealmResults

import rx.functions.Func1

/**
 * Filter function to filter unloaded results.
 */
internal object UserLocalSettingsLoadedFilter : Func1<RealmResults<UserLocalSettings>, Boolean> {

    override fun call(results: RealmResults<UserLocalSettings>): Boolean {
        // isValid turns false once the Realm instance has been closed.
        return results.isLoaded && results.isValid
    }
}
