/*
 * Contract for a share dialog's host: it shares to a chosen app package, optionally with a
 * destination id, and gets completion and destination-selection callbacks.
 */
package com.norvivel.thryll_users.deeplinking.Interfaces

import android.content.pm.ResolveInfo

interface ShareDialogActionListener {
    interface ShareCompletedCallback {
        fun onShareCompleted(packageName: String?)
    }

    interface ShareSelectedCallback{
        fun onDestinationSelected(item :Int)
    }

    fun shareTo(packageName: String, resolveInfo: ResolveInfo?)

    fun shareTo(packageName: String, resolveInfo: ResolveInfo?, destID: Int)
}
