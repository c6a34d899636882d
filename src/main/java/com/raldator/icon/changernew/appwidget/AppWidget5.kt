/*
 * Home-screen widget that shows image widget_5 of the current widget set from assets in its own
 * layout, widget_icon5, and opens MainActivity on tap. onUpdate renders each id through
 * updateAppWidget, which reads DataRepository.currentWidgetSet at that moment, so a new set
 * appears only after another update.
 */
package com.raldator.icon.changernew.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.data_widget.DataRepository
import com.raldator.icon.changernew.ui.activity.MainActivity
import com.raldator.icon.changernew.ui.extension.getBitmapFromAsset

/**
 * Implementation of App Widget functionality.
 */
class AppWidget5 : AppWidgetProvider() {
    /**
     * Just forwards; the base class dispatches update broadcasts to onUpdate.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
    }
    /**
     * Builds fresh views per id with the same image and tap target for all.
     */
    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ) {
        // Construct the RemoteViews object
        val views: RemoteViews =
            RemoteViews(context.packageName, R.layout.widget_icon5)
        // For example, currentWidgetSet = 3 gives "Widget/widget3/widget_5.webp".
        val bmp=context.getBitmapFromAsset("Widget/widget${DataRepository.currentWidgetSet}/widget_5.webp")
        views.setImageViewBitmap(R.id.iv_app,bmp)
        val openMainApp = Intent(context, MainActivity::class.java)
        // Request code 0 and an identical intent make all instances share one PendingIntent.
        val pendingIntent = PendingIntent.getActivity(context, 0, openMainApp, 0)
        views.setOnClickPendingIntent(R.id.iv_app, pendingIntent);
        // Replaces the whole displayed layout for this id.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?,
    ) {
        // Every id gets the views. A null array or context throws at !!.
        for (appWidgetId in appWidgetIds!!) {
            updateAppWidget(context!!, appWidgetManager!!, appWidgetId)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
