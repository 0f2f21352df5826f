/*
 * Dagger module that provides a FragmentUtil for the given fragment, one per component scope.
 */
package com.melvovio.app.modules.telratix.util

import android.support.v4.app.Fragment

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class FragmentUtilModule(private val fragment: Fragment) {

    @Provides
    @Singleton
    fun provideFragmentUtil(): FragmentUtil {
        return FragmentUtil(fragment)
    }
}
