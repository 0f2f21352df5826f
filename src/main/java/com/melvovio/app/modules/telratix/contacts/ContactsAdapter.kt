/*
 * Feeds a RecyclerView with contact cells, optionally preceded by one header row that shows the
 * pending request count. The header exists only while contactRequestCount is above zero, and it
 * shifts every contact position down by one. Cell taps, delete taps and header taps are pushed
 * into PublishSubjects that callers reach through the three observable getters. The caller sets
 * items and contactRequestCount and must notify the adapter itself, because nothing here does.
 */
package com.melvovio.app.modules.telratix.contacts

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.telratix.loopdmodules.util.gone
import com.telratix.loopdmodules.util.inflate
import com.telratix.loopdmodules.util.invisible
import com.telratix.loopdmodules.util.visible
import com.melvovio.app.modules.telratix.contacts.viewmodel.ContactItem
import com.melvovio.app.utils.LO
import com.melvovio.nbcuus300000594.R

import kotlinx.android.synthetic.main.telratix_contact_grid_item.view.*

import rx.Observable
import rx.subjects.PublishSubject

class ContactsAdapter(val context: Context) : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {

    /**
     * PublishSubject delivers only to current subscribers, so a tap made before anyone subscribes
     * is lost.
     */
    private val onClickSubject = PublishSubject.create<ContactItem>()
    /**
     * Emits the request count that was bound into the header when it was tapped.
     */
    private val onRequestsClickSubject = PublishSubject.create<Int>()
    private val onDeleteSubject = PublishSubject.create<ContactItem>()
    /**
     * A null list counts as empty, and it can then yield at most the header row, so getContactItem
     * is never reached with null items.
     */
    var items: List<ContactItem>? = null
    /**
     * Zero or a negative value hides the header row.
     */
    var contactRequestCount = 0

    /**
     * Theming runs once here, when the view is created, so it carries over to every later bind of
     * a recycled holder. An unknown view type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ContactViewHolder {
        val viewHolder: ContactViewHolder
        if (viewType == TYPE_CONTACT_REQUESTS_HEADER) {
            viewHolder = ContactViewHolder(context.inflate(R.layout.telratix_relationship_request_header, parent))
        } else if (viewType == TYPE_CONTACTS) {
            val view = context.inflate(R.layout.telratix_contact_grid_item, parent)
            viewHolder = ContactViewHolder(view)
        } else {
            throw RuntimeException("Unexpected view type")
        }
        initViewTheme(viewType, viewHolder)
        return viewHolder
    }

    private fun initViewTheme(viewType: Int, viewHolder: ContactViewHolder) {
        if (viewType == TYPE_CONTACT_REQUESTS_HEADER) {
            initHeaderViewTheme(viewHolder)
        } else if (viewType == TYPE_CONTACTS) {
            initContactViewTheme(viewHolder)
        } else {
            throw RuntimeException("Unexpected view type")
        }
    }

    private fun initHeaderViewTheme(viewHolder: ContactViewHolder) {
        // The banner takes the same color key that the contact cells use for their line, interest
        // views and data background.
        ViewThemeHelper.changeViewColor(viewHolder.view, LO.getLo("buttonBackgroundColor"), R.id.bannerLayout)
        ViewThemeHelper.initViewThemeById("DARK", viewHolder.view, R.id.requestButton, R.id.requestAmountLabel)
    }

    private fun initContactViewTheme(viewHolder: ContactViewHolder) {
        ViewThemeHelper.initViewThemeById("LIGHT", viewHolder.view, R.id.dataLayout, R.id.firstname, R.id.lastname, R.id.title, R.id.company)
        ViewThemeHelper.changeViewColor(viewHolder.view, LO.getLo("buttonBackgroundColor"), R.id.line, R.id.firstInterest, R.id.interestCount)
        ViewThemeHelper.initViewThemeById("DARK", viewHolder.view, R.id.deleteText, R.id.deleteIcon, R.id.checkedPanel)
        ViewThemeHelper.changeViewBackgroundColor(viewHolder.view, LO.getLo("buttonBackgroundColor"), R.id.dataLayout)
    }

    override fun getItemCount(): Int {
        // Example: 5 items and 3 requests gives 6 rows; null items and 2 requests gives 1 row,
        // which is the header alone.
        var count = if (items == null) 0 else items!!.size
        if (hasContactRequests()) {
            count++
        }
        return count
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == TYPE_CONTACT_REQUESTS_HEADER) {
            bindContactRequestHeaderView(holder, contactRequestCount)
        } else if (viewType == TYPE_CONTACTS) {
            val contact = getContactItem(position)
            bindContactItemView(holder, contact)
        }
    }

    // Offsets the index of the recycler view by one if the contact request
    // header is visible. This way we still have direct index access to the
    // list when this function is invoked with the bindViewHolder method.
    private fun getContactItem(position: Int): ContactItem {
        // Example: with the header present, position 3 reads items[2].
        return if (hasContactRequests()) {
            items!![position - 1]
        } else {
            items!![position]
        }
    }

    /**
     * The parameter shadows the field, and the listener captures this value, so a tap emits the
     * count as of the last bind.
     */
    private fun bindContactRequestHeaderView(holder: ContactViewHolder, contactRequestCount: Int) {
        val tvRequestCount = holder.view.findViewById<TextView>(R.id.requestAmount)
        tvRequestCount.text = contactRequestCount.toString()

        holder.view.setOnClickListener { onRequestsClickSubject.onNext(contactRequestCount) }
    }

    private fun bindContactItemView(holder: ContactViewHolder, contactItem: ContactItem) {

        if (contactItem.isEditPanelVisible) {
            holder.view.checkedPanel.visible()
        } else {
            holder.view.checkedPanel.gone()
        }

        // Every text field is rewritten on each bind, and null values become empty strings, so a
        // recycled cell never keeps the previous contact's text.
        holder.view.firstname.text = contactItem.firstName
        if (contactItem.lastName != null) {
            holder.view.lastname.text = contactItem.lastName
        } else {
            holder.view.lastname.text = ""
        }
        if (contactItem.title != null) {
            holder.view.title.text = contactItem.title
        } else {
            holder.view.title.text = ""
        }
        if (contactItem.company != null) {
            holder.view.company.text = contactItem.company
        } else {
            holder.view.company.text = ""
        }
        // invisible rather than gone keeps the interest area's space, so cells with and without
        // interests keep the same layout.
        if (contactItem.firstInterest != null) {
            holder.view.firstInterest.text = contactItem.firstInterest
            holder.view.firstInterest.visible()
            holder.view.interestLayout.visible()
        } else {
            holder.view.firstInterest.invisible()
            holder.view.interestLayout.invisible()
        }
        // The first interest is shown by name and the rest as a count. Example: interestCount 3
        // shows "+2"; a value of 1 or less hides the label.
        if (contactItem.interestCount > 1) {
            val count = contactItem.interestCount - 1
            holder.view.interestCount.text = "+$count"
            holder.view.interestCount.visible()
        } else {
            holder.view.interestCount.gone()
        }

        // Clearing the pending Glide request and blanking the image stops a slow earlier load from
        // landing in this recycled cell.
        Glide.with(context).clear(holder.view.avatarImage)
        holder.view.avatarImage.setImageResource(android.R.color.transparent)
        if (contactItem.avatarImageUrl != null) {
            // The default profile image stands in while loading and on error; the loaded image is
            // circle-cropped and cross-fades in over 300 ms.
            val options = RequestOptions()
                    .placeholder(com.telratix.loopdmodules.R.drawable.default_profile_image)
                    .error(com.telratix.loopdmodules.R.drawable.default_profile_image)
                    .circleCrop()

            Glide.with(context)
                    .load(contactItem.avatarImageUrl)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(holder.view.avatarImage)
        } else {
            holder.view.avatarImage.setImageResource(com.telratix.loopdmodules.R.drawable.default_profile_image)
        }


        if (contactItem.isEditPanelVisible) {
            holder.view.checkedPanel.visible()
        } else {
            holder.view.checkedPanel.gone()
        }

        // Listeners are replaced on every bind so they capture the item currently shown in this
        // holder.
        holder.view.setOnClickListener(View.OnClickListener {
            onClickSubject.onNext(contactItem)
        })
        holder.view.deleteIcon.setOnClickListener(View.OnClickListener {
            onDeleteSubject.onNext(contactItem)
        })
        // The flag is stored on the item so the edit panel survives rebinding. Returning true
        // consumes the long press.
        holder.view.setOnLongClickListener(View.OnLongClickListener {
            contactItem.isEditPanelVisible = true
            holder.view.checkedPanel.visible()
            true
        })
        // Clears the same flag the long press sets, so a later bind hides the panel.
        holder.view.closeButton.setOnClickListener(View.OnClickListener {
            contactItem.isEditPanelVisible = false
            holder.view.checkedPanel.gone()
        })
    }

    /**
     * Only position 0 can be the header, and only while requests exist.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 && hasContactRequests()) {
            return TYPE_CONTACT_REQUESTS_HEADER
        } else {
            return TYPE_CONTACTS
        }
    }

    fun hasContactRequests(): Boolean {
        return contactRequestCount > 0
    }
    /**
     * asObservable hides the subject, so subscribers can listen but cannot emit.
     */
    fun getClickObservable(): Observable<ContactItem> {
        return onClickSubject.asObservable()
    }

    fun getRequestsClickObservable(): Observable<Int> {
        return onRequestsClickSubject.asObservable()
    }

    fun getDeleteObservable(): Observable<ContactItem> {
        return onDeleteSubject.asObservable()
    }

    companion object {
        const val TYPE_CONTACT_REQUESTS_HEADER = 0
        const val TYPE_CONTACTS = 1
    }

    /**
     * Holds the inflated root view; every bind looks up its child views through it.
     */
    inner class ContactViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
