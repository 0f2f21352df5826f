/*
 * Dagger module supplying one app-wide Gson with a custom Date adapter, a deserializer for
 * RealmList<RealmString>, and an exclusion strategy for Realm base-class fields.
 */
package com.telratix.loopdmodules.util

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.telratix.loopdmodules.realm.RealmString
import com.telratix.loopdmodules.realm.RealmStringDeserializer

import dagger.Module
import dagger.Provides

import io.realm.RealmList
import io.realm.RealmObject

import java.util.Date

import javax.inject.Singleton

@Module
class GsonModule {

    @Provides
    @Singleton
    fun provideGson(): Gson {

        val gson = GsonBuilder()
                .registerTypeAdapter(Date::class.java, DateTypeAdapter())

                .registerTypeAdapter(object : TypeToken<RealmList<RealmString>>() {}.type, RealmStringDeserializer())

                .setExclusionStrategies(object: ExclusionStrategy {
                    override fun shouldSkipClass(clazz: Class<*>): Boolean {
                        return false
                    }

                    // Only fields declared on RealmObject itself are skipped, so model subclass
                    // fields are still serialized; no whole class is ever skipped.
                    override fun shouldSkipField(f: FieldAttributes): Boolean {
                        return f.declaringClass == RealmObject::class.java
                    }
                }).create()

        return gson
    }
}
