/*
 * Abstract ArrayAdapter base typed over non-null items; it passes resource id 0, so subclasses
 * build their own item views.
 */
package com.telratix.loopdmodules.util

import android.content.Context
import android.widget.ArrayAdapter

abstract class GenericArrayAdapter<I : Any>(context: Context, objects: List<I>) : ArrayAdapter<I>(context, 0, objects)
