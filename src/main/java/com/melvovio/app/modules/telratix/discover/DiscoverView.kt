/*
 * Contract that the discover screen implements for its presenter. It covers list data and paging,
 * the privacy and distance modes, the search bar, loading and empty-state views, Bluetooth
 * enabling and toasts.
 */
package com.melvovio.app.modules.telratix.discover

import com.hannesdorfmann.mosby3.mvp.MvpView
import com.melvovio.app.modules.telratix.base.view.BaseDialogView
import com.melvovio.app.modules.telratix.discover.viewmodel.DiscoveredAttendeeItem

interface DiscoverView: MvpView, BaseDialogView {
	fun setPrivacy(isPrivacyOn: Boolean)
	fun setData(discoveredAttendeeItems: MutableList<DiscoveredAttendeeItem>)
	fun setHasMoreData(hasMore: Boolean)
	fun setDistance(isDiscoverByEvent: Boolean)
	fun navigateToDiscoveredProfilesPage(keyword: String, initPosition: Int)
	fun showSearchBar()
	fun hideSearchBar()
	fun showLoadingView()
	fun dismissLoadingView()
	fun isLoadingViewShowing(): Boolean
	fun showNoDataEventView()
	fun showNoDataNearbyView()
	fun hideNoDataView()
	fun requestEnableBluetooth(callback: (Boolean) -> Unit)
	/**
	 * Every parameter has a default, so callers name either text or resId. The vararg strParams
	 * must come last.
	 */
	fun showToast(text: String? = null, resId: Int? = null, duration: Int = 0, vararg strParams: Any)
}
