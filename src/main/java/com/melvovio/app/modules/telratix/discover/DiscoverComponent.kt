/*
 * Dagger singleton component built from DiscoverModule that hands out the discover presenter and
 * the fragment utility.
 */
package com.melvovio.app.modules.telratix.discover

import com.melvovio.app.modules.telratix.util.FragmentUtil
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [(DiscoverModule::class)])
interface DiscoverComponent {
	fun presenter(): DiscoverPresenter
	fun fragmentUtil(): FragmentUtil
}
