/*
 * Operations the note edit dialog presenter calls on its screen; isLoadingViewShowing doubles as
 * the presenter's guard against starting a second save.
 */
package com.melvovio.app.modules.telratix.contactprofile.note

import com.hannesdorfmann.mosby3.mvp.MvpView
import com.melvovio.app.modules.telratix.base.view.BaseDialogView

interface NoteEditDialogView : MvpView, BaseDialogView {

    fun dismissLoadingView()

    fun dismissWithTransition()

    fun haveInternet(): Boolean

    fun isLoadingViewShowing(): Boolean

    fun setNote(text: String)

    fun showLoadingView()

    fun showToast(text: String? = null, resId: Int? = null, duration: Int = 0, vararg strParams: Any)

}
