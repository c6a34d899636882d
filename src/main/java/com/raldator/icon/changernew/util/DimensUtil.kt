package com.raldator.icon.changernew.util

import android.content.res.Resources

/**
 * Converts with the system display metrics, so no Context is needed and the result does not
 * follow a per-activity density override.
 */
object DimensUtil {

    /**
     * Rounds to the nearest pixel, e.g. 15dp at density 2.75 gives 41px.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }
}
