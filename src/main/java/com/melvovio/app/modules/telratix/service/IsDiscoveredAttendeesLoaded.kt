/*
 * Reports whether DiscoveredAttendee query results have loaded; async Realm results stay empty
 * until then.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.DiscoveredAttendee
import io.realm.RealmResults
import rx.functions.Func1

internal object IsDiscoveredAttendeesLoaded: Func1<RealmResults<DiscoveredAttendee>, Boolean> {
    override fun call(it: RealmResults<DiscoveredAttendee>) = it.isLoaded
}
