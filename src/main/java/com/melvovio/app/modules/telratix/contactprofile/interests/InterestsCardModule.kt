/*
 * Supplies a Dagger graph with an InterestsCardPresenter tied to the contact id passed when the
 * module is built, adding the bindings of FragmentUtilModule and UserServiceModule.
 */
package com.melvovio.app.modules.telratix.contactprofile.interests

import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module(includes = [FragmentUtilModule::class, UserServiceModule::class])
class InterestsCardModule(private val contactId: Long) {

    /**
     * Singleton scope gives each component built with this module one shared presenter.
     */
    @Provides
    @Singleton
    fun provideInterestsCardPresenter(userService: UserService) = InterestsCardPresenter(contactId, userService)
}
