/*
 * Dagger module that wires a Retrofit-backed UserApiService, a RealmHandler and a TcDbService into
 * one UserService. provideUserApiService builds an OkHttp client and then a Retrofit instance
 * using Gson for bodies and RxJava call adapters, and Dagger feeds its result into
 * provideUserService. Both providers are singleton-scoped, so a component creates each once. The
 * constructor's Context supplies the base URL and is passed on to UserService.
 */
package com.melvovio.app.modules.telratix.service

import android.content.Context

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.telratix.loopdmodules.realm.RealmHandler
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.melvovio.app.modules.telratix.api.UserApiService
import com.melvovio.nbcuus300000594.R

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Module class for injecting UserService.
 */
@Module(includes = arrayOf(RealmHandlerModule::class, TcDbServiceModule::class))
class UserServiceModule(private val context: Context) {

    @Provides
    @Singleton
    fun provideUserService(userApiService: UserApiService, realmHandler: RealmHandler, tcDbService: TcDbService): UserService {
        return UserService(context, userApiService, realmHandler, tcDbService)
    }

    @Provides
    @Singleton
    fun provideUserApiService(): UserApiService {
        val logInterceptor = HttpLoggingInterceptor()
        // Level NONE keeps the logging interceptor in the chain but makes it log nothing.
        logInterceptor.level = HttpLoggingInterceptor.Level.NONE
        // Calls taking over 15 s to connect or 20 s between reads fail with a timeout.
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(logInterceptor)
                .addNetworkInterceptor(StethoInterceptor())
                .build()
        val retrofit = Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_api_url_us))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build()
        return retrofit.create(UserApiService::class.java)
    }
}
