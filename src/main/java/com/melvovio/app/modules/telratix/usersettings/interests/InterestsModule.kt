/*
 * Gives the interests component one InterestsPresenter built around the UserService that the
 * included UserServiceModule supplies; @Singleton keeps that presenter for the component's
 * lifetime.
 */
package com.melvovio.app.modules.telratix.usersettings.interests

import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.modules.telratix.service.UserServiceModule
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module(includes = arrayOf(UserServiceModule::class))
class InterestsModule {

    @Provides
    @Singleton
    fun provideInterestsPresenter(userService: UserService): InterestsPresenter {
        return InterestsPresenter(userService)
    }
}
