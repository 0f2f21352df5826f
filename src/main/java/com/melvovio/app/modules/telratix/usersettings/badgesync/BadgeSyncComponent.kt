/*
 * Dagger singleton graph built from BadgeSyncModule that hands out the fragment utility and the
 * badge-sync presenter.
 */
package com.melvovio.app.modules.telratix.usersettings.badgesync

import com.melvovio.app.modules.telratix.util.FragmentUtil
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(
        modules = [BadgeSyncModule::class]
)
interface BadgeSyncComponent {
    fun fragmentUtil(): FragmentUtil
    fun presenter(): BadgeSyncPresenter
}
