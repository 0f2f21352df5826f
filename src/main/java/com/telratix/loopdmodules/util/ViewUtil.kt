package com.telratix.loopdmodules.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ViewUtil {

    /**
     * A picture of the view as it is drawn now, its sides scaled by [compression] (0.5 gives half
     * the width and half the height).
     */
    fun getBitmapFromViewWithCompression(view: View, compression: Float): Bitmap {
        val bitmap = Bitmap.createBitmap(Math.max(1, (view.width * compression).toInt()),
                Math.max(1, (view.height * compression).toInt()), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(compression, compression)
        view.draw(canvas)
        return bitmap
    }
}
