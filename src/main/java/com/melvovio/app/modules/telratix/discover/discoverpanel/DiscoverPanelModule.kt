/*
 * Supplies the panel's presenter to the Dagger component. The included modules resolve the
 * UserService and RxPermissions it needs, and the context passed in builds the BeaconManager.
 */
package com.melvovio.app.modules.telratix.discover.discoverpanel

import android.content.Context
import com.telratix.loopdmodules.util.RxPermissionsModule
import com.telratix.sdk.beacon.BeaconManager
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
            RxPermissionsModule::class])
class DiscoverPanelModule(val context: Context) {
    /**
     * Singleton scope gives one presenter per component instance. The BeaconManager gets the
     * application context, which outlives the fragment.
     */
    @Provides
    @Singleton
    fun provideDiscoverPanelPresenter(userService: UserService, rxPermissions: RxPermissions): DiscoverPanelPresenter {
        return DiscoverPanelPresenter(userService, rxPermissions, BeaconManager(context.applicationContext))
    }
}
