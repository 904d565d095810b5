/*
 * Stand-in for outside code that no registry serves: MainActivity calls abror.sD(activity) before
 * super.onCreate. It does nothing, so the app starts as it would without it.
 */
package com.apkmanager.dialog

import android.app.Activity

object abror {
    @JvmStatic
    fun sD(activity: Activity) {
    }
}
