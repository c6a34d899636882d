package com.raldator.icon.changernew.ui.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Lays out the home screen's Categories row. The row sits inside the vertical home list, so it
 * never asks to scroll vertically whatever orientation it is given, and vertical drags go to the
 * outer list.
 */
class CategoryLinearLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean = false
}
