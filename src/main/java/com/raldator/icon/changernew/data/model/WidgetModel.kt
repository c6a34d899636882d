/*
 * Holds a widget name with a mutable url and a check flag that starts true.
 */
package com.raldator.icon.changernew.data.model

class WidgetModel(val name : String, var url: String = "", var check : Boolean = true)
