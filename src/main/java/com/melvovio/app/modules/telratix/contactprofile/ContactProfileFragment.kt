/*
 * Shows one contact's profile screen and carries out the presenter's view commands. The contact id
 * is read from the arguments in onCreate and used to build a Dagger component, which must exist
 * before Mosby calls createPresenter. onViewCreated themes and wires the inflated views, then
 * calls presenter.init and bindLayoutWithDb. The presenter then fills in the avatar and names,
 * shows or hides the call, email and message buttons, and triggers email, phone, share or
 * messaging. Four card child fragments sit in cardsContainer, each in its own generated container.
 */
package com.melvovio.app.modules.telratix.contactprofile

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.RxPermissionsModule
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.melvovio.app.modules.telratix.contactprofile.interests.InterestsCardFragment
import com.melvovio.app.modules.telratix.contactprofile.metrecord.MetRecordCardFragment
import com.melvovio.app.modules.telratix.contactprofile.note.NoteCardFragment
import com.melvovio.app.modules.telratix.contactprofile.status.StatusCardFragment
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.ActionBarHelper
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.app.modules.telratix.util.TCAnalyticsHelper
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.LO
import com.melvovio.app.utils.ModuleUtil
import com.melvovio.app.utils.Navigation
import com.melvovio.app.utils.UI
import com.melvovio.app.utils.localization.Localization
import com.melvovio.nbcuus300000594.R

import kotlin.properties.Delegates

class ContactProfileFragment : MvpFragment<ContactProfileView, ContactProfilePresenter>(), ContactProfileView {
    companion object {
        /**
         * The contact id is stored under this key in getCallingIntent and read back from the
         * fragment's arguments in onCreate.
         */
        private const val ARG_CONTACT_ID = "ARG_CONTACT_ID"
        /**
         * Item id of the share menu entry; onOptionsItemSelected compares against it.
         */
        private const val SHARE = 1

        /**
         * Puts only the contact id into the intent extras; onCreate expects the same key in this
         * fragment's arguments.
         */
        fun getCallingIntent(contactId: Long): Intent {
            val callingIntent = Intent()
            val args = Bundle()
            args.putLong(ARG_CONTACT_ID, contactId)
            callingIntent.putExtras(args)
            return callingIntent
        }
    }

    /**
     * With Delegates.notNull, reading the field before it is assigned throws
     * IllegalStateException.
     */
    private var contactId: Long by Delegates.notNull()

    private lateinit var contactProfileComponent: ContactProfileComponent
    private lateinit var fragmentUtil: FragmentUtil

    private lateinit var rootView: View

    /**
     * Builds the component from this fragment, its context and its activity, so it must run after
     * the fragment is attached.
     */
    private fun injectDependencies(contactId: Long) {
        contactProfileComponent = DaggerContactProfileComponent
                .builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .contactProfileModule(ContactProfileModule(contactId))
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .rxPermissionsModule(RxPermissionsModule(activity))
                .build()
        fragmentUtil = contactProfileComponent.fragmentUtil()
    }

    /**
     * Relies on injectDependencies having run; otherwise the lateinit component throws
     * UninitializedPropertyAccessException.
     */
    override fun createPresenter(): ContactProfilePresenter {
        return contactProfileComponent.presenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // If arguments is null, contactId stays unassigned and the injectDependencies call below
        // throws.
        arguments?.let { contactId = it.getLong(ARG_CONTACT_ID) }

        injectDependencies(contactId)

        // Without this call onCreateOptionsMenu is not invoked, so the share item never appears.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_contact_profile, container, false)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTheme()
        initViews()

        // Buttons and cards are wired before the presenter starts pushing data into the view.
        presenter.init()
        presenter.bindLayoutWithDb()
    }

    fun initTheme() {
        // The colour calls below run in order, so callText and emailText end up white: the second
        // call sets them to buttonBackgroundColor and the third overrides that.
        ViewThemeHelper.initViewThemeById("LIGHT", rootView, R.id.callLayout, R.id.emailLayout)
        ViewThemeHelper.changeViewColor(rootView, LO.getLo("buttonBackgroundColor"), R.id.callText, R.id.actionBarTitle, R.id.emailText)
        ViewThemeHelper.changeViewColor(rootView, Color.WHITE, R.id.mailIcon, R.id.emailText, R.id.callIcon, R.id.callText)
    }

    fun initViews() {
        // Assumes the host is an AppCompatActivity; requireNotNull throws IllegalArgumentException
        // if it has no support action bar.
        val supportActionBar = (this.activity as AppCompatActivity).supportActionBar

        ActionBarHelper(context, requireNotNull(supportActionBar)).initActionbar(arguments)

        rootView.findViewById<LinearLayout>(R.id.callButton).setOnClickListener { presenter.callContact() }
        rootView.findViewById<LinearLayout>(R.id.emailButton).setOnClickListener { presenter.sendEmail() }
        // The message button only becomes visible through showMessageButton, but its listener is
        // set here in any case.
        rootView.findViewById<ImageView>(R.id.messageButton).setOnClickListener { presenter.onMessageButtonClick() }

        initCards()
    }

    private fun initCards() {
        // The activity's content root goes only to the note card. If the activity or that view is
        // missing, no card is added at all.
        val container: ViewGroup = activity?.findViewById<View>(android.R.id.content) as ViewGroup? ?: return

        // Call order sets the left-to-right order of the cards in cardsContainer.
        addCardWithFragment(MetRecordCardFragment.newInstance(contactId), MetRecordCardFragment.TAG)
        addCardWithFragment(InterestsCardFragment.newInstance(contactId), InterestsCardFragment.TAG)
        addCardWithFragment(StatusCardFragment.newInstance(contactId), StatusCardFragment.TAG)
        addCardWithFragment(NoteCardFragment.newInstance(contactId, container), NoteCardFragment.TAG)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The share item is added only when module "100" allows social sharing for the current
        // event.
        if (ModuleUtil.hasSocialShareForModule("100", Event.getInstance().id)) {
            val share = menu.add(0, SHARE, 0, Localization.getStringByName(activity, "info_action_share"))
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            share.icon = UI.getColorOverlay(activity, R.drawable.icon_share, LO.getLo("navigationColor"))
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The share click still returns the superclass result rather than true.
        if (item.itemId == SHARE) presenter.share()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each card gets its own LinearLayout with a generated id, 250dp wide and full height, with a
     * 16dp right margin, so the cards line up side by side.
     */
    private fun addCardWithFragment(fragment: Fragment, tag: String) {
        val aCardContainer = LinearLayout(context)
        aCardContainer.id = GeneralUtil.generateViewIdDependOnSDKVersion()
        val params = LinearLayout.LayoutParams(GeneralUtil.convertDpToPixel(250f, context).toInt(), LinearLayout.LayoutParams.MATCH_PARENT)
        params.setMargins(0, 0, GeneralUtil.convertDpToPixel(16f, context).toInt(), 0)
        aCardContainer.layoutParams = params

        // The container must be attached first, because the fragment manager finds it by id in
        // this fragment's views.
        rootView.findViewById<LinearLayout>(R.id.cardsContainer).addView(aCardContainer)

        // Cards are owned by this fragment's child fragment manager. A card kept from an earlier
        // view is replaced. If state was already saved, the add may be lost on restore.
        val transaction = childFragmentManager.beginTransaction()
        childFragmentManager.findFragmentByTag(tag)?.let { transaction.remove(it) }
        // commitNow runs the transaction right away, so the card is attached before the next
        // addCardWithFragment call.
        transaction.add(aCardContainer.id, fragment, tag).commitNowAllowingStateLoss()
    }

    override fun showMessageButton() {
        // Changes visibility only; the click listener was already attached in initViews.
        rootView.findViewById<ImageView>(R.id.messageButton).visibility = View.VISIBLE
    }

    /**
     * The load is tied to this fragment's lifecycle. The default profile image shows while loading
     * and on error, and the result is cropped to a circle and faded in over 300 ms.
     */
    override fun setContactAvatar(url: String) {
        val options = RequestOptions()
                .placeholder(R.drawable.default_profile_image)
                .error(R.drawable.default_profile_image)
                .circleCrop()

        Glide.with(this@ContactProfileFragment)
                .load(url)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(rootView.findViewById<ImageView>(R.id.avatarImage))
    }

    /**
     * Sets a local drawable directly, without Glide.
     */
    override fun setContactAvatar(resId: Int) {
        rootView.findViewById<ImageView>(R.id.avatarImage).setImageResource(resId)
    }

    override fun setFullName(fullName: String) {
        rootView.findViewById<TextView>(R.id.fullName).text = fullName
    }

    override fun setFullTitle(fullTitle: String) {
        rootView.findViewById<TextView>(R.id.fullTitle).text = fullTitle
    }

    /**
     * Visibility, enabled state and alpha are always set together, so enable must restore all
     * three after disable.
     */
    override fun enableEmailButton() {
        rootView.findViewById<LinearLayout>(R.id.emailButton).visibility = View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.emailButton).isEnabled = true
        rootView.findViewById<LinearLayout>(R.id.emailButton).alpha = 1f
    }

    override fun disableEmailButton() {
        // GONE removes the button from the layout, so the 0.4 alpha set below is not seen while it
        // stays hidden.
        rootView.findViewById<LinearLayout>(R.id.emailButton).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.emailButton).isEnabled = false
        rootView.findViewById<LinearLayout>(R.id.emailButton).alpha = 0.4f
    }

    override fun enableCallButton() {
        rootView.findViewById<LinearLayout>(R.id.callButton).visibility = View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.callButton).isEnabled = true
        rootView.findViewById<LinearLayout>(R.id.callButton).alpha = 1f
    }

    override fun disableCallButton() {
        rootView.findViewById<LinearLayout>(R.id.callButton).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.callButton).isEnabled = false
        rootView.findViewById<LinearLayout>(R.id.callButton).alpha = 0.4f
    }

    override fun composeEmail(emailAddress: String) {
        // Opens an email to the address with empty subject and body.
        GeneralUtil.composeEmail(activity, emailAddress, "", "")
    }

    /**
     * Sends plain text with the app name as subject and the full name as body, through a chooser
     * titled with the localized share label.
     */
    override fun share(fullName: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        shareIntent.putExtra(Intent.EXTRA_TEXT, fullName)
        startActivity(Intent.createChooser(shareIntent, Localization.getStringByName(activity, "info_action_share")))
    }

    override fun composePhoneCall(number: String) {
        GeneralUtil.composePhoneCall(activity, number)
    }

    override fun navigateToMessagePage(attendeeId: String, pageTitle: String) {
        // The attendee id goes under the "attendeeid" extra, which the NOTIFI_SEND page reads.
        val notifiIntent = Intent()
        notifiIntent.putExtra("attendeeid", attendeeId)
        Navigation.open(activity, notifiIntent, Navigation.NOTIFI_SEND, pageTitle)
    }

    override fun getLocalizationString(key: String, defaultResId: Int): String {
        // Looks up a localized string by key, falling back to defaultResId.
        return Localization.getStringByName(activity, key, defaultResId)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen logs it again.
        TCAnalyticsHelper(context).log(arguments)
    }
}
