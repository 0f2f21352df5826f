/*
 * Provides the badge-contact presenter to Dagger. It pulls UserService and RxPermissions from the
 * included modules and creates the ContactExchangeManager itself. @Singleton makes the component
 * keep one presenter for its lifetime.
 */
package com.melvovio.app.modules.telratix.usersettings.badgecontacts

import android.content.Context
import com.telratix.loopdmodules.util.RxPermissionsModule
import com.telratix.sdk.beacon.ContactExchangeManager
import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.tbruyelle.rxpermissions.RxPermissions
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module(includes = [FragmentUtilModule::class, UserServiceModule::class, RxPermissionsModule::class])
class DownloadBadgeContactsModule(private val context: Context) {

    @Provides
    @Singleton
    fun provideDownloadBadgeContactsPresenter(userService: UserService, rxPermissions: RxPermissions): DownloadBadgeContactsPresenter {
        // The manager gets the application context rather than the fragment's own context.
        return DownloadBadgeContactsPresenter(userService, rxPermissions, ContactExchangeManager(context.applicationContext))
    }
}
