/*
 * Contract the export presenter drives: the view receives a finished CSV file or per-contact
 * ContentProvider batches, and also handles the loading indicator, toasts, closing and opening the
 * phone book.
 */
package com.melvovio.app.modules.telratix.contacts.exportcontacts

import android.content.ContentProviderOperation

import com.hannesdorfmann.mosby3.mvp.MvpView
import com.melvovio.app.modules.telratix.base.view.BaseDialogView

import java.io.File

interface ExportContactsView : MvpView, BaseDialogView {
    fun sendEmail(file: File)
    fun writeToPhoneBook(operations: ArrayList<ContentProviderOperation>)
    fun close()
    fun openPhoneBook()
    fun showLoadingView()
    fun dismissLoadingView()
    fun isLoadingViewShowing(): Boolean
    fun showToast(text: String? = null, resId: Int? = null, duration: Int = 0, vararg strParams: Any)
}
