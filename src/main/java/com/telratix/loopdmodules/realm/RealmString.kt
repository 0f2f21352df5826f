package com.telratix.loopdmodules.realm

import io.realm.RealmObject

/**
 * A String in a RealmList, which holds Realm objects only.
 */
open class RealmString(open var value: String? = null) : RealmObject()
