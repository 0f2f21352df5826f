/*
 * Defines the calls the presenter makes on the screen: list data, the initial position, toasts, a
 * loading indicator, navigation to a contact profile, and a device location lookup that reports
 * back through a LocationGetter.LocationResult callback.
 */
package com.melvovio.app.modules.telratix.discover.discoveredprofiles

import com.hannesdorfmann.mosby3.mvp.MvpView
import com.telratix.loopdmodules.util.LocationGetter
import com.melvovio.app.modules.telratix.discover.viewmodel.DiscoveredAttendeeItem

interface DiscoveredProfilesView : MvpView {

    fun setData(discoveredAttendeeItems: List<DiscoveredAttendeeItem>)


    fun setCurrentPosition(position: Int)


    fun showToast(text: String? = null, resId: Int? = null, duration: Int = 0, vararg strParams: Any)


    fun dismissLoadingView()

    fun showLoadingView()

    fun isLoadingViewShowing(): Boolean


    fun navigateToContactProfilePage(contactUserId: Long)

    fun getDeviceLocation(callback: LocationGetter.LocationResult)
}
