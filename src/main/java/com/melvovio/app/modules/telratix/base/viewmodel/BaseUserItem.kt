package com.melvovio.app.modules.telratix.base.viewmodel

/*
* Base model of the user items in the list
*/
open class BaseUserItem(firstName: String = "", lastName: String? = null) {
    var firstName:String = firstName
    var lastName:String? = lastName

    /**
     * fullName contains the firstName and lastName string combined, skipping a missing lastName
     */
    val fullName: String
        get() {
            // "Ann" with a null lastName gives "Ann"; an empty firstName still keeps the
            // separator, giving " Lee".
            return listOfNotNull(firstName, lastName).joinToString(" ");
        }
}
