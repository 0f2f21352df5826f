/*
 * Dagger module that builds the ContactsPresenter from a UserService and RxPermissions, whose
 * providers come from the included modules alongside FragmentUtil.
 */
package com.melvovio.app.modules.telratix.contacts

import com.telratix.loopdmodules.util.RxPermissionsModule
import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.tbruyelle.rxpermissions.RxPermissions

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module(includes = arrayOf(FragmentUtilModule::class, UserServiceModule::class, RxPermissionsModule::class))
class ContactsModule {
    /**
     * Singleton scope gives one presenter for each component instance, so every presenter() call
     * on that component returns it.
     */
    @Provides
    @Singleton
    fun provideContactsPresenter(userService: UserService, rxPermissions: RxPermissions): ContactsPresenter = ContactsPresenter(userService, rxPermissions)
}
