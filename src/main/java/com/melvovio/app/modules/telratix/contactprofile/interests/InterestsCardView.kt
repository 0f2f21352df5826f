/*
 * The interests card presenter drives these callbacks: data or no-data state, and opening the
 * full-list dialog.
 */
package com.melvovio.app.modules.telratix.contactprofile.interests

import com.hannesdorfmann.mosby3.mvp.MvpView

interface InterestsCardView: MvpView {
    fun showNoDataView(firstName: String)
    fun hideNoDataView()
    fun setInterests(interestList: List<String>)
    fun openInterestsDialog(interests: ArrayList<String>)
}
