/*
 * Dagger module that provides StatusPresenter, taking its UserService from the included
 * UserServiceModule. @Singleton means one presenter per StatusComponent.
 */
package com.melvovio.app.modules.telratix.usersettings.status

import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.modules.telratix.service.UserServiceModule
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module(
        includes = arrayOf(
                UserServiceModule::class
        )
)
class StatusModule {

    @Provides
    @Singleton
    fun provideStatusPresenter(userService: UserService): StatusPresenter {
        return StatusPresenter(userService)
    }
}
