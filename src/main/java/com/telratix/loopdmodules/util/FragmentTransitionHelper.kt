/*
 * The fragment calls onViewCreated, which lays an ImageView of the old screen over its view and
 * plays the shrink. startExitAnimation later shows a new picture in that same view and plays the
 * growth back. Both go through animate, which moves scale and translation together. The
 * duringTransition flag is only stored here, for callers to set and read.
 */
package com.telratix.loopdmodules.util

import android.graphics.Bitmap
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorSet
import com.nineoldandroids.animation.ObjectAnimator

/**
 * Opens a fragment from a picture of the screen it came from and closes it back into it. The
 * picture, [bitmap] taken at [scale] of the screen's size, first covers the fragment's view (a
 * FrameLayout) at full size, then shrinks to [widthAfterAnimation] x [heightAfterAnimation] px,
 * moved [transitionX], [transitionY] px from the centre, in [duration] ms; the exit runs backwards.
 */
class FragmentTransitionHelper(private val fragment: Fragment,
                               private val bitmap: Bitmap,
                               private val scale: Float,
                               private val widthAfterAnimation: Int,
                               private val heightAfterAnimation: Int,
                               private val transitionX: Int,
                               private val transitionY: Int,
                               private val duration: Int) {

    /**
     * Null until onViewCreated runs; startExitAnimation does nothing while it is null.
     */
    var transitionImageView: View? = null
        private set
    private var enterAnimationListener: Animator.AnimatorListener? = null
    private var duringTransition = false

    fun setEnterAnimationListener(listener: Animator.AnimatorListener) {
        enterAnimationListener = listener
    }

    fun setIsDuringTransition(isDuringTransition: Boolean) {
        duringTransition = isDuringTransition
    }

    fun isDuringTransition() = duringTransition

    fun onViewCreated(view: View) {
        val image = ImageView(fragment.context)
        // The view is sized back to screen size (bitmap size / scale), e.g. a 135x240 bitmap at
        // scale 0.125 gives 1080x1920 px, centred, and FIT_XY stretches the bitmap over it; the
        // fragment's view must be a ViewGroup.
        image.scaleType = ImageView.ScaleType.FIT_XY
        image.setImageBitmap(bitmap)
        (view as ViewGroup).addView(image, FrameLayout.LayoutParams((bitmap.width / scale).toInt(),
                (bitmap.height / scale).toInt(), Gravity.CENTER))
        transitionImageView = image
        animate(image, false, enterAnimationListener)
    }

    fun startExitAnimation(bitmap: Bitmap, listener: Animator.AnimatorListener?) {
        // Without onViewCreated first this returns and the listener is never called.
        val image = transitionImageView as ImageView? ?: return
        image.setImageBitmap(bitmap)
        image.visibility = View.VISIBLE
        animate(image, true, listener)
    }

    private fun animate(image: View, toFullSize: Boolean, listener: Animator.AnimatorListener?) {
        val full = floatArrayOf(1f, 1f, 0f, 0f)
        // Uses the constructor's bitmap, not the exit one, so the factors match the view sized in
        // onViewCreated: with a 135x240 bitmap, scale 0.125 and a 270x480 target, scaleX =
        // 270*0.125/135 = 0.25 and scaleY = 480*0.125/240 = 0.25.
        val small = floatArrayOf(widthAfterAnimation * scale / bitmap.width, heightAfterAnimation * scale / bitmap.height,
                transitionX.toFloat(), transitionY.toFloat())
        val from = if (toFullSize) small else full
        val to = if (toFullSize) full else small
        val animators = listOf("scaleX", "scaleY", "translationX", "translationY")
                .mapIndexed { i, property -> ObjectAnimator.ofFloat(image, property, from[i], to[i]) as Animator }
        val set = AnimatorSet()
        set.playTogether(animators)
        set.duration = duration.toLong()
        listener?.let { set.addListener(it) }
        set.start()
    }
}
