/*
 * Shows a contact's met time and location in a blurred dialog. newInstance stores only the
 * non-null values in the arguments bundle, and onCreate reads them back into nullable fields.
 * onCreateView then inflates the layout, applies the theme and fills in only the values present.
 * The map is embedded as a child fragment and gets its marker once it reports ready.
 */
package com.melvovio.app.modules.telratix.contactprofile.metrecord

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.telratix.loopdmodules.view.BlurDialogFragment
import com.telratix.loopdmodules.view.DynamicMapFragment
import com.melvovio.app.modules.telratix.base.view.BaseDialogView
import com.melvovio.app.utils.LO
import com.melvovio.nbcuus300000594.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MetRecordDialogFragment : BlurDialogFragment(), BaseDialogView {


    private lateinit var rootView: View

    /**
     * Filled from the arguments in onCreate, which runs before onCreateView uses them.
     */
    private var metTime: Date? = null
    private var timeZone: String? = null
    private var lat: Double? = null
    private var lng: Double? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // getSerializable returns null for an absent key, matching the keys newInstance skips.
            metTime = arguments.getSerializable(ARG_MET_TIME) as Date?
            timeZone = arguments.getString(ARG_TIME_ZONE)
            // getDouble falls back to 0.0, so a missing coordinate is kept as null
            lat = if (arguments.containsKey(ARG_MET_LOCATION_LAT)) arguments.getDouble(ARG_MET_LOCATION_LAT) else null
            lng = if (arguments.containsKey(ARG_MET_LOCATION_LNG)) arguments.getDouble(ARG_MET_LOCATION_LNG) else null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.telratix_dialog_fragment_met_record, container, false)
        initTheme()
        initViews()

        return rootView
    }

    fun initTheme() {
        ViewThemeHelper.changeViewBackgroundColor(rootView,
                LO.getLo("buttonBackgroundColor"), android.support.v4.R.id.icon)
    }

    private fun initViews() {
        initCloseButton()
        // The time and the map are independent; a record with a time but only one coordinate shows
        // no map.
        if (metTime != null) setMetTime(metTime!!, timeZone)
        if (lat != null && lng != null) showMap(lat!!, lng!!)
    }

    private fun initCloseButton() {
        rootView.findViewById<ImageView>(R.id.closeButton).setOnClickListener { dismiss() }
    }

    /**
     * Formats the date as literal "Met at", 24-hour time, "on", then abbreviated month, day and
     * year, using the device locale.
     */
    fun setMetTime(metTime: Date, timeZone: String?) {
        val dateFormat = SimpleDateFormat("'Met at' HH:mm 'on' MMM d, yyyy", Locale.getDefault())

        if (timeZone != null) {
            // An offset such as "+02:00" becomes zone "GMT+02:00"; without one the device default
            // zone is used.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone))
        }


        rootView.findViewById<TextView>(R.id.metTimeText).text = dateFormat.format(metTime)

    }

    /**
     * Builds a new map fragment and places the marker only after its callback delivers a non-null
     * map.
     */
    fun showMap(lat: Double, lng: Double) {
        val mapFragment = DynamicMapFragment()
        mapFragment.setMapCallback(object : DynamicMapFragment.MapCallback {
            override fun onMapReady(map: GoogleMap?) {
                if (map != null) {
                    initMap(map, lat, lng)
                }
            }
        })
        // Skipped while the fragment is not added, so no map appears. commitAllowingStateLoss does
        // not throw after state is saved, though the change may be lost on restore.
        if (isAdded) {
            childFragmentManager
                    .beginTransaction()
                    .replace(R.id.mapContainerDialog, mapFragment)
                    .commitAllowingStateLoss()
        }
    }

    private fun initMap(map: GoogleMap, lat: Double, lng: Double) {
        val location = LatLng(lat, lng)
        // Zoom level 15 centres the camera on the point before the marker is added.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15F))
        // Anchor 0.5, 0.5 puts the icon's centre, not its bottom edge, on the coordinate.
        map.addMarker(MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(com.telratix.loopdmodules.R.drawable.location_pin))
                .anchor(0.5f, 0.5f)
                .position(location))
    }

    /**
     * Shows the message inside the dialog's root view, then vibrates the device.
     */
    override fun showCroutonWithVibrate(text: String?, resId: Int?, vararg strParams: Any) {
        GeneralUtil.showCrouton(activity, text, resId, rootView as ViewGroup, *strParams)
        GeneralUtil.vibrate(context)
    }

    companion object {
        @JvmField
        val TAG = "MetRecordDialogFragment"

        private val ARG_MET_TIME = "ARG_MET_TIME"
        private val ARG_TIME_ZONE = "ARG_TIME_ZONE"
        private val ARG_MET_LOCATION_LAT = "ARG_MET_LOCATION_LAT"
        private val ARG_MET_LOCATION_LNG = "ARG_MET_LOCATION_LNG"


        /**
         * Null arguments are left out of the bundle, so onCreate restores them as null instead of
         * as defaults.
         */
        fun newInstance(metTime: Date?, timeZone: String?, lat: Double?, lng: Double?): MetRecordDialogFragment {
            val fragment = MetRecordDialogFragment()
            val args = Bundle()
            if (metTime != null) args.putSerializable(ARG_MET_TIME, metTime)
            if (timeZone != null) args.putString(ARG_TIME_ZONE, timeZone)
            if (lat != null) args.putDouble(ARG_MET_LOCATION_LAT, lat)
            if (lng != null) args.putDouble(ARG_MET_LOCATION_LNG, lng)
            fragment.arguments = args
            return fragment
        }
    }
}
