/*
 * Contract through which the note card presenter updates the screen and asks for the edit dialog.
 * The showToast defaults let a caller pass only text or only a string resource, with a short
 * duration.
 */
package com.melvovio.app.modules.telratix.contactprofile.note

import android.widget.Toast

import com.hannesdorfmann.mosby3.mvp.MvpView

interface NoteCardView: MvpView {
    fun setNote(note: String)
    fun showNoDataView()
    fun hideNoDataView()

    fun openNoteEditDialog(contactId: Long)

    fun haveInternet(): Boolean
    fun showLoadingView()
    fun hideLoadingView()
    fun isLoadingViewShowing(): Boolean
    fun showToast(text: String? = null, resId: Int? = null, duration: Int = Toast.LENGTH_SHORT, vararg strParams: Any)
}
