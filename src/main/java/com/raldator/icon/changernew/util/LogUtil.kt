package com.raldator.icon.changernew.util

import android.util.Log

/**
 * Writes every message under one tag, so the app's lines can be filtered with a single logcat
 * filter. The shared instance is logInstance.
 */
class LogUtil {

    /**
     * Logs at error level. Callers use this level for plain tracing too, so it is not only for
     * failures.
     */
    fun e(message: String) {
        Log.e(TAG, message)
    }

    /**
     * Logs at debug level.
     */
    fun d(message: String) {
        Log.d(TAG, message)
    }

    companion object {
        private const val TAG = "IconChanger"
    }
}
