/*
 * Top-level model holding a list of WidgetX groups, each with a title.
 */
package com.raldator.icon.changernew.data.model.model_widget

data class Widget(
    val widgets: List<WidgetX>
)
