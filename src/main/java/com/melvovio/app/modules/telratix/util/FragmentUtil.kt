/*
 * Wraps a fragment to show and dismiss one progress dialog and to add dialog fragments through its
 * activity's fragment manager. The dialog is built from the fragment's context when this object is
 * created. Showing, dismissing and adding dialog fragments do nothing unless the fragment is
 * added.
 */
package com.melvovio.app.modules.telratix.util

import android.app.ProgressDialog
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment

import com.paging.listview.R

class FragmentUtil(val fragment: Fragment) {

    private lateinit var loadingDialog: ProgressDialog

    init {
        initLoadingDialog()
    }

    /**
     * Initialize ProgressDialog
     */
    private fun initLoadingDialog() {
        loadingDialog = ProgressDialog(fragment.context)
        loadingDialog.setTitle(R.string.loading)
        loadingDialog.isIndeterminate = false
        // The user cannot cancel it with the back key, so it stays up until dismissLoadingDialog
        // closes it.
        loadingDialog.setCancelable(false)
    }

    /**
     * Shows ProgressDialog
     */
    fun showLoadingDialog() {
        fragment.let {
            if (it.isAdded) {
                loadingDialog.show()
            }
        }
    }

    /**
     * Dismisses ProgressDialog
     */
    fun dismissLoadingDialog() {
        fragment.let {
            if (it.isAdded) {
                loadingDialog.dismiss()
            }
        }
    }

    /**
     * Return if ProgressDialog is showing
     */
    fun isLoadingDialogShowing(): Boolean {
        return loadingDialog.isShowing
    }

    /**
     * Shows dialog using dialog fragment tag
     *
     * @param dialog: DialogFragment
     * @param tag: String
     */
    fun showDialogFragment(dialog: DialogFragment, tag: String) {
        fragment.let {
            if (it.isAdded) {
                val ft = it.activity!!.supportFragmentManager.beginTransaction()
                val prev = it.activity!!.supportFragmentManager.findFragmentByTag(tag)
                // Removing the old fragment with the same tag in this transaction keeps at most
                // one dialog per tag.
                if (prev != null) {
                    ft.remove(prev)
                }

                ft.add(dialog, tag)
                // Unlike commit, this does not throw if the activity has already saved its state.
                ft.commitAllowingStateLoss()
            }
        }
    }

}
