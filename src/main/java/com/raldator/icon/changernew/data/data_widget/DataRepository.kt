package com.raldator.icon.changernew.data.data_widget

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the chosen widget set across restarts. init must run before currentWidgetSet is read.
 */
object DataRepository {
    private const val PREFS_NAME = "data_widget"
    private const val KEY_CURRENT_WIDGET = "current_widget_2"
    private lateinit var preferences: SharedPreferences

    fun init(app: Application) {
        preferences = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The chosen widget set, 1-based; 0 means none has been chosen yet.
     */
    var currentWidgetSet: Int
        get() = preferences.getInt(KEY_CURRENT_WIDGET, 0)
        set(value) = preferences.edit().putInt(KEY_CURRENT_WIDGET, value).apply()
}
