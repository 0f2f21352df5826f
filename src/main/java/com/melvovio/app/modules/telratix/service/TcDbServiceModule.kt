/*
 * Dagger module that builds one TcDbService per component from the context passed to its
 * constructor.
 */
package com.melvovio.app.modules.telratix.service

import android.content.Context

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class TcDbServiceModule(private val context: Context) {

    @Provides
    @Singleton
    fun provideTcDbService(): TcDbService {
        return TcDbService(context)
    }
}
