/*
 * Dagger component over UserServiceModule exposing UserService, scoped singleton per component
 * instance.
 */
package com.melvovio.app.modules.telratix.service

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(UserServiceModule::class))
interface UserServiceComponent {

    fun userService(): UserService
}
