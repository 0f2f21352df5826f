/*
 * Runs a discovery panel under a Mosby MVP presenter. onCreate builds a Dagger component, which
 * createPresenter then draws from; onViewCreated starts three endlessly rotating rings and asks
 * the presenter to load data. The presenter drives the screen back through the DiscoverPanelView
 * calls: it fetches bitmaps through Glide, places up to three avatars at random points on the
 * rings, asks the user to turn on Bluetooth, gets the device location, and opens the discover
 * dialog. It can also signal completion through the subject handed to newInstance. The ring
 * animators exist only between onViewCreated and onDestroyView.
 */
package com.melvovio.app.modules.telratix.discover.discoverpanel

import android.animation.ObjectAnimator
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.LocationGetter
import com.telratix.loopdmodules.util.RxPermissionsModule
import com.melvovio.app.modules.telratix.discover.DiscoverFragment
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.nbcuus300000594.R
import rx.subjects.PublishSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit

class DiscoverPanelFragment : MvpFragment<DiscoverPanelView, DiscoverPanelPresenter>(), DiscoverPanelView {

    /**
     * Set only by newInstance and emitted on only by closePanel; if the fragment was built any
     * other way it stays null and closePanel does nothing.
     */
    private var discoverPanelCompletedSubject: PublishSubject<Void>? = null

    private lateinit var fragmentUtil: FragmentUtil
    private lateinit var discoverPanelComponent: DiscoverPanelComponent

    private lateinit var rootView: View
    private lateinit var progressBarAnimator1: ObjectAnimator
    private lateinit var progressBarAnimator2: ObjectAnimator
    private lateinit var progressBarAnimator3: ObjectAnimator

    /**
     * Holds the pending callback from requestEnableBluetooth until onActivityResult handles it,
     * after which it is cleared so it fires at most once.
     */
    private var enableBluetoothCallback: ((enabled: Boolean) -> Unit)? = null

    companion object {
        const val TAG = "DiscoverPanelFragment"

        /**
         * Milliseconds per full ring turn.
         */
        const val PROGRESS_BAR_ROTATION_DURATION: Long = 2000

        // Request codes
        private val REQUEST_ENABLE_BT = 1

        /**
         * Avatar sizes per ring level, turned into pixels in addAvatar; level 0 gets the largest,
         * and every level above 1 uses the level 2 size.
         */
        private val AVATAR_SIZE_LEVEL_0_IN_DP: Float = 40F
        private val AVATAR_SIZE_LEVEL_1_IN_DP: Float = 35F
        private val AVATAR_SIZE_LEVEL_2_IN_DP: Float = 30F


        fun newInstance(discoverPanelCompletedSubject: PublishSubject<Void>): DiscoverPanelFragment {
            val discoverPanelFragment = DiscoverPanelFragment()
            discoverPanelFragment.discoverPanelCompletedSubject = discoverPanelCompletedSubject
            return discoverPanelFragment
        }
    }


    /**
     * Needs both context and activity, so it may only run once the fragment is attached; the !!
     * calls throw otherwise.
     */
    private fun injectDependencies() {
        discoverPanelComponent = DaggerDiscoverPanelComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .discoverPanelModule(DiscoverPanelModule(context!!))
                .userServiceModule(UserServiceModule(context!!))
                .realmHandlerModule(RealmHandlerModule(context!!))
                .tcDbServiceModule(TcDbServiceModule(context!!))
                .rxPermissionsModule(RxPermissionsModule(activity!!))
                .build()

        fragmentUtil = discoverPanelComponent.fragmentUtil()
    }

    /**
     * Reads the lateinit component, so it would throw if called before injectDependencies has run.
     */
    override fun createPresenter(): DiscoverPanelPresenter {
        return discoverPanelComponent.presenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the component already exists when base-class lifecycle
        // code asks for the presenter.
        injectDependencies()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_discover_panel, container, false)

        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The animators must exist before loadData, because the presenter may call
        // stopDiscoveringAnimation in response.
        initViews()

        presenter.loadData()
    }

    fun initViews() {
        initProgressBarAnimations()
        startDiscoveringAnimation()
    }

    /* UI Methods */
    private fun initProgressBarAnimations() {
        // Rings 1 and 3 turn clockwise and ring 2 turns counter-clockwise, so neighbouring rings
        // spin in opposite directions.
        progressBarAnimator1 = ObjectAnimator.ofFloat(rootView.findViewById<ImageView>(R.id.progressBar1), "rotation", 0f, 360f)
        progressBarAnimator2 = ObjectAnimator.ofFloat(rootView.findViewById<ImageView>(R.id.progressBar2), "rotation", 0f, -360f)
        progressBarAnimator3 = ObjectAnimator.ofFloat(rootView.findViewById<ImageView>(R.id.progressBar3), "rotation", 0f, 360f)

        initProgressBarAnimations(progressBarAnimator1)
        initProgressBarAnimations(progressBarAnimator2)
        initProgressBarAnimations(progressBarAnimator3)
    }

    /**
     * A linear interpolator with infinite repeats gives a constant speed with no easing at the
     * loop seam.
     */
    private fun initProgressBarAnimations(progressBarAnimator: ObjectAnimator) {
        progressBarAnimator.repeatCount = ObjectAnimator.INFINITE
        progressBarAnimator.interpolator = LinearInterpolator()
        progressBarAnimator.duration = PROGRESS_BAR_ROTATION_DURATION
    }

    override fun startDiscoveringAnimation() {
        progressBarAnimator1.start()
        progressBarAnimator2.start()
        progressBarAnimator3.start()
    }

    override fun stopDiscoveringAnimation() {
        // cancel leaves each ring at whatever angle it had reached.
        progressBarAnimator1.cancel()
        progressBarAnimator2.cancel()
        progressBarAnimator3.cancel()
    }

    override fun onDestroyView() {
        // Stops the infinite animators before the views they rotate are torn down.
        stopDiscoveringAnimation()
        super.onDestroyView()
    }

    /**
     * Blocks the calling thread until Glide delivers the bitmap or the timeout expires; timeout is
     * in seconds, and any failure, timeout included, yields null.
     */
    override fun loadBitmap(url: String, width: Int, height: Int, timeout: Long): Bitmap? {
        Timber.d("loadBitmap: $url")

        return try {
            Glide
                    .with(this)
                    .asBitmap()
                    .load(url)
                    .into(width, height)
                    .get(timeout, TimeUnit.SECONDS)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    override fun putAvatarsToScreen(avatarBitmaps: List<Bitmap>, delay: Long) {
        // Only the first three bitmaps are used. Bitmap i is posted after i*delay ms, so a delay
        // of 500 places them at 0, 500 and 1000 ms. Handler() binds to the calling thread's
        // looper.
        for (avatarBitmapIndex in avatarBitmaps.indices) {
            if (avatarBitmapIndex >= 3) {
                break
            }

            // A fresh val per iteration gives each runnable its own index.
            val levelToCheck = avatarBitmapIndex
            val postDelay = levelToCheck * delay

            Handler().postDelayed(Runnable {
                addAvatar(levelToCheck, avatarBitmaps[levelToCheck])
            }, postDelay)
        }
    }

    fun addAvatar(level: Int, avatarBitmap: Bitmap) {
        // First the activity needs to be 'connected'
        if (isAdded) {
            if (level == 0) {
                val avatarSize = GeneralUtil.convertDpToPixel(AVATAR_SIZE_LEVEL_0_IN_DP, context!!).toInt()
                addAvatar(rootView.findViewById<ImageView>(R.id.progressBar1), avatarBitmap, avatarSize, avatarSize)
            } else if (level == 1) {
                val avatarSize = GeneralUtil.convertDpToPixel(AVATAR_SIZE_LEVEL_1_IN_DP, context!!).toInt()
                addAvatar(rootView.findViewById<ImageView>(R.id.progressBar2), avatarBitmap, avatarSize, avatarSize)
            } else {
                val avatarSize = GeneralUtil.convertDpToPixel(AVATAR_SIZE_LEVEL_2_IN_DP, context!!).toInt()
                addAvatar(rootView.findViewById<ImageView>(R.id.progressBar3), avatarBitmap, avatarSize, avatarSize)
            }
        }
    }

    private fun addAvatar(circularView: View, avatarBitmap: Bitmap, avatarWidth: Int, avatarHeight: Int) {
        // Dependent on the level in which avatar is to be added, use a different radius of the container ring.
        val angle = Math.random() * 360
        // The avatar is placed on a circle of half the ring view's width, so the ring must already
        // be laid out.
        val radius: Double = (circularView.width / 2).toDouble()
        val avatarWidth = avatarWidth
        val avatarHeight = avatarHeight
        val avatarImage = createAvatarImageView(context!!, avatarWidth, avatarHeight, avatarBitmap)
        val avatarsContainer = rootView.findViewById<RelativeLayout>(R.id.avatarsContainer)
        addAvatarView(avatarsContainer, avatarImage, radius, angle)
    }

    /**
     * Glide loads the bitmap circle-cropped with a 300 ms crossfade.
     */
    private fun createAvatarImageView(context: Context, width: Int, height: Int, avatarBitmap: Bitmap): ImageView {
        val avatarImageView = ImageView(context)

        Glide.with(this)
                .load(avatarBitmap)
                .apply(RequestOptions().circleCrop())
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(avatarImageView)

        // The avatar's x and y temporarily hold its width and height; addAvatarView reads them to
        // centre the view before overwriting them with the real position.
        avatarImageView.x = width.toFloat()
        avatarImageView.y = height.toFloat()
        avatarImageView.layoutParams = ViewGroup.LayoutParams(width, height)
        return avatarImageView
    }

    private fun addAvatarView(parentView: ViewGroup, childView: View, radius: Double, angle: Double) {
        // Centre of the container plus the offset on the circle, minus half the avatar size.
        // Example: a 400x400 container, radius 100, an angle with cos 1 and sin 0, and a 40 px
        // avatar give x = 200+100-20 = 280 and y = 200+0-20 = 180.
        val xCoord = ((parentView.measuredWidth / 2)
                + (radius * Math.cos(angle)
                - (childView.x / 2)))
        val yCoord = ((parentView.measuredHeight / 2)
                + (radius * Math.sin(angle)
                - (childView.y / 2)))
        childView.x = xCoord.toFloat()
        childView.y = yCoord.toFloat()

        parentView.addView(childView)
    }

    /**
     * The callback is stored first, because the answer only arrives later through
     * onActivityResult.
     */
    override fun requestEnableBluetooth(callback: (enabled: Boolean) -> Unit) {
        enableBluetoothCallback = callback

        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_ENABLE_BT) {
           // Any result other than RESULT_CANCELED counts as Bluetooth enabled; other request
           // codes pass straight to super.
           if(resultCode == Activity.RESULT_CANCELED) {
               enableBluetoothCallback?.invoke(false)
           } else {
               enableBluetoothCallback?.invoke(true)
           }
            enableBluetoothCallback = null
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showToast(text: String?, resId: Int?, duration: Int, vararg strParams: Any) {
        GeneralUtil.showToast(context!!, text, resId, duration, *strParams)
    }

    override fun closePanel() {
        // A Void subject carries no value, so null is the only thing it can emit.
        discoverPanelCompletedSubject?.onNext(null)
    }

    override fun navigateToDiscoverPage() {
        // Opens the full discover page as a dialog through fragmentUtil.
        fragmentUtil.showDialogFragment(DiscoverFragment.newInstance(), DiscoverFragment.TAG)
    }

    override fun getDeviceLocation(callback: LocationGetter.LocationResult) {
        LocationGetter().getLocation(context, callback)
    }
}
