/*
 * PagerAdapter that inflates one page per attendee in the list, fills it from the item and adds it
 * to the container, using the page view itself as the key the pager tracks. Button clicks are
 * forwarded with the page's position to a listener set through setOnItemButtonsClickListener;
 * until one is set, clicks do nothing.
 */
package com.melvovio.app.modules.telratix.discover.discoveredprofiles

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.telratix.loopdmodules.util.gone
import com.telratix.loopdmodules.util.inflate
import com.melvovio.app.modules.telratix.discover.viewmodel.DiscoveredAttendeeItem
import com.melvovio.nbcuus300000594.R

/**
 * One page a discovered attendee: picture, name, title, interests, relationship, and the buttons
 * that send a contact request and open the profile.
 */
class DiscoveredUserProfilePagerAdapter(private val context: Context, private val items: List<DiscoveredAttendeeItem>) : PagerAdapter() {

    interface OnItemButtonsClickListener {
        fun onSendRequestButtonClick(index: Int)
        fun onGoProfilePageButtonClick(index: Int)
    }

    private var onItemButtonsClickListener: OnItemButtonsClickListener? = null

    fun setOnItemButtonsClickListener(listener: OnItemButtonsClickListener) {
        onItemButtonsClickListener = listener
    }

    override fun getCount(): Int = items.size

    /**
     * instantiateItem returns the page view as the key, so an identity comparison matches each
     * page to itself.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val page = context.inflate(R.layout.telratix_discovered_profile_page, container)
        // A null avatar loads the default profile image, a failed load falls back to the same
        // image, and both are cropped to a circle.
        Glide.with(context).load(item.avatar ?: com.telratix.loopdmodules.R.drawable.default_profile_image)
                .apply(RequestOptions().circleCrop().error(com.telratix.loopdmodules.R.drawable.default_profile_image))
                .into(page.findViewById<ImageView>(R.id.avatarImage))
        page.findViewById<TextView>(R.id.firstName).text = item.fullName
        page.findViewById<TextView>(R.id.title).text = item.getFullTitle() ?: ""
        // Null interests show an empty line; otherwise a list such as Music and Golf shows as
        // "Music, Golf".
        page.findViewById<TextView>(R.id.firstInterest).text = item.interests?.joinToString(", ") ?: ""
        // Being in contacts takes precedence over a sent request when both flags are set.
        page.findViewById<TextView>(R.id.relationshipState).setText(when {
            item.isInContacts -> com.telratix.loopdmodules.R.string.in_contacts
            item.isRequestSent -> R.string.discover_request_sent
            else -> com.telratix.loopdmodules.R.string.not_in_contacts
        })
        val sendRequestButton = page.findViewById<View>(R.id.sendRequestButton)
        // The button is hidden once the attendee is a contact or has already been asked, but its
        // click listener is still set.
        if (item.isInContacts || item.isRequestSent) sendRequestButton.gone()
        sendRequestButton.setOnClickListener { onItemButtonsClickListener?.onSendRequestButtonClick(position) }
        page.findViewById<View>(R.id.goProfileButton).setOnClickListener { onItemButtonsClickListener?.onGoProfilePageButtonClick(position) }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
