/*
 * Realm-persisted contact requester keyed by id, with derived display strings for its full name
 * and its title-and-company line.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Model for contact requesters, stored in the RealmDB.
 */
open class Requester(

    @PrimaryKey
    open var id: Long = 0L,

    open var name: String? = null,

    open var firstname: String = "",

    open var company: String? = null,

    open var title: String? = null,

    open var email: String? = null,

    open var phonenr: String? = null,

    open var imageurl: String? = null,

    open var externalId: Long? = null,

    open var requestId: Long? = null

) : RealmObject() {

    /**
     * With name null only firstname remains; an empty firstname still contributes, giving "
     * Smith".
     */
    val fullName: String get() = listOfNotNull(firstname, name).joinToString(" ")

    val fullTitle: String? get() {
        val titleInUse = !title.isNullOrEmpty()
        val companyInUse = !company.isNullOrEmpty()
        if(!titleInUse && !companyInUse) return null
        // Title "Dev" with company "Acme" gives "Dev at Acme"; company alone gives "at Acme";
        // empty strings count as absent.
        return when {
            titleInUse && !companyInUse -> title
            !titleInUse -> "at $company"
            else -> "$title at $company"
        }
    }
}
