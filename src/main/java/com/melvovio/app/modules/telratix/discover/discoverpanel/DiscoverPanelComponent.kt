/*
 * Dagger component that exposes the discover panel presenter and fragment utility built from
 * DiscoverPanelModule.
 */
package com.melvovio.app.modules.telratix.discover.discoverpanel

import com.melvovio.app.modules.telratix.util.FragmentUtil
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [(DiscoverPanelModule::class)])
interface DiscoverPanelComponent {
	fun presenter(): DiscoverPanelPresenter
	fun fragmentUtil(): FragmentUtil
}
