/*
 * Dagger component over StatusCardModule that gives the status card fragment its presenter and
 * FragmentUtil.
 */
package com.melvovio.app.modules.telratix.contactprofile.status

import com.melvovio.app.modules.telratix.util.FragmentUtil
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [(StatusCardModule::class)])
interface StatusCardComponent {

    fun presenter(): StatusCardPresenter

    fun fragmentUtil(): FragmentUtil

}
