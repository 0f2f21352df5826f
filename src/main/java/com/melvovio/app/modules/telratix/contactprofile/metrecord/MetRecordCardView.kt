/*
 * Display operations the met-record card presenter calls; the dialog call accepts every field as
 * nullable.
 */
package com.melvovio.app.modules.telratix.contactprofile.metrecord

import com.hannesdorfmann.mosby3.mvp.MvpView
import java.util.Date

interface MetRecordCardView : MvpView {

    fun setMetTime(text: String)
    fun showMap(lat: Double, lng: Double)
    fun openMetRecordDialog(date: Date?, timeZone: String?, lat: Double?, lng: Double?)

}
