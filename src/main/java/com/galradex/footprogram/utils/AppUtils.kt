/*
 * Inflates a layout resource through the context's LayoutInflater; by default the view is not
 * attached to a parent.
 */
package com.galradex.footprogram.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflate any layout given a context
 */
fun inflate(context: Context, viewId: Int, parent: ViewGroup? = null, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(viewId, parent, attachToRoot)
}
