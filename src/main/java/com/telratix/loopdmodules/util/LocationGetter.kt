/*
 * Gives one location to a LocationResult callback, either at once or later on the main thread.
 * getLocation first reads the last known fix of every enabled provider and reports the newest by
 * time. Only when none has one does it ask each provider for updates, with one shared listener and
 * one main-looper handler. Whichever comes first, the first update or the timeout, removes the
 * listener's updates and reports.
 */
package com.telratix.loopdmodules.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * One fix of the device's location: the latest last known location of the enabled providers, else
 * their next update, else null after [TIMEOUT] ms. Callers ask for the location permission first.
 */
class LocationGetter {

    abstract class LocationResult {
        abstract fun gotLocation(location: Location?)
    }

    @SuppressLint("MissingPermission")
    fun getLocation(context: Context?, locationResult: LocationResult) {
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val providers = locationManager?.getProviders(true).orEmpty()
        // Of two fixes timed 1000 and 5000, the one timed 5000 is reported.
        val lastKnown = providers.mapNotNull { locationManager?.getLastKnownLocation(it) }.maxByOrNull { it.time }
        // With no enabled providers, or no location service at all, no update could come, so null
        // is reported at once on the caller's thread.
        if (lastKnown != null || providers.isEmpty()) {
            locationResult.gotLocation(lastKnown)
            return
        }
        val handler = Handler(Looper.getMainLooper())
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Removing updates first keeps later fixes from other providers out, and clearing
                // the handler cancels the timeout so that a null report doesn't follow.
                locationManager!!.removeUpdates(this)
                handler.removeCallbacksAndMessages(null)
                locationResult.gotLocation(location)
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        providers.forEach { locationManager!!.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper()) }
        handler.postDelayed({
            locationManager!!.removeUpdates(listener)
            locationResult.gotLocation(null)
        }, TIMEOUT)
    }

    companion object {
        private const val TIMEOUT = 20000L
    }
}
