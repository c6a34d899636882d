/*
 * One titled group of widget entries, each entry a WidgetXX.
 */
package com.raldator.icon.changernew.data.model.model_widget

data class WidgetX(
    val title: String,
    val widget: List<WidgetXX>
)
