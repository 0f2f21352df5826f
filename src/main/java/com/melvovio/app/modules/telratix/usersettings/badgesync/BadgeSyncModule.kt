/*
 * Supplies the badge-sync presenter as a singleton, taking the user service and RxPermissions from
 * the included modules. The Context given to the constructor is used only to build the
 * ContactExchangeManager, and it passes that context's applicationContext rather than the context
 * itself.
 */
package com.melvovio.app.modules.telratix.usersettings.badgesync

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

@Module(
        includes = [
            FragmentUtilModule::class,
            UserServiceModule::class,
            RxPermissionsModule::class
        ]
)
class BadgeSyncModule(private val context: Context) {

    @Provides
    @Singleton
    fun provideBadgeSyncPresenter(
            userService: UserService,
            rxPermissions: RxPermissions
    ): BadgeSyncPresenter {
        return BadgeSyncPresenter(userService, rxPermissions, ContactExchangeManager(context.applicationContext))
    }
}
