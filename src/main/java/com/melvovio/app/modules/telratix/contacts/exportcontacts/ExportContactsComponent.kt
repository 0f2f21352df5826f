/*
 * Dagger singleton graph, built from ExportContactsModule, that gives the export dialog its
 * presenter and fragment helper.
 */
package com.melvovio.app.modules.telratix.contacts.exportcontacts

import com.melvovio.app.modules.telratix.util.FragmentUtil

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [ExportContactsModule::class])
interface ExportContactsComponent {

    fun presenter(): ExportContactsPresenter

    fun fragmentUtil(): FragmentUtil

}
