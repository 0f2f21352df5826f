/*
 * Dagger module that holds the keyword and start page passed in by the fragment. Through its
 * included modules, it supplies the user service and RxPermissions needed to build the presenter.
 */
package com.melvovio.app.modules.telratix.discover.discoveredprofiles

import com.telratix.loopdmodules.util.RxPermissionsModule
import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.tbruyelle.rxpermissions.RxPermissions

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module(includes = [FragmentUtilModule::class, UserServiceModule::class, RxPermissionsModule::class])
class DiscoveredProfilesModule(
        private val keyword: String,
        private val initPosition: Int) {

    /**
     * Singleton scope means one component returns the same presenter on every presenter() call,
     * while each newly built component creates its own.
     */
    @Provides
    @Singleton
    fun provideDiscoveredProfilesPresenter(
            userService: UserService,
            rxPermissions: RxPermissions
    ): DiscoveredProfilesPresenter {
        return DiscoveredProfilesPresenter(keyword, initPosition, userService, rxPermissions)
    }
}
