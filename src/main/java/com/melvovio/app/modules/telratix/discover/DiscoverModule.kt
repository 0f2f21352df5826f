/*
 * Dagger module that creates the singleton discover presenter. The user service and RxPermissions
 * come from the included modules, and a BeaconManager is created from the context held by this
 * module.
 */
package com.melvovio.app.modules.telratix.discover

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

@Module(includes = [(FragmentUtilModule::class), (UserServiceModule::class), (RxPermissionsModule::class)])
class DiscoverModule(val context: Context) {

	@Singleton
	@Provides
	fun provideDiscoverPresenter(userService: UserService, rxPermissions: RxPermissions): DiscoverPresenter {
		// The application context is passed instead of the module's own context, so the beacon
		// manager kept by the singleton presenter is not bound to a shorter-lived Context.
		return DiscoverPresenter(userService, rxPermissions, BeaconManager(context.applicationContext))
	}
}
