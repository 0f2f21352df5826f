/*
 * Maps Contact query results to their first element, or to null when the results are empty.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Contact
import io.realm.RealmResults
import rx.functions.Func1

internal object FirstContactOrNull: Func1<RealmResults<Contact>, Contact?>{ override fun call(it: RealmResults<Contact>) = if(it.any()) it.first() else null }
