/*
 * Joins InterestsCardModule into a singleton-scoped graph that hands out the fragment helper and
 * one presenter per component instance.
 */
package com.melvovio.app.modules.telratix.contactprofile.interests

import com.melvovio.app.modules.telratix.util.FragmentUtil
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [InterestsCardModule::class])
interface InterestsCardComponent {

    fun fragmentUtil(): FragmentUtil

    fun presenter(): InterestsCardPresenter
}
