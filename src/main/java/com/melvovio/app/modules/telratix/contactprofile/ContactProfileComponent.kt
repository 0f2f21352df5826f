/*
 * Declares a Dagger component, singleton-scoped, that builds its objects from ContactProfileModule
 * and exposes a FragmentUtil and a ContactProfilePresenter.
 */
package com.melvovio.app.modules.telratix.contactprofile

import com.melvovio.app.modules.telratix.util.FragmentUtil
import dagger.Component
import javax.inject.Singleton

@Component(modules = arrayOf(ContactProfileModule::class))
@Singleton
interface ContactProfileComponent {
    fun fragmentUtil() : FragmentUtil

    fun presenter() : ContactProfilePresenter

}
