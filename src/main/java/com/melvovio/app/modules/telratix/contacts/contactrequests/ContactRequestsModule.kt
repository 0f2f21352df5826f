/*
 * Dagger module that builds the contact requests presenter from the user service and pulls in the
 * fragment-utility and user-service modules; @Singleton keeps one presenter per component.
 */
package com.melvovio.app.modules.telratix.contacts.contactrequests

import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module(includes = [FragmentUtilModule::class, UserServiceModule::class])
class ContactRequestsModule {

    @Provides
    @Singleton
    fun provideContactRequestsPresenter(userService: UserService) = ContactRequestsPresenter(userService)
}
