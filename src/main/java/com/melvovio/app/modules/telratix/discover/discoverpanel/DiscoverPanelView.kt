/*
 * Declares what a Mosby presenter can ask of the discover panel screen: images, device location,
 * animation, avatars, Bluetooth, toasts and leaving the panel.
 */
package com.melvovio.app.modules.telratix.discover.discoverpanel

import android.graphics.Bitmap
import android.widget.Toast
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.telratix.loopdmodules.util.LocationGetter

interface DiscoverPanelView : MvpView {

    fun loadBitmap(url: String, width: Int, height: Int, timeout: Long): Bitmap?
    fun getDeviceLocation(callback: LocationGetter.LocationResult)
    fun navigateToDiscoverPage()
    fun closePanel()
    fun stopDiscoveringAnimation()
    fun startDiscoveringAnimation()
    fun putAvatarsToScreen(avatarBitmaps: List<Bitmap>, delay: Long)
    fun requestEnableBluetooth(callback: (isEnabled: Boolean) -> Unit)
    /**
     * Both text and resId default to null, so a caller gives one of them; duration defaults to
     * Toast.LENGTH_SHORT.
     */
    fun showToast(text: String? = null, resId: Int? = null, duration: Int = Toast.LENGTH_SHORT, vararg strParams: Any)

}
