// Stand-in for the Anko library (not served): the two calls that the app makes, written from them.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Runs the block on a background thread, with the receiver as its this. */
fun <T> T.doAsync(task: T.() -> Unit) {
    Thread { task() }.start()
}

/** Runs the block on the main thread. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    Handler(Looper.getMainLooper()).post { f() }
}
