/*
 * Dagger singleton component that builds the note card's presenter and a FragmentUtil from
 * NoteCardModule and the modules it includes.
 */
package com.melvovio.app.modules.telratix.contactprofile.note

import com.melvovio.app.modules.telratix.util.FragmentUtil

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(NoteCardModule::class))
interface NoteCardComponent {
    fun fragmentUtil(): FragmentUtil
    fun presenter(): NoteCardPresenter
}
