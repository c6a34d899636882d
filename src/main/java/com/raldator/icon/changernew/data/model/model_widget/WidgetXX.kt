/*
 * Holds one big_widget string and two string lists, long_widget and widget.
 */
package com.raldator.icon.changernew.data.model.model_widget

data class WidgetXX(
    val big_widget: String,
    val long_widget: List<String>,
    val widget: List<String>
)
