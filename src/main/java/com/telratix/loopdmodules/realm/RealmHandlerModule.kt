package com.telratix.loopdmodules.realm

import android.content.Context

import dagger.Module
import dagger.Provides

import io.realm.Realm

import javax.inject.Singleton

@Module
class RealmHandlerModule(private val context: Context) {

    /**
     * Realm is readied for the app first, so the handler can open it.
     */
    @Provides
    @Singleton
    fun provideRealmHandler(): RealmHandler {
        Realm.init(context)
        return RealmHandler()
    }
}
