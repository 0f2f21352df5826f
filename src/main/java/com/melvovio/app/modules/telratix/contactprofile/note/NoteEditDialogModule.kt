/*
 * Dagger module that builds the note edit dialog's presenter for one contact, pairing the contact
 * id passed to its constructor with a UserService from the included UserServiceModule.
 */
package com.melvovio.app.modules.telratix.contactprofile.note

import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module(includes = [(FragmentUtilModule::class), (UserServiceModule::class)])
class NoteEditDialogModule(private val contactId: Long) {

    @Provides
    @Singleton
    fun provideNoteEditDialogPresenter(userService: UserService): NoteEditDialogPresenter {
        return NoteEditDialogPresenter(contactId, userService)
    }

}
