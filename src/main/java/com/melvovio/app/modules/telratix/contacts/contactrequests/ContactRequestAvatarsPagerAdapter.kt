/*
 * Pages through contact-request avatars in a ViewPager, keeping one pre-inflated item view per
 * request in a list that runs parallel to the request list. updateItemList rebuilds the view list
 * and notifies the pager. instantiateItem binds a request's avatar and click handler into its
 * cached view and adds that view. removeView drops one entry from both lists while the pager is
 * detached. getItemPosition finds views in the cached list, so pages whose views were removed are
 * dropped on refresh.
 */
package com.melvovio.app.modules.telratix.contacts.contactrequests

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.telratix.loopdmodules.util.DebouncedOnClickListener
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.telratix.loopdmodules.util.inflate
import com.melvovio.app.modules.telratix.contacts.contactrequests.viewmodel.ContactRequestItem
import com.melvovio.app.utils.LO
import com.melvovio.nbcuus300000594.R

class ContactRequestAvatarsPagerAdapter(private val context: Context,
                                            contactRequestItemList: List<ContactRequestItem>) : PagerAdapter() {

    private var contactRequestItemList: List<ContactRequestItem> = ArrayList()
    /**
     * Index i holds the view for contactRequestItemList[i], so both lists must change together;
     * getCount reads the size of this one.
     */
    private val pagerItemViewList = ArrayList<View>()
    /**
     * Receives the position of the tapped page; while it is null, taps do nothing.
     */
    var avatarPagerItemClickListener: ((Int) -> Unit)? = null

    init {
        updateItemList(contactRequestItemList)
    }

    private fun initViewList() {
        pagerItemViewList.clear()
        // For an empty list the range 0..-1 is empty, so no views are inflated and getCount
        // returns 0.
        for(i in 0..contactRequestItemList.size - 1) {
            pagerItemViewList.add(context.inflate(R.layout.telratix_contact_requests_avatar_list_item))
        }
    }

    override fun getCount(): Int {
        return pagerItemViewList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Pages are identified by the view itself, because instantiateItem returns that view as
        // the page object.
        return view === `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(pagerItemViewList.get(position))
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any? {
        if(position >= contactRequestItemList.size) {
            return null
        }

        val contactItem = contactRequestItemList.get(position)
        val itemViewInstance = pagerItemViewList.get(position)

        updateLayout(itemViewInstance, contactItem, position)

        container.addView(itemViewInstance, 0)
        return itemViewInstance
    }

    private fun updateLayout(itemView: View, contactItem: ContactRequestItem, position: Int) {

        // A null URL skips Glide and sets the default image directly; a failed load shows the same
        // image through error().
        if (contactItem.authorAvatarImageUrl != null) {

            val options = RequestOptions()
                    .placeholder(com.telratix.loopdmodules.R.drawable.default_profile_image)
                    .error(com.telratix.loopdmodules.R.drawable.default_profile_image)
                    .circleCrop()

            Glide.with(itemView.findViewById<ImageView>(R.id.avatarImage).context)
                    .load(contactItem.authorAvatarImageUrl)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(itemView.findViewById<ImageView>(R.id.avatarImage))
        } else {
            itemView.findViewById<ImageView>(R.id.avatarImage).setImageResource(com.telratix.loopdmodules.R.drawable.default_profile_image)
        }

        // The listener is replaced on every bind and captures the position at bind time, so after
        // removeView the pages must be bound again for the positions to stay correct.
        itemView.findViewById<ImageView>(R.id.avatarImage).setOnClickListener(object: DebouncedOnClickListener(300) {
            override fun onDebouncedClick(v: View) {
                avatarPagerItemClickListener?.invoke(position)
            }
        })

        ViewThemeHelper.changeViewBackgroundColor(
                itemView.findViewById<View>(R.id.selectedBackgroundView),
                LO.getLo("buttonBackgroundColor"))
    }

    /**
     * The list is stored by reference, not copied; removeView later casts it to MutableList and
     * calls removeAt, which throws for a read-only list.
     */
    fun updateItemList(contactRequestItemList: List<ContactRequestItem>) {
        this.contactRequestItemList = contactRequestItemList
        initViewList()
        notifyDataSetChanged()
    }

    fun removeView(pager: ViewPager, position: Int) {
        // Detaching and then reattaching the adapter makes the pager discard its pages and
        // instantiate them again from the shortened lists, so every page is rebound with its new
        // position.
        pager.adapter = null
        (contactRequestItemList as MutableList<ContactRequestItem>).removeAt(position)
        pagerItemViewList.removeAt(position)
        pager.adapter = this
    }

    fun getView(position: Int): View {
        return pagerItemViewList.get(position)
    }

    override fun getItemPosition(`object`: Any?): Int {
        // A view still in the cache keeps its current index; a view no longer there returns
        // POSITION_NONE, so the pager removes that page.
        val index = pagerItemViewList.indexOf(`object`)

        if (index == -1)
            return POSITION_NONE
        else
            return index
    }

}
