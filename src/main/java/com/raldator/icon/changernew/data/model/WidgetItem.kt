/*
 * Pairs a category name with a read-only list of its WidgetModel entries.
 */
package com.raldator.icon.changernew.data.model

class WidgetItem (val nameCat: String, val widgets : List<WidgetModel>)
