/*
 * Callback contract for a WidgetModel tap that reports two integer positions.
 */
package com.raldator.icon.changernew.ui.interfaces

import com.raldator.icon.changernew.data.model.WidgetModel

interface OnItemClickWidgetListener {
    fun onItemClick(item: WidgetModel, position: Int, pos: Int)
}
