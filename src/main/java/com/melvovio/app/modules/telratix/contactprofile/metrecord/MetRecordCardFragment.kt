/*
 * Card fragment that shows a met time and a non-interactive map pin for one contact, sending taps
 * on the card, the map and the marker to the presenter. The contact id comes from the arguments.
 * onCreate builds the Dagger component before calling super.onCreate, because createPresenter
 * reads that component. Once the view exists it is themed, the card click is wired, and the
 * presenter is asked to bind from the database. The presenter then drives setMetTime, showMap and
 * openMetRecordDialog.
 */
package com.melvovio.app.modules.telratix.contactprofile.metrecord

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.telratix.loopdmodules.view.DynamicMapFragment
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.app.utils.LO
import com.melvovio.nbcuus300000594.R
import java.util.Date

class MetRecordCardFragment: MvpFragment<MetRecordCardView, MetRecordCardPresenter>(), MetRecordCardView {
    private lateinit var metRecordCardComponent: MetRecordCardComponent
    private lateinit var rootView: View
    private lateinit var fragmentUtil: FragmentUtil

    /**
     * The modules receive this fragment or its context, and a new component is built on every
     * onCreate.
     */
    private fun injectDependencies(contactId: Long) {
        metRecordCardComponent = DaggerMetRecordCardComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .metRecordCardModule(MetRecordCardModule(contactId))
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .build()

        fragmentUtil = metRecordCardComponent.fragmentUtil()
    }

    override fun createPresenter(): MetRecordCardPresenter {
        return metRecordCardComponent.presenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The id stays 0 when no arguments were set, and that 0 is still passed to the presenter
        // module.
        var contactId = 0L
        arguments?.apply {
            contactId = getLong(ARG_CONTACT_ID)
        }

        injectDependencies(contactId)

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_met_record_card, container, false)

        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTheme()
        initViews()

        // This is called only after rootView is inflated and themed, because the view callbacks
        // look up children of rootView.
        presenter.bindLayoutWithDb()
    }

    fun initTheme() {
        ViewThemeHelper.initViewThemeById("DARK", rootView,
                R.id.title,
                R.id.metTimeLayout,
                R.id.timeIcon,
                2131296910)

        // The configured button colour from LO is applied to both the card background and its
        // icon.
        ViewThemeHelper.changeViewBackgroundColor(rootView, LO.getLo("buttonBackgroundColor"), R.id.cardBackground, R.id.cardIcon)
    }

    fun initViews() {
        // The whole card sends taps to the presenter, as the map and the marker do.
        rootView.setOnClickListener { presenter.onCardClick() }
    }

    override fun setMetTime(text: String) {
        rootView.findViewById<TextView>(R.id.metTimeText).text = text
    }

    override fun showMap(lat: Double, lng: Double) {
        // Each call creates a new map fragment, which replaces any earlier one in the map
        // container.
        val mapFragment = DynamicMapFragment()
        mapFragment.setMapCallback(object: DynamicMapFragment.MapCallback{
            override fun onMapReady(map: GoogleMap?) {
                map?.apply {
                    initMap(this, lat, lng)

                    // Map taps go to the same presenter method, so tapping the map behaves like
                    // tapping the card.
                    setOnMapClickListener { presenter.onCardClick() }
                }
            }
        })

        // Skipped when detached, since there is no host to commit to. commitAllowingStateLoss
        // still commits after state is saved, but the map may then be missing after restore.
        if (isAdded) {
            childFragmentManager
                    .beginTransaction()
                    .replace(R.id.mapContainer, mapFragment)
                    .commitAllowingStateLoss()
        }
    }

    internal fun initMap(map: GoogleMap, lat: Double, lng: Double) {
        // With all gestures off, the user cannot pan or zoom the map away from the contact's
        // location.
        map.uiSettings?.apply { setAllGesturesEnabled(false) }

        val location = LatLng(lat, lng)
        // The camera jumps without animation, centred on the point at zoom 15.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
        map.addMarker(
                MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(com.telratix.loopdmodules.R.drawable.location_pin))
                        .anchor(0.5f, 0.5f)
                        .position(location)
        )

        // Returning true consumes the marker tap, so the map's default marker behaviour does not
        // run.
        map.setOnMarkerClickListener { presenter.onCardClick(); true }
    }

    override fun openMetRecordDialog(date: Date?, timeZone: String?, lat: Double?, lng: Double?) {
        // All four values are nullable and are passed unchanged to the dialog, which is shown
        // under its own TAG.
        fragmentUtil.showDialogFragment(MetRecordDialogFragment.newInstance(date, timeZone, lat, lng),
                MetRecordDialogFragment.TAG)
    }

    companion object {
        private val ARG_CONTACT_ID = "ARG_CONTACT_ID"
        const val TAG = "MetRecordCardFragment"

        fun newInstance(contactId: Long): MetRecordCardFragment {
            return MetRecordCardFragment().apply {
                // The id is stored in the arguments so that onCreate can read it again when the
                // fragment is recreated.
                arguments = Bundle().apply { putLong(ARG_CONTACT_ID, contactId) }
            }
        }
    }
}
