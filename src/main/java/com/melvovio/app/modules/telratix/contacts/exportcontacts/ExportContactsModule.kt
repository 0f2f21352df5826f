/*
 * Dagger module that builds the export presenter from a UserService and an RxPermissions instance.
 * It pulls in the modules that provide those and the fragment helper. Each included module takes
 * constructor arguments, so the component builder in the dialog must be given instances of them.
 */
package com.melvovio.app.modules.telratix.contacts.exportcontacts

import com.telratix.loopdmodules.util.RxPermissionsModule
import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.tbruyelle.rxpermissions.RxPermissions

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module(
		includes = [
			FragmentUtilModule::class, UserServiceModule::class, RxPermissionsModule::class
		]
)
class ExportContactsModule {

    /**
     * Singleton here means one presenter per component; since each dialog builds a new component
     * in onCreate, each dialog instance gets its own presenter.
     */
    @Singleton
    @Provides
    fun provideExportContactsPresenter(userService: UserService, rxPermissions: RxPermissions): ExportContactsPresenter {
        return ExportContactsPresenter(userService, rxPermissions)
    }
}
