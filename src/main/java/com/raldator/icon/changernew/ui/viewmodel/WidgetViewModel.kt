package com.raldator.icon.changernew.ui.viewmodel

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.appwidget.AppWidget1
import com.raldator.icon.changernew.appwidget.AppWidget2
import com.raldator.icon.changernew.appwidget.AppWidget3
import com.raldator.icon.changernew.appwidget.AppWidget4
import com.raldator.icon.changernew.appwidget.AppWidget5
import com.raldator.icon.changernew.data.data_widget.DataRepository
import com.raldator.icon.changernew.data.model.model_widget.Widget
import com.raldator.icon.changernew.data.model.model_widget.WidgetX

/**
 * The widget sets bundled in assets. allWidget holds every set, currentWidget the one on screen.
 */
class WidgetViewModel {
    var allWidget = MutableLiveData<Widget>()
    var currentWidget = MutableLiveData<WidgetX>()

    /**
     * Reads the sets from assets and shows the first one.
     */
    fun loadAllResource(context: Context) {
        val json = context.assets.open(WIDGET_JSON).bufferedReader().use { it.readText() }
        val widget = Gson().fromJson(json, Widget::class.java)
        allWidget.value = widget
        widget.widgets.firstOrNull()?.let { currentWidget.value = it }
    }

    /**
     * Shows the set at position, the tab's index.
     */
    fun getWidgetByFilter(position: Int) {
        allWidget.value?.widgets?.getOrNull(position)?.let { currentWidget.value = it }
    }

    /**
     * Stores the chosen set (1-based) and asks every placed AppWidget1-5 to redraw with it. Each
     * provider's onUpdate is called directly: the host hands an update broadcast to every
     * provider whose filter takes the action, whatever component the intent names.
     */
    fun setCurrentWidget(widget: Int) {
        DataRepository.currentWidgetSet = widget
        val context = App.appContext
        val manager = AppWidgetManager.getInstance(context)
        listOf(AppWidget1(), AppWidget2(), AppWidget3(), AppWidget4(), AppWidget5()).forEach { provider ->
            val ids = manager.getAppWidgetIds(ComponentName(context, provider.javaClass))
            if (ids.isNotEmpty()) {
                provider.onUpdate(context, manager, ids)
            }
        }
    }

    companion object {
        const val WIDGET_JSON = "Widget/widget.json"
    }
}
