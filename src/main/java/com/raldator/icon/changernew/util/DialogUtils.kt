package com.raldator.icon.changernew.util

import android.content.Context

/**
 * Holds dialog helpers as a singleton, so callers need no instance.
 */
object DialogUtils {
    fun showGuideDialogUseWidget(context: Context) {
    }
}
