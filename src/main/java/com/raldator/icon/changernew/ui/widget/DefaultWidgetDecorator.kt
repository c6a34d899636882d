package com.raldator.icon.changernew.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * For the one-column widget lists: horizontalPx on both sides of every item and verticalPx
 * between consecutive items, none above the first.
 */
class DefaultWidgetDecorator(
    private val horizontalPx: Int,
    private val verticalPx: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = horizontalPx
        outRect.right = horizontalPx
        outRect.top = if (position > 0) verticalPx else 0
        outRect.bottom = 0
    }
}
