/*
 * Supplies the presenter for one contact. The contact id comes from the constructor and
 * UserService from the included UserServiceModule, and the @Singleton scope gives one presenter
 * per component instance.
 */
package com.melvovio.app.modules.telratix.contactprofile.note

import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtilModule

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module(includes = [FragmentUtilModule::class, UserServiceModule::class])
class NoteCardModule(private val contactId: Long) {
    @Singleton
    @Provides
    fun provideNoteCardPresenter(userService: UserService): NoteCardPresenter {
        return NoteCardPresenter(contactId, userService)
    }
}
