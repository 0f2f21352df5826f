package com.telratix.loopdmodules.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A text view whose letters stand apart by the spacing set, in hundredths of the text size.
 */
class LetterSpacingTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    fun setSpacing(spacing: Float) {
        letterSpacing = spacing / 100
    }
}
