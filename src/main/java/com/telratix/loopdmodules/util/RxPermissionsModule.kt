/*
 * Dagger module providing one RxPermissions built from the Activity given at construction, which
 * the module keeps referenced.
 */
package com.telratix.loopdmodules.util

import android.app.Activity

import com.tbruyelle.rxpermissions.RxPermissions

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class RxPermissionsModule(private val activity: Activity) {

    @Singleton
    @Provides
    fun provideRxPermissions(): RxPermissions {
        return RxPermissions(activity)
    }

}
