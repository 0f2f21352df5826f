/*
 * This Dagger singleton component builds the met-record card's presenter and FragmentUtil from
 * MetRecordCardModule and the modules that it includes.
 */
package com.melvovio.app.modules.telratix.contactprofile.metrecord

import com.melvovio.app.modules.telratix.util.FragmentUtil
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(
        modules = arrayOf(
                MetRecordCardModule::class
        )
)
interface MetRecordCardComponent {
    fun fragmentUtil(): FragmentUtil
    fun presenter(): MetRecordCardPresenter
}
