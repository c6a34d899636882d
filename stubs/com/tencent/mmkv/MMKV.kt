// Stand-in for MMKV (com.tencent:mmkv). The registry serves it, but its native library is built for
// Android devices only and does not load on the JVM, so this file keeps the members this app calls
// for real in the platform's SharedPreferences (file "mmkv_default").
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

/**
 * A key-value store kept across restarts. Reads see a write at once; the write reaches disk in the
 * background.
 */
class MMKV private constructor(private val preferences: SharedPreferences) {

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    /** Null when nothing is stored under [key]. */
    fun decodeString(key: String): String? = preferences.getString(key, null)

    fun encode(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        private const val DEFAULT_NAME = "mmkv_default"

        @Volatile
        private var appContext: Context? = null

        /** Must run before [defaultMMKV]. */
        @JvmStatic
        fun initialize(context: Context) {
            appContext = context.applicationContext ?: context
        }

        /**
         * The default store. Throws IllegalStateException when [initialize] has not run.
         */
        @JvmStatic
        fun defaultMMKV(): MMKV {
            val context = appContext ?: throw IllegalStateException("MMKV.initialize() was not called")
            return MMKV(context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE))
        }
    }
}
