/*
 * Dagger singleton-scoped component over DownloadBadgeContactsModule exposing a
 * DownloadBadgeContactsPresenter and a FragmentUtil to callers.
 */
package com.melvovio.app.modules.telratix.usersettings.badgecontacts

import com.melvovio.app.modules.telratix.util.FragmentUtil

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(DownloadBadgeContactsModule::class))
interface DownloadBadgeContactsComponent {

    fun presenter(): DownloadBadgeContactsPresenter

    fun fragmentUtil(): FragmentUtil
}
