/*
 * Array adapter for a horizontal list of discovered attendee cards. A new card is sized to one
 * third of the screen width after a side margin and has its request-sent panel tinted. Each bind
 * then clears any pending Glide load and fills the avatar, names, title, company, interests and
 * contact-relationship panels from a DiscoveredAttendeeItem. Every view is set on every bind, so
 * recycled cards never show stale state.
 */
package com.melvovio.app.modules.telratix.discover

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.GenericArrayAdapter
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.telratix.loopdmodules.util.gone
import com.telratix.loopdmodules.util.inflate
import com.telratix.loopdmodules.util.invisible
import com.telratix.loopdmodules.util.visible
import com.melvovio.app.modules.telratix.discover.viewmodel.DiscoveredAttendeeItem
import com.melvovio.nbcuus300000594.R
import it.sephiroth.android.library.widget.AbsHListView

class DiscoveredUsersAdapter(context: Context, discoveredAttendeeItemList: MutableList<DiscoveredAttendeeItem>)
	: GenericArrayAdapter<DiscoveredAttendeeItem>(context, discoveredAttendeeItemList) {
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		// Only views tagged with this adapter's holder are recycled. Sizing and tinting happen
		// once, here, at inflate time.
		val view: View = if (convertView == null || convertView.tag == null) {
			val newView = context.inflate(R.layout.telratix_discovered_user_item, parent)
			// The context is cast to Activity, so the adapter must be constructed with an Activity
			// context.
			val screenSize = GeneralUtil.getScreenSize(context as Activity)
			val widthOffset = GeneralUtil.convertDpToPixel(32, context)
			// For example, a screen 1080 px wide with 32 dp at density 3 (96 px) gives (1080 - 96)
			// / 3 = 328 px per card. Integer division drops any remainder.
			val imageWidth = ((screenSize.widthPixels - widthOffset).toInt() / 3)
			newView.layoutParams = AbsHListView.LayoutParams(imageWidth, AbsHListView.LayoutParams.MATCH_PARENT)
			newView.tag = DiscoverListAdapterGridItemViewHolder(newView)
			// The tint is applied at inflate time only, because the panel color never changes per
			// item.
			ViewThemeHelper.changeViewColor(context.resources.getColor(com.telratix.loopdmodules.R.color.request_sent_panel_color),
				newView.findViewById<LinearLayout>(R.id.requestSentPanel))
			newView
		} else {
			convertView
		}

		val holder: DiscoverListAdapterGridItemViewHolder = view.tag as DiscoverListAdapterGridItemViewHolder
		val discoveredUserItem = getItem(position)

		with(holder.view) {
			// Cancelling the previous Glide request stops an older, slower load from landing on
			// this recycled card after the new avatar.
			Glide.with(this@DiscoveredUsersAdapter.context).clear(findViewById<ImageView>(R.id.avatarImage))
			findViewById<ImageView>(R.id.avatarImage).setImageResource(android.R.color.transparent)
			if (discoveredUserItem!!.avatar != null) {
				Glide.with(this@DiscoveredUsersAdapter.context)
					.load(discoveredUserItem!!.avatar)
					.apply(RequestOptions()
						.placeholder(com.telratix.loopdmodules.R.drawable.default_profile_image)
						.error(com.telratix.loopdmodules.R.drawable.default_profile_image)
						.circleCrop())
					.transition(DrawableTransitionOptions.withCrossFade(300))
					.into(findViewById<ImageView>(R.id.avatarImage))
			} else {
				findViewById<ImageView>(R.id.avatarImage).setImageResource(com.telratix.loopdmodules.R.drawable.default_profile_image)
			}

			findViewById<TextView>(R.id.firstName).setText(discoveredUserItem.firstName)
			// Null values become empty strings so that a recycled card's previous text is
			// overwritten.
			findViewById<TextView>(R.id.lastName).setText(discoveredUserItem.lastName ?: "")
			findViewById<TextView>(R.id.title).setText(discoveredUserItem.title ?: "")
			findViewById<TextView>(R.id.company).setText(discoveredUserItem.company ?: "")

			// The interest views are made invisible rather than gone, so cards without interests
			// keep the same layout height.
			if (discoveredUserItem.firstInterest != null) {
				findViewById<TextView>(R.id.firstInterest).setText(discoveredUserItem.firstInterest)
				findViewById<TextView>(R.id.firstInterest).visible()
				findViewById<LinearLayout>(R.id.interestLayout).visible()
			} else {
				findViewById<TextView>(R.id.firstInterest).invisible()
				findViewById<LinearLayout>(R.id.interestLayout).invisible()
			}

			// The first interest is already shown by name, so the badge counts the others. An
			// interestCount of 3 shows "+2", while 0 or 1 hides the badge.
			if (discoveredUserItem.interestCount > 1) {
				findViewById<TextView>(R.id.interestCount).setText("+${discoveredUserItem.interestCount - 1}")
				findViewById<TextView>(R.id.interestCount).visible()
			} else {
				findViewById<TextView>(R.id.interestCount).gone()
			}

			// Being in contacts takes precedence over a sent request. The relationship text is set
			// in every branch, and a sent request still uses the not-in-contacts string.
			if (discoveredUserItem.isInContacts) {
				findViewById<LinearLayout>(R.id.inContactsPanel).visible()
				findViewById<LinearLayout>(R.id.requestSentPanel).gone()
				findViewById<TextView>(R.id.relationshipState).setText(this@DiscoveredUsersAdapter.context.getString(com.telratix.loopdmodules.R.string.in_contacts))
			} else if (discoveredUserItem.isRequestSent) {
				findViewById<LinearLayout>(R.id.inContactsPanel).gone()
				findViewById<LinearLayout>(R.id.requestSentPanel).visible()
				findViewById<TextView>(R.id.relationshipState).setText(this@DiscoveredUsersAdapter.context.getString(com.telratix.loopdmodules.R.string.not_in_contacts))
			} else {
				findViewById<LinearLayout>(R.id.inContactsPanel).gone()
				findViewById<LinearLayout>(R.id.requestSentPanel).gone()
				findViewById<TextView>(R.id.relationshipState).setText(this@DiscoveredUsersAdapter.context.getString(com.telratix.loopdmodules.R.string.not_in_contacts))
			}
		}

		return view
	}

	/**
	 * The holder only wraps the card view, and its presence as the tag marks the card as reusable.
	 */
	inner class DiscoverListAdapterGridItemViewHolder(val view: View)
}
