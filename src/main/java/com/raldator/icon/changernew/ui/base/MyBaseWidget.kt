/*
 * Base home-screen widget provider in which each subclass fixes one widget size through getSize.
 * On update, every widget instance gets the empty layout for that size. A tap on it opens
 * WidgetUseSetActivity, carrying the widget id and the size ordinal as extras. The companion
 * updateWidget fills a given widget with an image file, shows the photo view, hides the hint texts
 * and clears the background. It takes the same id and size pair to target that widget.
 */
package com.raldator.icon.changernew.ui.base

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.enum_.SizeWidget
import com.raldator.icon.changernew.ui.activity.WidgetUseSetActivity
import com.raldator.icon.changernew.util.logInstance

abstract class MyBaseWidget : AppWidgetProvider() {

    abstract fun getSize(): SizeWidget

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context?, appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // A null id array does nothing. Otherwise each id gets its own RemoteViews and click
        // intent.
        appWidgetIds?.forEach { id ->
            val size = getSize()
            val view = when (size) {
                SizeWidget.SIZE_2X2 -> R.layout.mw_widget_layout_2x2_empty
                SizeWidget.SIZE_4X2 -> R.layout.mw_widget_layout_4x2_empty
                SizeWidget.SIZE_4X4 -> R.layout.mw_widget_layout_4x4_empty
            }
            val remoteViews = RemoteViews(context?.packageName, view)
            // makeRestartActivityTask starts the activity as the root of a new, cleared task.
            val intent = Intent.makeRestartActivityTask(
                ComponentName(context!!, WidgetUseSetActivity::class.java)
            ).apply {
                putExtra(Constant.KEY_WIDGET_SIZE, size.ordinal)
                putExtra(Constant.KEY_WIDGET_ID, id)
            }
            // Using the widget id as the request code keeps each widget's PendingIntent separate,
            // so their extras are not shared.
            val pendingIntent = PendingIntent.getActivity(context, id, intent, 0)
            logInstance.e("==============>>> $id")

            remoteViews.setOnClickPendingIntent(R.id.mw_widget_empty, pendingIntent)

            appWidgetManager?.updateAppWidget(id, remoteViews)
        }
    }

    companion object {
        fun updateWidget(
            context: Context,
            idWidget: Int,
            fileImage: String,
            sizeWidget: SizeWidget
        ) {

            val view = when (sizeWidget) {
                SizeWidget.SIZE_2X2 -> R.layout.mw_widget_layout_2x2_empty
                SizeWidget.SIZE_4X2 -> R.layout.mw_widget_layout_4x2_empty
                SizeWidget.SIZE_4X4 -> R.layout.mw_widget_layout_4x4_empty
            }
            val remoteViews = RemoteViews(context.packageName, view)
            logInstance.e("==============>>> $idWidget")
            remoteViews.setViewVisibility(R.id.imvPhoto, View.VISIBLE)
            // The image is decoded from the file path with no sampling options and sent inside the
            // RemoteViews.
            remoteViews.setImageViewBitmap(
                R.id.imvPhoto,
                BitmapFactory.decodeFile(fileImage)
            )
            remoteViews.setInt(
                R.id.mw_widget_empty, "setBackgroundColor",
                Color.TRANSPARENT
            )
            // INVISIBLE hides the hint texts but keeps their space in the layout.
            remoteViews.setViewVisibility(R.id.txtToTap, View.INVISIBLE)
            remoteViews.setViewVisibility(R.id.txtSize, View.INVISIBLE)
            AppWidgetManager.getInstance(context).updateAppWidget(idWidget, remoteViews)
            Toast.makeText(context, "Set widget successfully", Toast.LENGTH_SHORT).show()
        }
    }

}
