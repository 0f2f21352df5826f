/*
 * Dagger component that builds the status screen graph from StatusModule. Being @Singleton-scoped,
 * each component hands out one StatusPresenter.
 */
package com.melvovio.app.modules.telratix.usersettings.status

import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(
        modules = arrayOf(
                StatusModule::class
        )
)
interface StatusComponent {
    fun presenter(): StatusPresenter
}
