/*
 * Provides the profile presenter bound to the contact id given at construction. Including the
 * three other modules lets the component supply its UserService and RxPermissions dependencies.
 */
package com.melvovio.app.modules.telratix.contactprofile

import com.telratix.loopdmodules.util.RxPermissionsModule
import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.tbruyelle.rxpermissions.RxPermissions

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module(includes = [ FragmentUtilModule::class, UserServiceModule::class, RxPermissionsModule::class ])
class ContactProfileModule(private val contactId: Long) {
    @Provides
    @Singleton
    fun provideContactProfilePresenter(
            userService: UserService,
            rxPermissions: RxPermissions
    ): ContactProfilePresenter {
        return ContactProfilePresenter(contactId, userService, rxPermissions)
    }
}
