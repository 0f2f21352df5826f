/*
 * Applies the same filter: keeps Interests with a non-null, non-empty name, so a name of a single
 * space still passes.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Interest
import io.realm.RealmResults
import rx.functions.Func1

internal object NonBlankInterestsByEtouchesId: Func1<RealmResults<Interest>, List<Interest>> {
    override fun call(results:  RealmResults<Interest>) = results.filter { interest -> interest.name.isNullOrEmpty().not() }
}
