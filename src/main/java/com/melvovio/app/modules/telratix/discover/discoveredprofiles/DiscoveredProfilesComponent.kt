/*
 * Dagger singleton component that builds, from DiscoveredProfilesModule, the presenter and
 * FragmentUtil the discovered-profiles fragment asks for.
 */
package com.melvovio.app.modules.telratix.discover.discoveredprofiles

import com.melvovio.app.modules.telratix.util.FragmentUtil

import dagger.Component

import javax.inject.Singleton

@Component(modules = [DiscoveredProfilesModule::class])
@Singleton
interface DiscoveredProfilesComponent {
    fun presenter(): DiscoveredProfilesPresenter
    fun fragmentUtil(): FragmentUtil
}
