/*
 * This Dagger module supplies the met-record card presenter for one contact id, with UserService
 * and FragmentUtil bindings coming from the included modules. The presenter is singleton-scoped,
 * so each component hands out a single presenter instance.
 */
package com.melvovio.app.modules.telratix.contactprofile.metrecord

import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module(includes = arrayOf(
        UserServiceModule::class,
        FragmentUtilModule::class
))
class MetRecordCardModule constructor(private val contactId: Long) {

    @Singleton
    @Provides
    fun provideMetRecordCardPresenter(userService: UserService) =
            MetRecordCardPresenter(contactId, userService)
}
