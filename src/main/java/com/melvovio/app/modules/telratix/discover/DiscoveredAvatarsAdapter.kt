/*
 * Array adapter that shows each discovered attendee as a round avatar image. It reuses a
 * convertView only when the view carries a holder tag, clears the image, and then either loads the
 * avatar URL with Glide or shows the default profile drawable.
 */
package com.melvovio.app.modules.telratix.discover

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.telratix.loopdmodules.util.GenericArrayAdapter
import com.telratix.loopdmodules.util.inflate
import com.melvovio.app.modules.telratix.discover.viewmodel.DiscoveredAttendeeItem
import com.melvovio.nbcuus300000594.R

class DiscoveredAvatarsAdapter(context: Context, discoverItemList: MutableList<DiscoveredAttendeeItem>)
	: GenericArrayAdapter<DiscoveredAttendeeItem>(context, discoverItemList) {
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		// A view without a tag is not treated as one of this adapter's rows, so a new row is
		// inflated and tagged.
		val view: View = if (convertView == null || convertView.tag == null) {
			val newView = context.inflate(R.layout.telratix_discovered_avatar_item, parent)
			newView.tag = ContactGridItemViewHolder(newView)

			newView
		} else {
			convertView
		}

		val holder = view.tag as ContactGridItemViewHolder
		val discoverItem = getItem(position)

		with(holder.view) {
			// The image is reset first so that a recycled row does not keep the previous
			// attendee's avatar while the new image loads.
			findViewById<ImageView>(R.id.avatarImage).setImageResource(android.R.color.transparent)
			// getItem must return non-null here. A null avatar skips Glide and shows the default
			// image directly.
			if (discoverItem!!.avatar != null) {
				Glide.with(this@DiscoveredAvatarsAdapter.context)
					.load(discoverItem!!.avatar)
					.apply(RequestOptions()
						.placeholder(com.telratix.loopdmodules.R.drawable.default_profile_image)
						.error(com.telratix.loopdmodules.R.drawable.default_profile_image)
						.circleCrop())
					.transition(DrawableTransitionOptions.withCrossFade(300))
					.into(findViewById<ImageView>(R.id.avatarImage))
			} else {
				findViewById<ImageView>(R.id.avatarImage).setImageResource(com.telratix.loopdmodules.R.drawable.default_profile_image)
			}
		}

		return view
	}

	/**
	 * The holder only wraps the row view, and its presence as the tag marks the row as reusable.
	 */
	inner class ContactGridItemViewHolder(val view: View)
}
