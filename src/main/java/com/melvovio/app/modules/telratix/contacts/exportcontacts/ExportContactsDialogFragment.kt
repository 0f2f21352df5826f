/*
 * Shows a dialog where the user picks one export target, email or phone book, and hands the choice
 * to the presenter. The presenter then calls back through the ExportContactsView methods: to mail
 * a CSV file, to apply a batch of contact inserts, to open the contacts app, to show or hide a
 * loading dialog, or to show a message. The component is built in onCreate, before the base class
 * runs, because createPresenter reads it. Which option is picked is stored only in the visibility
 * of each option's checked view.
 */
package com.melvovio.app.modules.telratix.contacts.exportcontacts

import android.content.ContentProviderOperation
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telratix.loopdmodules.error2message.Error2Message
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.MvpBlurDialogFragment
import com.telratix.loopdmodules.util.RxPermissionsModule
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.telratix.loopdmodules.util.gone
import com.telratix.loopdmodules.util.visible
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.app.utils.LO
import com.melvovio.app.utils.SharedPreferenceHelper
import com.melvovio.nbcuus300000594.R

import java.io.File

import kotlinx.android.synthetic.main.telratix_dialog_fragment_export_contacts.view.*

import timber.log.Timber

class ExportContactsDialogFragment : MvpBlurDialogFragment<ExportContactsView,
                                                            ExportContactsPresenter>(), ExportContactsView {

    companion object {
        const val TAG = "ExportContactsDialogFragment"
        const val EMAIL_SUBJECT = "Telratix contacts export"
        fun newInstance() = ExportContactsDialogFragment()
    }

    /**
     * Built once per fragment instance in injectDependencies; it is lateinit, so it must not be
     * read before onCreate.
     */
    private lateinit var exportContactsComponent: ExportContactsComponent

    private lateinit var fragmentUtil: FragmentUtil

    private lateinit var rootView: View

    /**
     * Needs both context and activity, so it may only run once the fragment is attached, which
     * holds during onCreate.
     */
    private fun injectDependencies() {
        exportContactsComponent = DaggerExportContactsComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .exportContactsModule(ExportContactsModule())
                .userServiceModule(UserServiceModule(context!!))
                .realmHandlerModule(RealmHandlerModule(context!!))
                .tcDbServiceModule(TcDbServiceModule(context!!))
                .rxPermissionsModule(RxPermissionsModule(activity!!))
                .build()

        fragmentUtil = exportContactsComponent.fragmentUtil()
    }

    override fun createPresenter(): ExportContactsPresenter {
        return exportContactsComponent.presenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // createPresenter reads exportContactsComponent, so the component must exist before the
        // base onCreate runs.
        injectDependencies()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_dialog_fragment_export_contacts, container, false)

        initTheme()

        initViews()

        return rootView
    }

    /**
     * Uses the shared button color for both check marks and for the export button's background.
     */
    fun initTheme() {
        val accentColor = LO.getLo("buttonBackgroundColor")
        ViewThemeHelper.changeViewColor(accentColor, rootView.emailCheckedView, rootView.phoneBookCheckedView)
        ViewThemeHelper.changeViewBackgroundColor(rootView.exportButton, LO.getLo("buttonBackgroundColor"))
    }

    private fun initViews() {
        rootView.closeButton.setOnClickListener { dismiss() }

        initEmailButton()
        initPhoneBookButton()

        // Email is checked first; the toggles keep at most one option selected, and with neither
        // selected a toast asks the user to pick one.
        rootView.exportButton.setOnClickListener {
            if (isEmailSelected()) {
                presenter.exportContactsToEmail()
            } else if (isPhoneBookSelected()) {
                presenter.exportContactsToPhoneBook()
            } else {
                showToast(resId = com.telratix.loopdmodules.R.string.select_one_to_export)
            }
        }
    }

    /**
     * Tapping a selected option clears it, and tapping an unselected one clears both options
     * first, so the two choices act like radio buttons that can also both be off.
     */
    private fun initEmailButton() {
        rootView.emailButton.setOnClickListener {
            if (isEmailSelected()) {
                setEmailUnselected()
            } else {
                unselectAll()
                setEmailSelected()
            }
        }
    }

    /**
     * The checked view's visibility is the only record of the choice, so the setters must always
     * swap the checked and unchecked views together.
     */
    private fun isEmailSelected(): Boolean {
        return rootView.emailCheckedView.visibility == View.VISIBLE
    }

    private fun setEmailSelected() {
        rootView.emailCheckedView.visible()
        rootView.emailUncheckedView.gone()
    }

    private fun setEmailUnselected() {
        rootView.emailCheckedView.gone()
        rootView.emailUncheckedView.visible()
    }

    private fun initPhoneBookButton() {
        rootView.phoneBookButton.setOnClickListener {
            if (isPhoneBookSelected()) {
                setPhoneBookUnselected()
            } else {
                unselectAll()
                setPhoneBookSelected()
            }
        }
    }

    private fun isPhoneBookSelected(): Boolean {
        return rootView.phoneBookCheckedView.visibility == View.VISIBLE
    }

    private fun setPhoneBookSelected() {
        rootView.phoneBookCheckedView.visible()
        rootView.phoneBookUncheckedView.gone()
    }

    private fun setPhoneBookUnselected() {
        rootView.phoneBookCheckedView.gone()
        rootView.phoneBookUncheckedView.visible()
    }

    private fun unselectAll() {
        setEmailUnselected()
        setPhoneBookUnselected()
    }

    override fun close() {
        dismiss()
    }

    /**
     * Sends the exported CSV as an attachment to any app that handles ACTION_SEND, with a fixed
     * subject.
     */
    override fun sendEmail(file: File) {
        val fileUri: Uri

        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(
                    context!!,
                    context!!.applicationContext.packageName + ".fileprovider",
                    file);
        } else {
            fileUri = Uri.fromFile(file);
        }

        val sendIntent = Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, EMAIL_SUBJECT);
        sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        sendIntent.setType("text/csv");
        // The receiving app can only open the content URI if it is granted read access.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(sendIntent)
    }

    override fun showToast(text: String?, resId: Int?, duration: Int, vararg strParams: Any) {
        GeneralUtil.showToast(context!!, text, resId, duration, *strParams)
    }

    override fun showCroutonWithVibrate(text: String?, resId: Int?, vararg strParams: Any) {
        GeneralUtil.showCrouton(activity!!, text, resId, rootView as ViewGroup, *strParams)
        GeneralUtil.vibrate(context!!)
    }

    /**
     * Applies all the presenter's contact insert operations in a single batch against the contacts
     * provider.
     */
    override fun writeToPhoneBook(operations: ArrayList<ContentProviderOperation>) {
        try {
            context!!.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
        } catch (e: Exception) {
            // A failure is logged and shown as a toast and is not rethrown, so the presenter is
            // not told that the write failed.
            Timber.e(e)
            showToast(Error2Message.convertMessage(e))
        }
    }

    /**
     * The loading dialog is handled by FragmentUtil; these three methods just forward to it.
     */
    override fun showLoadingView() {
        fragmentUtil.showLoadingDialog()
    }

    override fun dismissLoadingView() {
        fragmentUtil.dismissLoadingDialog()
    }

    override fun isLoadingViewShowing(): Boolean {
        return fragmentUtil.isLoadingDialogShowing()
    }

    override fun openPhoneBook() {
        // leaving for the contacts app should not trigger the fingerprint logout
        SharedPreferenceHelper.FingerprintLogin.setSkipNextLogout(context!!, true)
        // Opens the system contacts list so the user can see the contacts that were just written.
        val contactsIntent = Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI)
        startActivity(contactsIntent)
    }
}
