/*
 * Dagger singleton component that provides the contact-requests presenter and a FragmentUtil from
 * ContactRequestsModule.
 */
package com.melvovio.app.modules.telratix.contacts.contactrequests

import com.melvovio.app.modules.telratix.util.FragmentUtil

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [ContactRequestsModule::class])
interface ContactRequestsComponent {

    fun fragmentUtil(): FragmentUtil
    fun presenter(): ContactRequestsPresenter
}
