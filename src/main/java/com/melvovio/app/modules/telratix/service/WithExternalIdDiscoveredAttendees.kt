/*
 * Copies DiscoveredAttendee results to a list and keeps only entries whose externalId is non-null;
 * order is preserved.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.DiscoveredAttendee
import io.realm.RealmResults
import rx.functions.Func1

internal object WithExternalIdDiscoveredAttendees: Func1<RealmResults<DiscoveredAttendee>, List<DiscoveredAttendee>> {
    override fun call(it: RealmResults<DiscoveredAttendee>) = it.filter { it.externalId != null }
}
