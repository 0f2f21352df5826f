/*
 * Dagger singleton component that hands out the ContactsPresenter and FragmentUtil built from
 * ContactsModule.
 */
package com.melvovio.app.modules.telratix.contacts

import com.melvovio.app.modules.telratix.util.FragmentUtil

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(ContactsModule::class))
interface ContactsComponent {
    fun presenter(): ContactsPresenter
    fun fragmentUtil(): FragmentUtil
}
