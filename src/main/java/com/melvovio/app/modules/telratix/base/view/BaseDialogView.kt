/*
 * Declares one view method, whose text and resId both default to null.
 */
package com.melvovio.app.modules.telratix.base.view

interface BaseDialogView {
    fun showCroutonWithVibrate(text: String? = null, resId: Int? = null, vararg strParams: Any)
}
