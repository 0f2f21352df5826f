/*
 * Dagger singleton component for the note edit dialog, exposing its presenter and a FragmentUtil
 * built from NoteEditDialogModule.
 */
package com.melvovio.app.modules.telratix.contactprofile.note

import com.melvovio.app.modules.telratix.util.FragmentUtil

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(NoteEditDialogModule::class))
interface NoteEditDialogComponent {
    fun fragmentUtil(): FragmentUtil
    fun presenter(): NoteEditDialogPresenter
}
