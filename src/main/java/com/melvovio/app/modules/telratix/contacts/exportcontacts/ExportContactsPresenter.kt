/*
 * Presenter for the contacts export dialog, with two flows. Each flow requests runtime
 * permissions, loads contacts from userService and shows a loading view. The email flow writes the
 * contacts to a CSV file on external storage and hands the file to the view. The phone book flow
 * builds one batch of ContentProvider inserts per contact and passes each batch to the view to
 * apply. userService is initialised on attach and released on detach, and detaching also cancels
 * both export subscriptions.
 */
package com.melvovio.app.modules.telratix.contacts.exportcontacts

import android.Manifest
import android.content.ContentProviderOperation
import android.os.Environment
import android.provider.ContactsContract

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.R
import com.telratix.loopdmodules.model.Contact
import com.opencsv.CSVWriter
import com.melvovio.app.modules.telratix.service.UserService
import com.tbruyelle.rxpermissions.RxPermissions

import java.io.File
import java.io.OutputStreamWriter

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

class ExportContactsPresenter(private var userService: UserService, private var rxPermissions: RxPermissions) : MvpBasePresenter<ExportContactsView>() {

    /**
     * Kept so detachView can cancel an export that is still running; each new call overwrites it,
     * so only the latest email export is tracked.
     */
    private var userRelationshipsSubscription: Subscription? = null
    private var phoneBookExportSubscription: Subscription? = null

    override fun attachView(view: ExportContactsView?) {
        super.attachView(view)
        // Paired with release() in detachView, so every attach must be matched by a detach.
        userService.init()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        // Unsubscribing stops late results from reaching a view that has gone.
        userRelationshipsSubscription?.unsubscribe()
        phoneBookExportSubscription?.unsubscribe()
    }

    fun exportContactsToEmail() {
        // If permission is denied the filter emits nothing, so no loading view or toast appears.
        // Contacts are loaded and turned into rows on the thread that emits the permission result,
        // the file is written on the io scheduler, and the result is handled on the main thread.
        userRelationshipsSubscription = rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .filter { it == true }
                .doOnNext { view?.showLoadingView() }
                .map { getContacts() }
                .map { contactsToCsvRows(it) }
                .observeOn(Schedulers.io())
                .map { composeExportFile(it, IS_ENABLE_EMAIL, IS_ENABLE_PHONE) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    view?.dismissLoadingView()
                    // A null file means composeExportFile caught an exception, so the dialog stays
                    // open and only an error toast is shown.
                    if (it != null) {
                        view?.close()
                        view?.sendEmail(it)
                    } else
                        view?.showToast(resId = R.string.message_unknown_error)

                }
    }

    private fun getContacts() = userService.contactsFromDb

    /**
     * Passes the same flags as composeExportFile so that each row's columns line up with the
     * header written there.
     */
    private fun contactsToCsvRows(contacts: List<Contact>) = contacts.map { generateCsvContactRow(it, IS_ENABLE_EMAIL, IS_ENABLE_PHONE) }

    /**
     * Writes to a fixed file name at the root of external storage, so each export overwrites the
     * previous one. Any exception is logged and turned into a null return.
     */
    private fun composeExportFile(rows: List<Array<String>>, isEnableEmail: Boolean, isEnablePhone: Boolean): File? {
        val baseDir = Environment.getExternalStorageDirectory().absolutePath
        val fileName = "ContactsExport.csv"
        val filePath = baseDir + File.separator + fileName
        val file = File(filePath)
        var writer: CSVWriter? = null
        try {
            // UTF-8 byte order mark so spreadsheet apps detect the encoding
            writer = (file.outputStream().apply {
                write(0xEF)
                write(0xBB)
                write(0xBF)
            }.let { OutputStreamWriter(it) })
                    .let { CSVWriter(it) }
            //Write the title
            val title = if (isEnableEmail && isEnablePhone) {
                arrayOf("NAME", "EMAIL", "PHONE", "TITLE", "COMPANY")
            } else if (isEnableEmail) {
                arrayOf("NAME", "EMAIL", "TITLE", "COMPANY")
            } else if (isEnablePhone) {
                arrayOf("NAME", "PHONE", "TITLE", "COMPANY")
            } else {
                arrayOf("NAME", "TITLE", "COMPANY")
            }
            writer.writeNext(title)

            //Write data loop
            for (csvRow in rows) {
                writer.writeNext(csvRow)
            }
        } catch (e: Exception) {
            Timber.e(e, "exportContactsToEmail error: ${e.message}")
            return null
        } finally {
            // Closing flushes the buffered OutputStreamWriter, so the rows reach the file only
            // here. If the stream failed to open, writer is still null and nothing is closed.
            writer?.close()
        }
        return file
    }

    /**
     * Null fields become empty strings so every row has as many cells as the header. For example,
     * with both flags true, a contact with no email, phone "555" and no title or company gives
     * [name, "", "555", "", ""].
     */
    private fun generateCsvContactRow(contact: Contact, isEnableEmail: Boolean, isEnablePhone: Boolean): Array<String> {
        val fullName = contact.getFullName()
        var email = contact.email
        var telephone = contact.phonenr
        var title = contact.title
        var organization = contact.company
        val row = arrayListOf<String>()
        row.add(fullName)
        if (isEnableEmail) {
            email = email ?: ""
            row.add(email)
        }
        if (isEnablePhone) {
            telephone = telephone ?: ""
            row.add(telephone)
        }
        title = title ?: ""
        row.add(title)
        organization = organization ?: ""
        row.add(organization)

        return row.toTypedArray()
    }

    fun exportContactsToPhoneBook() {
        // Both contact permissions are requested together, and the filter lets only a granted
        // result through.
        phoneBookExportSubscription = rxPermissions.request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .filter { it == true }
                .doOnNext {
                    view?.showLoadingView()
                }
                .map {
                    // Builds lightweight items on the emitting thread; the insert batches
                    // themselves are built later on the io scheduler.
                    getContacts().map {
                        PhoneBookContactItem(
                                name =it.getFullName() ,
                                phone = it.phonenr,
                                email = it.email,
                                company = it.company,
                                title = it.title
                        )
                    }
                }
                .observeOn(Schedulers.io())
                .map { exportContactsToPhoneBook(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // There is no failure branch here, because the export returns nothing; the
                    // completion toast and phone book open after every contact has been handed to
                    // the view.
                    view?.dismissLoadingView()
                    view?.showToast(resId = R.string.message_export_complete)
                    view?.openPhoneBook()
                }
    }


    /**
     * Each contact gets its own operation list, so the view applies one batch per contact rather
     * than one batch for all of them.
     */
    private fun exportContactsToPhoneBook(contacts: List<PhoneBookContactItem>) {
        contacts.forEach {
            exportContactToPhoneBook(it)
        }
    }

    private fun exportContactToPhoneBook(contact: PhoneBookContactItem) {
        // The raw contact insert must stay at index 0, because every data row below resolves its
        // RAW_CONTACT_ID from that index. Null account type and name create a contact that is not
        // tied to any sync account.
        val ops = ArrayList<ContentProviderOperation>()
        ops.add(
                ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build()
        )
        ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                contact.name
                        ) // Name of the person
                        .build()
        )
        if (IS_ENABLE_PHONE) {
            // A phone row is added only when the number is non-null, and it is stored as a mobile
            // number.
            contact.phone?.let { phone ->
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        0
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        phone
                                ) // Number of the person
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.TYPE,
                                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                                ) // Type of mobile number
                                .build()
                )
            }

        }

        if (IS_ENABLE_EMAIL) {
            // Stored as a work email, and skipped when the email is null.
            contact.email?.let { email ->
                ops.add(

                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        0
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.TYPE,
                                        ContactsContract.CommonDataKinds.Email.TYPE_WORK
                                )
                                .build()
                )
            }

        }


        // Company and title share a single organization row, which is omitted when both are null.
        // When both are present, TYPE is set twice to the same value.
        if (contact.company != null || contact.title != null) {
            var organizationOp = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                    )
            contact.company?.let { company ->
                organizationOp = organizationOp
                        .withValue(
                                ContactsContract.CommonDataKinds.Organization.COMPANY,
                                company
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.Organization.TYPE,
                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                        )
            }
            contact.title?.let { title ->
                organizationOp = organizationOp
                        .withValue(
                                ContactsContract.CommonDataKinds.Organization.TITLE,
                                title
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.Organization.TYPE,
                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                        )
            }
            // The builder is rebuilt through reassignment, so whichever fields were set above end
            // up in this one operation.
            ops.add(organizationOp.build())


        }

        // Runs on the io scheduler through the phone book export pipeline, so the view receives
        // the operations off the main thread.
        view?.writeToPhoneBook(ops)
    }

    /**
     * All fields are nullable; null phone, email, company and title values skip their data rows in
     * exportContactToPhoneBook.
     */
    data class PhoneBookContactItem(val name: String?, val phone: String?, val email: String?, val company: String?, val title: String?)

    /**
     * Compile-time switches shared by both flows: setting one to false drops its CSV column and
     * its phone book data row.
     */
    companion object {
        private const val IS_ENABLE_EMAIL = true
        private const val IS_ENABLE_PHONE = true
    }

}
