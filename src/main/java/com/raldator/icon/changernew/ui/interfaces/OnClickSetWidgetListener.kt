/*
 * Callback contract that reports a tap by handing over a path string.
 */
package com.raldator.icon.changernew.ui.interfaces

interface OnClickSetWidgetListener {
    fun onItemClick(path: String)
}
