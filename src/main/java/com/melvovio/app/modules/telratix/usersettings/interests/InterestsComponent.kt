/*
 * Dagger component that builds and keeps one InterestsPresenter from InterestsModule and the
 * modules it includes.
 */
package com.melvovio.app.modules.telratix.usersettings.interests

import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(InterestsModule::class))
interface InterestsComponent {
    fun presenter(): InterestsPresenter
}
